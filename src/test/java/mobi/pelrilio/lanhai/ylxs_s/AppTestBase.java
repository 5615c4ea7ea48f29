package mobi.pelrilio.lanhai.ylxs_s;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;

import mobi.pelrilio.lanhai.ylxs_s.common.OperateRouter;

/** Shared test helpers: a fresh store choice per test, and waiting on the app's background work. */
public abstract class AppTestBase {

	@Before
	public void resetStoreChoice() throws Exception {
		Field entity = OperateRouter.class.getDeclaredField("entity");
		entity.setAccessible(true);
		entity.set(null, null);
	}

	/** Runs the main looper until the condition holds; background tasks run on real threads. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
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
