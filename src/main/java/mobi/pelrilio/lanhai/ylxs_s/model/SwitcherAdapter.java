/*
 * Binds a list of maps holding bitmaps to item views that each show one image. getView recycles
 * the passed-in view when there is one, caching its ImageView (id mTo[0]) in a ViewHolder stored
 * as the tag. It then sets a BitmapDrawable made from the Bitmap under mFrom[0] as that view's
 * background. The map type already holds Bitmap values, so no cast is needed, and only the first
 * entry of mFrom and of mTo is used.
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
 * 图片切换适配器
 */
public class SwitcherAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private List<HashMap<String, Bitmap>> mList;
	private int mResource;
	private String[] mFrom;
	private int[] mTo;
	/**
	 * Reassigned on each getView call to the holder of the view being filled.
	 */
	private ViewHolder mHolder;
	
	public SwitcherAdapter(Context context, 
			List<HashMap<String, Bitmap>> data, int resource, String[] from, int[] to) {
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
			// Storing the holder as the tag lets a recycled view reuse its ImageView without
			// another lookup.
			convertView.setTag(mHolder);
		}else {
			/* get mHolder */
			mHolder = (ViewHolder)convertView.getTag();
		}
		
		HashMap<String, Bitmap> map = mList.get(position);
		// A null or empty map leaves a recycled view showing its previous image.
		if(map != null && !map.isEmpty()) {
			/* set icon */
			mHolder.getImageView().setBackgroundDrawable(
					new BitmapDrawable(map.get(mFrom[0])));
		}
		return convertView;
	}

	/**
	 * Caches the item's single ImageView.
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
