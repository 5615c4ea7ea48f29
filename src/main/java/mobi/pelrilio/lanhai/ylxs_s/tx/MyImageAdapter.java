package mobi.pelrilio.lanhai.ylxs_s.tx;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * 微博分享弹出窗的图片适配器(每项为包含图片的LinearLayout)
 */
public class MyImageAdapter extends BaseAdapter {

	private Context mContext;
	private List<Bitmap> mList;

	public MyImageAdapter(Context context, List<Bitmap> data) {
		mContext = context;
		mList = data;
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
		LinearLayout layout = new LinearLayout(mContext);
		layout.setPadding(4, 4, 4, 4);
		layout.setLayoutParams(new Gallery.LayoutParams(120, 120));
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageBitmap(mList.get(position));
		layout.addView(imageView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return layout;
	}
}
