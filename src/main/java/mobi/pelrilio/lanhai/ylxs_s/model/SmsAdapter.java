/*
 * Shows a message thread as bubbles in a list. getView writes the two texts of each map into the
 * TextViews with ids mTo[0] and mTo[1], then reads the direction flag to choose the bubble's side
 * and background. Rows are recycled, and a ViewHolder on the tag caches both TextViews and two
 * layouts. Those layouts are looked up by the fixed ids smsWrapper and smsItemContainer rather
 * than through mTo, so the inflated resource must contain them.
 */
package mobi.pelrilio.lanhai.ylxs_s.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.ylxs_s.R;
import mobi.pelrilio.lanhai.ylxs_s.common.ConstVariable;

/**
 * 短信适配器
 */
public class SmsAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	/**
	 * Each map holds two texts under mFrom[0] and mFrom[1], and a direction flag under mFrom[2]:
	 * "0" for sent, "1" for received.
	 */
	private List<HashMap<String, String>> mList;
	private int mResource;
	private String[] mFrom;
	private int[] mTo;
	/**
	 * Reassigned on every getView call to the holder of the row being bound.
	 */
	private ViewHolder mHolder;

	public SmsAdapter(Context context, 
			List<HashMap<String, String>> data, int resource, 
			String[] from, int[] to) {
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
			/* add TextViews */
			ArrayList<TextView> textViews = new ArrayList<TextView>();
			// The list order matters: get(0) receives the text under mFrom[0] and get(1) the text
			// under mFrom[1].
			textViews.add((TextView)convertView.findViewById(mTo[0]));
			textViews.add((TextView)convertView.findViewById(mTo[1]));
			mHolder.setTextViews(textViews);
			/* add LinearLayouts */
			ArrayList<LinearLayout> layouts = new ArrayList<LinearLayout>();
			// Index 0 is the outer wrapper that gets the side padding, and index 1 is the inner
			// container that gets the bubble background.
			layouts.add((LinearLayout)convertView.findViewById(R.id.smsWrapper));
			layouts.add((LinearLayout)convertView.findViewById(R.id.smsItemContainer));
			mHolder.setLayouts(layouts);
			convertView.setTag(mHolder);
		}else {
			/* get mHolder */
			mHolder = (ViewHolder)convertView.getTag();
		}
		
		HashMap<String, String> map = mList.get(position);
		// A null or empty map leaves the recycled row's texts, padding and background as they
		// were.
		if(map != null && !map.isEmpty()) {
			/* set first text */
			mHolder.getTextViews().get(0).setText(map.get(mFrom[0]));
			/* set second text */
			mHolder.getTextViews().get(1).setText(map.get(mFrom[1]));
			/* set padding and background: 0 sent, 1 received */
			switch(Integer.parseInt(map.get(mFrom[2]))) {
				case ConstVariable.MESSAGE_ISCOMPANYSMS_NO:
					// Padding is in pixels. The wider 34 on the left pushes sent bubbles
					// right; case 1 mirrors it for received bubbles.
					mHolder.getLayouts().get(0).setPadding(34, 0, 10, 0);
					mHolder.getLayouts().get(1).setBackgroundResource(R.drawable.sendsms_item_bg);
					break;
				case ConstVariable.MESSAGE_ISCOMPANYSMS_YES:
					mHolder.getLayouts().get(0).setPadding(10, 0, 34, 0);
					mHolder.getLayouts().get(1).setBackgroundResource(R.drawable.acceptsms_item_bg);
					break;
			}
		}
		return convertView;
	}
	
	/**
	 * Holds the views in the order getView added them, and getView reads them back by those
	 * indexes.
	 */
	private class ViewHolder {
		private ArrayList<TextView> textViews;
		private ArrayList<LinearLayout> layouts;
		
		public ArrayList<LinearLayout> getLayouts() {
			return layouts;
		}
		public ArrayList<TextView> getTextViews() {
			return textViews;
		}
		public void setLayouts(ArrayList<LinearLayout> layouts) {
			this.layouts = layouts;
		}
		public void setTextViews(ArrayList<TextView> textViews) {
			this.textViews = textViews;
		}
	}
}
