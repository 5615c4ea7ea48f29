/*
 * Builds one menu item view per data entry in the constructor and returns those same views from
 * getView instead of recycling them. Each item's TextView, found by id mTo[0], gets the text under
 * mFrom[0], the normal background and the light text colour. setFocus then restyles the items in
 * place: the chosen index gets the selected background and text colour, and the others return to
 * normal. Because the views are built once, the item views reflect the list as it was at
 * construction.
 */
package mobi.pelrilio.lanhai.ylxs_s.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.ylxs_s.R;

/**
 * 菜单栏适配器
 */
public class MenuAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private List<HashMap<String, String>> mList;
	private int mResid;
	private String[] mFrom;
	private int[] mTo;
	/**
	 * Prebuilt item views, one per entry, indexed by position.
	 */
	private LinearLayout[] mLayouts;
	
	/**
	 * 构造函数  
	 * @param context
	 * @param resourceId
	 * @param data
	 * @param from
	 * @param to
	 */
	public MenuAdapter(Context context, 
			int resourceId, 
			List<HashMap<String, String>> data, 
			String[] from, 
			int[] to) {
		mInflater = LayoutInflater.from(context);
		mResid = resourceId;
		mList = data;
		mFrom = from;
		mTo = to;
		
		// Sized from the list at construction, so an empty list gives an empty array.
		mLayouts = new LinearLayout[mList.size()];
		for(int i=0; i<mList.size(); i++) {
			mLayouts[i] = (LinearLayout)mInflater.inflate(mResid, null);
			mLayouts[i].setBackgroundResource(R.drawable.menu_item_bg_n);
			/* 设置文本内容 */
			HashMap<String, String> map = mList.get(i);
			if(map != null && !map.isEmpty()) {
				((TextView)mLayouts[i].findViewById(
						mTo[0])).setText(map.get(mFrom[0]));
				((TextView)mLayouts[i].findViewById(
						mTo[0])).setTextColor(0xfffefefe);
			}
		}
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
		// convertView is ignored, so each position returns its own view along with its current
		// focus styling.
		return mLayouts[position];
	}
	
	/**
	 * 设置菜单栏焦点
	 * @param index 被选中的菜单项
	 */
	public void setFocus(int index) {
		
		// First pass resets every item other than index to the normal look.
		for(int i=0; i<mList.size(); i++) {
			if(index != i) {
				mLayouts[i].setBackgroundResource(R.drawable.menu_item_bg_n);
				((TextView)mLayouts[i].findViewById(
						mTo[0])).setTextColor(0xfffefefe);
			}
		}
		
		// Second pass highlights index. The size check only skips this for an empty list, so an
		// index outside 0 to size-1 throws ArrayIndexOutOfBoundsException.
		if(mList != null && mList.size() > 0) {
			mLayouts[index].setBackgroundResource(R.drawable.menu_item_bg_s);
			((TextView)mLayouts[index].findViewById(
					mTo[0])).setTextColor(0xff80e9d8);
		}
	}
}
