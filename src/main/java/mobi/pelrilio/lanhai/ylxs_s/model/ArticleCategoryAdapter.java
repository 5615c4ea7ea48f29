/*
 * Binds a list of maps to list rows that each show a bitmap icon and a text label. The keys in
 * mFrom pick values out of each map, and the ids in mTo pick views in the inflated row. Index 0
 * pairs with the image and index 1 with the text. getView inflates a row only when no recycled
 * view is passed in, caches its two views in a ViewHolder kept as the view's tag, and then fills
 * them from the map at that position.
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
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * 文章栏目列表适配器
 */
public class ArticleCategoryAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	/**
	 * Row data: each map is expected to hold a Bitmap under mFrom[0] and, under mFrom[1], a value
	 * whose toString() gives the label.
	 */
	private List<HashMap<String, Object>> mList;
	private int mResource;
	private String[] mFrom;
	private int[] mTo;
	/**
	 * Holder of the row being bound. getView reassigns it on every call, so it carries nothing
	 * from one row to the next.
	 */
	private ViewHolder mHolder;
	
	public ArticleCategoryAdapter(Context context, 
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
		// The id is the position itself, so the third row has id 2.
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
			// The tag lets a recycled row skip the findViewById lookups, and the else branch reads
			// it back.
			convertView.setTag(mHolder);
		}else {
			/* get mHolder */
			mHolder = (ViewHolder)convertView.getTag();
		}
		
		HashMap<String, Object> map = mList.get(position);
		// A null or empty map leaves the views untouched, so a recycled row keeps the icon and
		// text of the row it showed before.
		if(map != null && !map.isEmpty()) {
			/* set icon */
			mHolder.getImageView().setBackgroundDrawable(
					new BitmapDrawable((Bitmap)map.get(mFrom[0])));
			/* set text */
			mHolder.getTextView().setText(map.get(mFrom[1]).toString());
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
