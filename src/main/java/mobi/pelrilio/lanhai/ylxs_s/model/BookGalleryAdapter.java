package mobi.pelrilio.lanhai.ylxs_s.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;

/**
 * 首页画廊适配器
 */
public class BookGalleryAdapter extends BaseAdapter {

	private Context mContext;
	private List<HashMap<String, Object>> mList;
	private String[] mFrom;

	public BookGalleryAdapter(Context context,
			List<HashMap<String, Object>> data, String[] from) {
		mContext = context;
		mList = data;
		mFrom = from;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (convertView instanceof ImageView) ? (ImageView)convertView
				: new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new Gallery.LayoutParams(
				Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.MATCH_PARENT));
		Object img = mList.get(position).get(mFrom[0]);
		if(img instanceof Bitmap) {
			imageView.setImageBitmap((Bitmap)img);
		}
		return imageView;
	}
}
