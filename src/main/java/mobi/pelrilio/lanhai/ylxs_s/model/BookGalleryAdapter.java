/*
 * Shows the value stored under from[0] of each row map in the imageview of other_main_item, with
 * OtherMainAdapter doing the binding; the single view id pairs only with the first key.
 */
package mobi.pelrilio.lanhai.ylxs_s.model;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.ylxs_s.R;

/**
 * 首页画廊适配器: each item shows the Bitmap under from[0], as the alternate home's gallery does.
 */
public class BookGalleryAdapter extends OtherMainAdapter {

	public BookGalleryAdapter(Context context,
			List<HashMap<String, Object>> data, String[] from) {
		super(context, data, R.layout.other_main_item, from, new int[] { R.id.imageview });
	}
}
