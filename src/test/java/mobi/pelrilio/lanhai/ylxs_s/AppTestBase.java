/*
 * Base class for the Robolectric tests. Before each test it clears OperateRouter's cached store,
 * so the store is chosen again. Screens opened through build are recorded and torn down after the
 * test, so their timers stop. waitFor runs the main looper while the app's background tasks run on
 * real threads.
 */
package mobi.pelrilio.lanhai.ylxs_s;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import mobi.pelrilio.lanhai.ylxs_s.common.OperateRouter;

/**
 * Shared test helpers: a fresh store choice per test, screens opened through the host and closed
 * after the test (so their timers stop), and waiting on the app's background work.
 */
public abstract class AppTestBase {
	/**
	 * Controllers in the order they were opened; closeScreens reverses the list, so the newest
	 * screen is destroyed first.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void resetStoreChoice() throws Exception {
		// The static field is read by reflection and set to null, so the next
		// OperateRouter.getOperate call chooses a store again.
		Field entity = OperateRouter.class.getDeclaredField("entity");
		entity.setAccessible(true);
		entity.set(null, null);
	}

	@After
	public void closeScreens() {
		Collections.reverse(opened);
		for (ActivityController<?> screen : opened) {
			try {
				// A screen the test already finished may throw when driven again; the error is
				// ignored so the remaining screens still close.
				screen.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already gone
			}
		}
	}

	protected <T extends Activity> ActivityController<T> build(Class<T> screen, Intent intent) {
		// setup drives the screen through create, start, resume and visible, so it is showing when
		// returned.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		opened.add(controller);
		return controller;
	}

	protected <T extends Activity> T open(Class<T> screen, Intent intent) {
		return build(screen, intent).get();
	}

	protected <T extends Activity> T open(Class<T> screen) {
		return open(screen, null);
	}

	/** Opens the home screen and waits for its first-run set-up to fill the menu. */
	protected Main openHome() throws Exception {
		final Main main = open(Main.class);
		// The menu grid fills only after the background first-run set-up ends, so a non-zero count
		// shows that set-up is done.
		waitFor(() -> ((GridView) main.findViewById(R.id.gvMenubar)).getCount() > 0);
		return main;
	}

	/** Runs one statement on the app's database. */
	protected static void execSQL(String sql, Object... args) {
		Context app = RuntimeEnvironment.getApplication();
		// Opens its own connection for each statement and closes it right after, so nothing stays
		// open between tests.
		SQLiteDatabase db = OperateRouter.getOperate(app).openOrCreateDatabase(app, "data", "ec.db");
		db.execSQL(sql, args);
		db.close();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Taps item position of a menu grid and returns the screen it starts. */
	protected static Intent tapMenu(Activity screen, int grid, int position) {
		GridView menu = (GridView) screen.findViewById(grid);
		// getChildAt finds only rows already laid out; the position is also passed as the row id.
		menu.performItemClick(menu.getChildAt(position), position, position);
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Runs the main looper until the condition holds; background tasks run on real threads. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms for at most 30000 ms, then fails the test instead of returning.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not reached in time");
	}
}
