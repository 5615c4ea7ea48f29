/*
 * A Gallery subclass whose three constructors only pass their arguments on, so layouts can name it
 * and inflate it like a plain Gallery.
 */
package mobi.pelrilio.lanhai.ylxs_s.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 首页图片画廊
 */
public class GalleryFlow extends Gallery {

	public GalleryFlow(Context context) {
		super(context);
	}

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GalleryFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
