/*
 * A runnable walk-through rather than a check. It starts the server, builds the ShowTime activity,
 * fires its video's completion listener by hand and follows the started intent into Main. It waits
 * for Main's menu grid to fill, which marks the end of startup loading. It then prints the title,
 * each gallery picture's name, the caption, each menu type name and the login button text. Last,
 * it waits for a dialog and prints its title and message. The server is stopped in finally, so a
 * failed step still frees the port.
 */
package mobi.pelrilio.lanhai.ylxs_s;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import companyserver.CompanyServer;

/**
 * The start command (see README): starts the company server stand-in, lets the host launch
 * ShowTime, plays the video to its end, opens Main and prints what Main shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		CompanyServer server = CompanyServer.start(CompanyServer.DEFAULT_PORT);
		try {
			ShowTime showTime = Robolectric.buildActivity(ShowTime.class).setup().get();
			VideoView video = (VideoView) showTime.findViewById(R.id.videoview_timeshow);
			System.out.println("ShowTime plays " + shadowOf(video).getVideoURIString());
			// Completion is invoked directly because Robolectric plays no video; ShowTime must
			// start the next screen from this callback.
			shadowOf(video).getOnCompletionListener().onCompletion(null);
			Intent next = shadowOf(showTime).getNextStartedActivity();
			System.out.println("Video completed, opening " + next.getComponent().getShortClassName());
			final Main main = Robolectric.buildActivity(Main.class, next).setup().get();
			waitFor(() -> ((GridView) main.findViewById(R.id.gvMenubar)).getCount() > 0);
			System.out.println("Title: " + ((TextView) main.findViewById(R.id.tvtitle)).getText());
			Gallery gallery = (Gallery) main.findViewById(R.id.galleryFlow);
			for (int i = 0; i < gallery.getCount(); i++) {
				System.out.println("Picture " + (i + 1) + ": " + ((HashMap<?, ?>) gallery.getItemAtPosition(i)).get("name"));
			}
			System.out.println("Shown under the gallery: " + ((TextView) main.findViewById(R.id.imgName)).getText());
			GridView menu = (GridView) main.findViewById(R.id.gvMenubar);
			for (int i = 0; i < menu.getCount(); i++) {
				System.out.println("Menu " + (i + 1) + ": " + ((HashMap<?, ?>) menu.getItemAtPosition(i)).get("typename"));
			}
			System.out.println("Login button: " + ((TextView) main.findViewById(R.id.btnleft)).getText());
			waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
			System.out.println("Dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle() + " "
					+ shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		} finally {
			server.stop();
		}
	}
}
