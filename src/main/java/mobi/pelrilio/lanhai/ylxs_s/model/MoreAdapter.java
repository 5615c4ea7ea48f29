/*
 * Binds a list of string maps to rows of icon plus label. The value under mFrom[0] is a drawable
 * resource id stored as decimal text, which is parsed and set as the ImageView's background. The
 * value under mFrom[1] becomes the label. Rows are recycled through the view passed to getView,
 * and a ViewHolder on each row's tag caches the two views found by the ids in mTo.
 */
package mobi.pelrilio.lanhai.ylxs_s.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * 更多适配器
 */
public class MoreAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	/**
	 * Maps hold only strings, so the icon's resource id arrives as text. A value such as "42"
	 * becomes the int 42 passed to setBackgroundResource.
	 */
	private List<HashMap<String, String>> mList;
	private int mResource;
	private String[] mFrom;
	private int[] mTo;
	/**
	 * Reassigned on each getView call to the holder of the row being bound.
	 */
	private ViewHolder mHolder;

	/**
	 * 构造函数  
	 * @param context
	 * @param data
	 * @param resource
	 * @param from
	 * @param to
	 */
	public MoreAdapter(Context context, 
			List<HashMap<String, String>> data, 
			int resource, 
			String[] from, 
			int[] to) {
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
			/* TextView */
			mHolder.setTextView((TextView)convertView.findViewById(mTo[1]));
			// Storing the holder as the tag lets the else branch reuse the cached views without
			// another findViewById.
			convertView.setTag(mHolder);
		}else {
			/* get mHolder */
			mHolder = (ViewHolder)convertView.getTag();
		}
		
		HashMap<String, String> map = mList.get(position);
		// A null or empty map leaves the recycled row's previous icon and text in place.
		// Integer.parseInt throws NumberFormatException when the icon value is missing or not a
		// decimal integer.
		if(map != null && !map.isEmpty()) {
			/* set icon image */
			mHolder.getImageView().setBackgroundResource(
					Integer.parseInt(map.get(mFrom[0])));
			/* set icon text */
			mHolder.getTextView().setText(map.get(mFrom[1]));
		}
		
		return convertView;
	}

	private class ViewHolder {
		private ImageView imageView;
		private TextView textView;
		
		public ImageView getImageView() {
			return imageView;
		}
		public TextView getTextView() {
			return textView;
		}
		public void setImageView(ImageView imageView) {
			this.imageView = imageView;
		}
		public void setTextView(TextView textView) {
			this.textView = textView;
		}
	}
}
