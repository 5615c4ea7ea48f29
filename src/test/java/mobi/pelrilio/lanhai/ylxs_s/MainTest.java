package mobi.pelrilio.lanhai.ylxs_s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import mobi.pelrilio.lanhai.ylxs_s.common.AsyncSplashUpdate;

import mobi.pelrilio.lanhai.ylxs_s.view.GalleryFlow;

@RunWith(RobolectricTestRunner.class)
public class MainTest extends AppTestBase {

	@Test
	public void firstRunFillsGalleryAndMenuFromAssets() throws Exception {
		Main main = openHome();
		assertEquals("蓝海企业", ((TextView) main.findViewById(R.id.tvtitle)).getText().toString());
		GalleryFlow gallery = (GalleryFlow) main.findViewById(R.id.galleryFlow);
		assertEquals(3, gallery.getCount());
		assertEquals("企业大楼", ((TextView) main.findViewById(R.id.imgName)).getText().toString());
		GridView menu = (GridView) main.findViewById(R.id.gvMenubar);
		assertEquals(5, menu.getCount());
		assertEquals("登录", ((TextView) main.findViewById(R.id.btnleft)).getText().toString());
	}

	@Test
	public void failedFirstRunLeavesHomeUninitialised() throws Exception {
		Login screen = open(Login.class);
		final int[] calls = { 0 };
		ShadowToast.reset();
		new AsyncSplashUpdate(screen, () -> calls[0]++).execute("database", "missing.xml");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
		assertEquals(0, calls[0]);
	}

	@Test
	public void menuItemsOpenTheScreenOfTheirModel() throws Exception {
		Main main = openHome();
		GridView menu = (GridView) main.findViewById(R.id.gvMenubar);
		Class<?>[] expected = { AboutUs.class, News.class, ProductContainer.class, Login.class, ECMore.class };
		for (int i = 0; i < expected.length; i++) {
			menu.performItemClick(menu.getChildAt(i), i, i);
			assertEquals(expected[i].getName(),
					shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void backDialogClosesEveryScreen() throws Exception {
		Main main = openHome();
		Login login = open(Login.class);
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		assertTrue(login.isFinishing());
	}
}
