/*
 * Tests the flows that talk to the server ServerTestBase starts. They cover the timed sync that
 * pulls newer archive rows and their pictures into the local database, the order form that posts
 * to the server, the version check under More, and the company weibo page shown in a WebView. The
 * network work runs off the main thread, so each test polls with waitFor until the expected row,
 * file, toast or dialog appears instead of asserting straight after a click. Local state is read
 * through the same OperateRouter database and directory the app uses. Server state is read and
 * changed with server.query and server.update.
 */
package mobi.pelrilio.lanhai.ylxs_s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import mobi.pelrilio.lanhai.ylxs_s.common.AsyncTimeUpdate;
import mobi.pelrilio.lanhai.ylxs_s.common.CustomFunction;
import mobi.pelrilio.lanhai.ylxs_s.common.OperateRouter;

/** Timed content update, ordering, update check and the company weibo page, against the server. */
@RunWith(RobolectricTestRunner.class)
public class ServerContentTest extends ServerTestBase {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Opens the app's own database through OperateRouter, with its names taken from string
	 * resources, so the count sees exactly what the app wrote. COUNT always yields one row, so
	 * moveToFirst succeeds. The cursor and then the database are closed on every path, even when
	 * the query throws.
	 */
	private static int archives() {
		SQLiteDatabase db = OperateRouter.getOperate(app()).openOrCreateDatabase(app(),
				app().getString(R.string.root_directory), app().getString(R.string.root_directory_database_dbname));
		try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM archives", null)) {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			db.close();
		}
	}

	@Test
	public void timerTickBringsNewerRowsAndTheirPictures() throws Exception {
		final Main main = openHome();
		final int before = archives();
		// Opening home starts the timed sync. The server holds exactly one newer row, so the count
		// settles at before + 1.
		waitFor(() -> archives() == before + 1);
		// The new row's picture is downloaded into the uploads directory separately from the row,
		// so the file can appear later and needs its own wait.
		final File picture = new File(OperateRouter.getOperate(app()).openOrCreateDirectory(app(), CustomFunction.ISUPLOADS), "n2113.png");
		waitFor(picture::isFile);
		News news = open(News.class, tapMenu(main, R.id.gvMenubar, 1));
		assertEquals("企业新闻", ((TextView) news.findViewById(R.id.tvtitle)).getText().toString());
		ListView list = (ListView) news.findViewById(R.id.lvnews);
		assertEquals("新品发布会", ((HashMap<?, ?>) list.getItemAtPosition(0)).get("title"));

		// the next tick finds nothing newer
		final AsyncTimeUpdate again = new AsyncTimeUpdate(main);
		// A second sync task is run by hand with a request built by packageXML and the server's
		// sync address. Once it is FINISHED the count must still be before + 1, which shows that
		// rows already held are not fetched twice.
		again.execute(CustomFunction.packageXML(main, "1.0", "1.0", "0"),
				main.getString(R.string.server_address) + main.getString(R.string.server_action_async_url));
		waitFor(() -> again.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(before + 1, archives());
	}

	@Test
	public void orderFormChecksRequiredFieldsThenStoresTheOrder() throws Exception {
		ProductContainer goods = open(ProductContainer.class, tapMenu(openHome(), R.id.gvMenubar, 2));
		Product product = (Product) goods.getLocalActivityManager().getCurrentActivity();
		((android.widget.GridView) product.findViewById(R.id.gvproduct)).performItemClick(null, 0, 0);
		ProductDetails details = open(ProductDetails.class, shadowOf(product).getNextStartedActivity());
		details.findViewById(R.id.btnright).performClick();
		PopupWindow form = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View view = form.getContentView();
		assertEquals("家居用品12号", ((EditText) view.findViewById(R.id.productname)).getText().toString());
		// Submit checks contact, then phone, then quantity, showing a toast for the first empty
		// field and stopping there; each field filled moves the message on to the next one.
		view.findViewById(R.id.btnsubmit).performClick();
		assertEquals("联系人不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) view.findViewById(R.id.linkman)).setText("张三");
		view.findViewById(R.id.btnsubmit).performClick();
		assertEquals("联系电话不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) view.findViewById(R.id.telphone)).setText("13900000001");
		view.findViewById(R.id.btnsubmit).performClick();
		assertEquals("订购数量不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) view.findViewById(R.id.ordernum)).setText("2");
		((EditText) view.findViewById(R.id.remark)).setText("周末送货");
		// Reset so the wait below can only be ended by the toast from the real submission, which
		// arrives after the server round trip.
		ShadowToast.reset();
		view.findViewById(R.id.btnsubmit).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("订单提交成功", ShadowToast.getTextOfLatestToast());
		// Exactly one order row reaches the server. productid compares equal to the Integer 3212,
		// while number comes back as the string "2".
		List<Map<String, Object>> orders = server.query("SELECT productid,linkman,telphone,number,remark,memberid FROM companyorder");
		assertEquals(1, orders.size());
		assertEquals(3212, orders.get(0).get("productid"));
		assertEquals("张三", orders.get(0).get("linkman"));
		assertEquals("2", orders.get(0).get("number"));
		assertEquals("周末送货", orders.get(0).get("remark"));
	}

	/**
	 * Opens More and clears the recorded dialogs and toasts, so nothing earlier can end the wait.
	 * It then taps item 5, the update check, and waits until the latest dialog is no longer the
	 * progress dialog or a toast has appeared. It returns the update dialog, or null when the
	 * check ended in a toast and the progress dialog is still the latest one recorded.
	 */
	private AlertDialog checkUpdateFromMore() throws Exception {
		ECMore more = open(ECMore.class, tapMenu(openHome(), R.id.gvMenubar, 4));
		ShadowAlertDialog.reset();
		ShadowToast.reset();
		((ListView) more.findViewById(R.id.lvmore)).performItemClick(null, 5, 5);
		// the check shows a loading dialog, then the update dialog or a toast
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) || ShadowToast.getLatestToast() != null);
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		return latest instanceof ProgressDialog ? null : latest;
	}

	@Test
	public void newerVersionOffersTheUpdateAndStartsTheDownload() throws Exception {
		AlertDialog dialog = checkUpdateFromMore();
		assertEquals("新版本更新内容", shadowOf(dialog).getTitle().toString());
		assertEquals("版本名:1.1", shadowOf(dialog).getMessage().toString());
		assertEquals("以后再说", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// Accepting the update posts the download dialog to the main looper. Idling runs that
		// post, so the download dialog becomes the latest dialog, and it carries a progress view.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件版本更新", shadowOf(download).getTitle().toString());
		assertTrue(download.findViewById(R.id.progress) != null);
	}

	@Test
	public void forcedUpdateHasNoLaterButton() throws Exception {
		// With isneed=1 the update is required: the negative button is still in the dialog but
		// hidden.
		server.update("UPDATE appversion SET isneed=1");
		AlertDialog dialog = checkUpdateFromMore();
		assertEquals("版本名:1.1", shadowOf(dialog).getMessage().toString());
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void sameVersionOrUnknownAppGiveTheirToasts() throws Exception {
		// Equal versions give the up-to-date toast and no dialog. After appid is changed, no
		// version row matches at all, which gives the second toast.
		server.update("UPDATE appversion SET appver='1.0'");
		assertNull(checkUpdateFromMore());
		assertEquals("当前版本,已经为最新版本", ShadowToast.getTextOfLatestToast());
		server.update("UPDATE appversion SET appid='9999'");
		assertNull(checkUpdateFromMore());
		assertEquals("没有检测到可更新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void companyWeiboPageComesFromTheServer() throws Exception {
		ECMore more = open(ECMore.class, tapMenu(openHome(), R.id.gvMenubar, 4));
		ListView list = (ListView) more.findViewById(R.id.lvmore);
		// Item 0 of More opens the weibo screen, whose WebView loads a server page keyed by
		// company id. The page is then fetched over a real connection to check that the server
		// renders the company's name and address into it.
		list.performItemClick(null, 0, 0);
		Weibo weibo = open(Weibo.class, shadowOf(more).getNextStartedActivity());
		String url = shadowOf((WebView) weibo.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals("http://localhost:18765/weibo?companyid=1", url);
		try (InputStream in = new URL(url).openStream()) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page.contains("<h1>蓝海企业</h1>"));
			assertTrue(page.contains("北京市朝阳区建国路88号"));
		}

		// With no active network the same tap only shows a toast and starts nothing, so
		// connectivity is checked before leaving More.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		list.performItemClick(null, 0, 0);
		assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(more).getNextStartedActivity());
	}
}
