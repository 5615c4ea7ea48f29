/*
 * Checks the launch screen ShowTime. Its VideoView must be given the app's raw video resource, and
 * both the end of playback and a lifted finger must start Main.
 */
package mobi.pelrilio.lanhai.ylxs_s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestBase {

	@Test
	public void videoCompletionOpensMain() {
		ShowTime showTime = open(ShowTime.class);
		VideoView video = (VideoView) showTime.findViewById(R.id.videoview_timeshow);
		assertEquals("android.resource://mobi.pelrilio.lanhai.ylxs_s/" + R.raw.lexus,
				shadowOf(video).getVideoURIString());
		// Calls the completion listener the screen registered directly with a null player, in
		// place of real playback.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		Intent next = shadowOf(showTime).getNextStartedActivity();
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		// Completion also finishes the launch screen, so it does not stay on the back stack.
		assertTrue(showTime.isFinishing());
	}

	@Test
	public void tapEndsVideoOnFingerLiftOnly() {
		ShowTime showTime = open(ShowTime.class);
		VideoView video = (VideoView) showTime.findViewById(R.id.videoview_timeshow);
		long now = SystemClock.uptimeMillis();
		// A down event alone must start nothing; only the up event that follows, with the same
		// times, opens Main.
		video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(null, shadowOf(showTime).getNextStartedActivity());
		video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(Main.class.getName(),
				shadowOf(showTime).getNextStartedActivity().getComponent().getClassName());
	}
}
