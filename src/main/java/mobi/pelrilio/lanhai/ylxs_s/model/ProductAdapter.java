/*
 * Binds product rows, each an image and a text label taken from one map. getView recycles the
 * passed-in row when possible, keeping its ImageView (id mTo[0]) and TextView (id mTo[1]) in a
 * ViewHolder tag. The Bitmap under mFrom[0] is set as the image content with setImageBitmap rather
 * than as a background, so the ImageView's own scaling applies. The value under mFrom[1] is turned
 * into the label with toString().
 */
package mobi.pelrilio.lanhai.ylxs_s.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * 产品列表适配器
 */
public class ProductAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private List<HashMap<String, Object>> mList;
	private int mResource;
	private String[] mFrom;
	private int[] mTo;
	/**
	 * Reassigned on every getView call to the holder of the row being filled.
	 */
	private ViewHolder mHolder;
	
	public ProductAdapter(Context context, 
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
			/* TextView */
			mHolder.setTextView((TextView)convertView.findViewById(mTo[1]));
			// Keeping the holder on the tag is what lets the else branch skip both findViewById
			// lookups.
			convertView.setTag(mHolder);
		}else {
			/* get mHolder */
			mHolder = (ViewHolder)convertView.getTag();
		}
		
		HashMap<String, Object> map = mList.get(position);
		// A null or empty map leaves a recycled row's old image and label in place.
		if(map != null && !map.isEmpty()) {
			/* set icon */
			mHolder.getImageView().setImageBitmap((Bitmap)map.get(mFrom[0]));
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
