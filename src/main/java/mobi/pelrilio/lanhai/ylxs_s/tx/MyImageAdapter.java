/*
 * Wraps each bitmap in a one-entry map keyed "img" and passes the list to OtherMainAdapter, which
 * shows every entry in the imageview of other_main_item.
 */
package mobi.pelrilio.lanhai.ylxs_s.tx;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.ylxs_s.R;
import mobi.pelrilio.lanhai.ylxs_s.model.OtherMainAdapter;

/**
 * 微博分享弹出窗的图片适配器: each item is a LinearLayout holding one picture.
 */
public class MyImageAdapter extends OtherMainAdapter {

	public MyImageAdapter(Context context, List<Bitmap> data) {
		super(context, toItems(data), R.layout.other_main_item, new String[] { "img" },
				new int[] { R.id.imageview });
	}

	/**
	 * Builds one map per bitmap and keeps the input order, so an empty list gives an adapter with
	 * no items.
	 */
	private static List<HashMap<String, Object>> toItems(List<Bitmap> pictures) {
		List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		for (Bitmap picture : pictures) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("img", picture);
			items.add(item);
		}
		return items;
	}
}
