/*
 * Binds a list of maps to rows that each show a single image. getView recycles the passed-in row
 * when there is one, caching its ImageView (id mTo[0]) in a ViewHolder stored as the tag. It then
 * sets a BitmapDrawable built from the Bitmap under mFrom[0] as that view's background. Only the
 * first entry of mFrom and of mTo is read.
 */
package mobi.pelrilio.lanhai.ylxs_s.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.List;

/**
 * 图片列表适配器
 */
public class OtherMainAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private List<HashMap<String, Object>> mList;
	private int mResource;
	private String[] mFrom;
	private int[] mTo;
	/**
	 * Reassigned on each getView call, so it only refers to the row currently being bound.
	 */
	private ViewHolder mHolder;
	
	public OtherMainAdapter(Context context, 
			List<HashMap<String, Object>> data, int resource, String[] from, int[] to) {
		mInflater = LayoutInflater.from(context);
		mList = data;
		mResource = resource;
		mFrom = from;
		mTo = to;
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
		
		if(convertView == null) {
			/* init mHolder */
			mHolder = new ViewHolder();
			/* init convertView */
			convertView = mInflater.inflate(mResource, null);
			/* ImageView */
			mHolder.setImageView((ImageView)convertView.findViewById(mTo[0]));
			// The tag carries the holder so that a recycled row skips the findViewById lookup.
			convertView.setTag(mHolder);
		}else {
			/* get mHolder */
			mHolder = (ViewHolder)convertView.getTag();
		}
		
		HashMap<String, Object> map = mList.get(position);
		// A null or empty map leaves a recycled row showing its previous image.
		if(map != null && !map.isEmpty()) {
			/* set icon */
			mHolder.getImageView().setBackgroundDrawable(
					new BitmapDrawable((Bitmap)map.get(mFrom[0])));
		}
		return convertView;
	}

	/**
	 * Caches the row's single ImageView.
	 */
	private class ViewHolder {
		private ImageView imageView;
		
		public ImageView getImageView() {
			return imageView;
		}
		public void setImageView(ImageView imageView) {
			this.imageView = imageView;
		}
	}
}
