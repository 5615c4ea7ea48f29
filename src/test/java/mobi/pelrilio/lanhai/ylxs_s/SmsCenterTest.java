/*
 * Tests the member message center against the server. A logged-in member's poll pulls company
 * messages, writes them to the phone's SMS inbox and shows a count bubble. Sent messages
 * round-trip to the server and back into the list, a long press deletes a thread, and the list
 * pages ten rows at a time. loggedIn writes the member id and mobile into the ec preferences
 * before any screen opens, and can first run Main through setup so the local database exists.
 * Every assertion that depends on a poll or a send waits with waitFor, because that work runs in
 * the background.
 */
package mobi.pelrilio.lanhai.ylxs_s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class SmsCenterTest extends ServerTestBase {

	/** The seeded member is logged in and the home screen, now left, has built the database. */
	private void loggedIn(boolean leaveHome) throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("ec", Context.MODE_PRIVATE).edit()
				.putString("memberid", "1").putString("mobile", "13800000000").commit();
		if (leaveHome) {
			ActivityController<Main> home = Robolectric.buildActivity(Main.class).setup();
			waitFor(() -> ((GridView) home.get().findViewById(R.id.gvMenubar)).getCount() > 0);
			home.pause().stop();
		}
	}

	private static HashMap<?, ?> row(ListView list, int i) {
		return (HashMap<?, ?>) list.getItemAtPosition(i);
	}

	/**
	 * Inserts an unread, undelivered message from company 1 to member 1. preId links it as a reply
	 * (0 for none), and the send time grows with the id, so a larger id always has the later time.
	 */
	private void companyMessage(int id, int preId, String body) throws Exception {
		server.update("INSERT INTO message(messageid,pre_messageid,companyid,memberid,iscompanysms,body,isback,sendtime,isread,readtime,delivered) VALUES(?,?,1,1,1,?,0,?,0,0,0)",
				id, preId, body, 400000000 + id);
	}

	@Test
	public void pollDeliversTheCompanyMessageToBubbleInboxAndCenter() throws Exception {
		loggedIn(false);
		final Main main = openHome();
		final Button bubble = (Button) main.findViewById(R.id.btnbuble);
		// The bubble appears once the poll has delivered, and its text is the unread count: 1 for
		// the single message waiting on the server.
		waitFor(() -> bubble.getVisibility() == View.VISIBLE);
		assertEquals("1", bubble.getText().toString());
		// Delivery also writes the message into the device SMS inbox through the content resolver,
		// and the server marks it delivered.
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(main.getContentResolver()).getInsertStatements();
		assertEquals("content://sms/inbox", inserts.get(0).getUri().toString());
		assertEquals("您好，欢迎使用蓝海企业客户端！", inserts.get(0).getContentValues().getAsString("body"));
		assertEquals(1, server.query("SELECT messageid FROM message WHERE delivered=1 AND iscompanysms=1").size());

		bubble.performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		SmsCenter center = open(SmsCenter.class, open);
		ListView list = (ListView) center.findViewById(R.id.lvsms);
		assertEquals("您好，欢迎使用蓝海企业客户端！", row(list, 0).get("body"));
		assertEquals("蓝海企业", ((TextView) center.findViewById(R.id.tvcompanyname)).getText().toString());
		// Opening the center reads the messages, so member 1's new-message count drops to 0.
		assertEquals(0, mobi.pelrilio.lanhai.ylxs_s.common.CustomFunction.getNewSmsNumber(center, "1"));
	}

	@Test
	public void sentMessageIsStoredAndDeletedWithItsReplies() throws Exception {
		loggedIn(true);
		SmsCenter center = open(SmsCenter.class);
		final ListView list = (ListView) center.findViewById(R.id.lvsms);
		((EditText) center.findViewById(R.id.etsmscontent)).setText("hello");
		center.findViewById(R.id.btnsendsms).performClick();
		// The sent message appears as row 0 once the server has accepted it, and that row carries
		// the server's message id as a string.
		waitFor(() -> list.getAdapter().getCount() > 1 && "hello".equals(row(list, 0).get("body")));
		Object sentId = server.query("SELECT messageid FROM message WHERE body='hello' AND memberid=1").get(0).get("messageid");
		assertEquals(String.valueOf(sentId), row(list, 0).get("messageid"));

		// the company replies to it; the screen's poll brings the reply in
		companyMessage(50, ((Number) sentId).intValue(), "reply");
		final Button bubble = (Button) center.findViewById(R.id.btnbuble);
		waitFor(() -> bubble.getVisibility() == View.VISIBLE);
		center = open(SmsCenter.class);
		ListView reloaded = (ListView) center.findViewById(R.id.lvsms);
		assertEquals("hello", row(reloaded, 0).get("body"));
		// the member's own message stands on the right, the company's reply on the left
		assertEquals(34, reloaded.getAdapter().getView(0, null, reloaded).findViewById(R.id.smsWrapper).getPaddingLeft());
		assertEquals(10, reloaded.getAdapter().getView(1, null, reloaded).findViewById(R.id.smsWrapper).getPaddingLeft());
		// A long press on row 0 and a confirm delete the thread, taking the sent message and its
		// reply and leaving only the first company message. The screen finishes, so it has to be
		// reopened to see the result.
		reloaded.getOnItemLongClickListener().onItemLongClick(reloaded, null, 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(center.isFinishing());
		SmsCenter after = open(SmsCenter.class);
		ListView left = (ListView) after.findViewById(R.id.lvsms);
		assertEquals(1, left.getAdapter().getCount() - left.getFooterViewsCount());
		assertEquals("您好，欢迎使用蓝海企业客户端！", row(left, 0).get("body"));
	}

	@Test
	public void secondSendBeforeTheFirstReplyKeepsEachMessagesOwnText() throws Exception {
		loggedIn(true);
		SmsCenter center = open(SmsCenter.class);
		final ListView list = (ListView) center.findViewById(R.id.lvsms);
		EditText box = (EditText) center.findViewById(R.id.etsmscontent);
		// Two sends in a row must not swap texts or ids: every row's message id must match the
		// server row with the same body, both in the live list and after reopening from storage.
		// The first body contains &, < and >, so it also shows that markup characters come back
		// unchanged.
		box.setText("a & b <c>");
		center.findViewById(R.id.btnsendsms).performClick();
		box.setText("second");
		center.findViewById(R.id.btnsendsms).performClick();
		waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2);
		ListView stored = (ListView) open(SmsCenter.class).findViewById(R.id.lvsms);
		for (ListView shown : new ListView[] { list, stored }) {
			for (int i = 0; i < 2; i++) {
				Object body = row(shown, i).get("body");
				Object id = server.query("SELECT messageid FROM message WHERE body=?", body).get(0).get("messageid");
				assertEquals(String.valueOf(id), row(shown, i).get("messageid"));
			}
			// Newest first: the second message sits above the first.
			assertEquals("second", row(shown, 0).get("body"));
			assertEquals("a & b <c>", row(shown, 1).get("body"));
		}
	}

	@Test
	public void centerOpensEmptyWhenItsStorageCannotBeOpened() throws Exception {
		loggedIn(false);
		// A plain file is created at ylxs_s in the files directory. With that path taken, the
		// center must still open, showing an empty list apart from the footer.
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "ylxs_s").createNewFile());
		ListView list = (ListView) open(SmsCenter.class).findViewById(R.id.lvsms);
		assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
	}

	@Test
	public void footerLoadsTheNextPage() throws Exception {
		loggedIn(true);
		// Eleven messages (ids 2 to 12) plus the one already on the server make twelve, so a
		// bubble showing 12 means all of them were delivered.
		for (int i = 2; i <= 12; i++) {
			companyMessage(i, 0, "message " + i);
		}
		SmsCenter center = open(SmsCenter.class);
		final Button bubble = (Button) center.findViewById(R.id.btnbuble);
		waitFor(() -> "12".equals(bubble.getText().toString()));
		center = open(SmsCenter.class);
		ListView list = (ListView) center.findViewById(R.id.lvsms);
		TextView more = (TextView) list.findViewById(R.id.tvshowmore);
		// The first page shows 10 rows plus the footer. Tapping the footer at position 10 loads
		// the remaining two (10 + 2 = 12) and clears the footer text, since nothing is left to
		// load.
		assertEquals(10, list.getAdapter().getCount() - 1);
		assertEquals("更多…", more.getText().toString());
		list.performItemClick(list.getAdapter().getView(10, null, list), 10, 10);
		assertEquals(12, list.getAdapter().getCount() - 1);
		assertEquals("", more.getText().toString());
	}
}
