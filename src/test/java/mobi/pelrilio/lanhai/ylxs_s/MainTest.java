/*
 * Tests the home screen. First-run set-up fills the gallery and menu from assets, and a failed
 * set-up never calls back. Each menu item opens its screen, and a login written while home was
 * stopped is read on return. The message-poll timer and update timer are cancelled at the right
 * lifecycle steps, and the back dialog finishes every screen.
 */
package mobi.pelrilio.lanhai.ylxs_s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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
		// Three gallery pictures and five menu items come from the bundled asset data; the left
		// button shows the logged-out label.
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
		// A file name that is not in the assets makes set-up fail: the toast reports failure and
		// the callback count stays 0.
		new AsyncSplashUpdate(screen, () -> calls[0]++).execute("database", "missing.xml");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
		assertEquals(0, calls[0]);
	}

	@Test
	public void menuItemsOpenTheScreenOfTheirModel() throws Exception {
		Main main = openHome();
		GridView menu = (GridView) main.findViewById(R.id.gvMenubar);
		// Expected screens in grid order, 0 to 4; the logged-out login item opens Login.
		Class<?>[] expected = { AboutUs.class, News.class, ProductContainer.class, Login.class, ECMore.class };
		for (int i = 0; i < expected.length; i++) {
			menu.performItemClick(menu.getChildAt(i), i, i);
			assertEquals(expected[i].getName(),
					shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void loginMadeOnAnotherScreenIsSeenWhenHomeComesBack() throws Exception {
		ActivityController<Main> home = build(Main.class, null);
		waitFor(() -> ((GridView) home.get().findViewById(R.id.gvMenubar)).getCount() > 0);
		// The member id is written while home is stopped, so only a reload on restart can make
		// item 3 open SmsCenter instead of Login.
		home.pause().stop();
		home.get().getSharedPreferences("ec", 0).edit().putString("memberid", "1").commit();
		home.restart().resume();
		assertEquals(SmsCenter.class.getName(), tapMenu(home.get(), R.id.gvMenubar, 3).getComponent().getClassName());
	}

	/**
	 * Reads the private Timer field by reflection, because the screens do not expose their timers.
	 */
	private static Timer timer(Activity screen, String field) throws Exception {
		Field timer = screen.getClass().getDeclaredField(field);
		timer.setAccessible(true);
		return (Timer) timer.get(screen);
	}

	/**
	 * Timer.schedule throws IllegalStateException once the timer is cancelled, which is used as
	 * the test. If the timer is live, the 60000 ms empty task does nothing within the test.
	 */
	private static boolean cancelled(Timer timer) {
		try {
			timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 60000);
			return false;
		} catch (IllegalStateException e) {
			return true;
		}
	}

	@Test
	public void resumeWithoutStopKeepsOnePollTimerAndHomeUpdateTimerEndsWithTheScreen() throws Exception {
		openHome();
		Class<?>[] screens = { Main.class, OtherMain.class, AboutUs.class, News.class, NewsDetails.class, Product.class,
				ArticleCategory.class, ProductDetails.class, TouchUs.class, SmsCenter.class };
		for (Class<?> screen : screens) {
			ActivityController<? extends Activity> controller = build(screen.asSubclass(Activity.class), null);
			Timer first = timer(controller.get(), "smsTimer");
			// A pause and resume without stop must cancel the first poll timer, so a new one is
			// not stacked on top of it.
			controller.pause().resume();
			assertTrue(screen.getSimpleName(), cancelled(first));
			if (screen == Main.class || screen == OtherMain.class) {
				Timer update = timer(controller.get(), "timer");
				// Only the two home screens own an update timer, and destroying them must cancel
				// it.
				controller.pause().stop().destroy();
				assertTrue(screen.getSimpleName(), cancelled(update));
			}
		}
	}

	@Test
	public void backDialogClosesEveryScreen() throws Exception {
		Main main = openHome();
		Login login = open(Login.class);
		// Back on home asks first; confirming runs the exit, and idling the looper lets both
		// screens finish.
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		assertTrue(login.isFinishing());
	}
}
