/*
 * Tests sharing a screen's text and pictures as a weibo post. The first share without a saved
 * token sends the user to an authorize page. Once the callback supplies a verifier, the token is
 * stored in the AccessToken preferences and the share popup opens. authorize drives that round
 * trip by hand, and send taps the popup's confirm button and checks the post that Weibo.posts()
 * recorded. Because the posts list is read before and after each send, earlier posts in the run
 * never disturb the check.
 */
package mobi.pelrilio.lanhai.ylxs_s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import mobi.pelrilio.lanhai.ylxs_s.tx.WebViewActivity;
import mobi.pelrilio.lanhai.ylxs_s.tx.service.Weibo;

/** Sharing to Tencent Weibo through the sign-in and sharing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends AppTestBase {

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps share on a screen without a token and walks the authorize page to its callback. */
	private void authorize(Activity screen, int shareButton, String verifier) {
		ShadowToast.reset();
		screen.findViewById(shareButton).performClick();
		assertEquals("必须先授权后，才能发布", ShadowToast.getTextOfLatestToast());
		// The tap without a token both shows a toast and starts the authorize page for a result.
		// The urlStr extra carries the authorize URL with a request token.
		Intent authorize = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertTrue(authorize.getStringExtra("urlStr").matches("https://open\\.t\\.qq\\.com/cgi-bin/authorize\\?oauth_token=.+"));
		WebViewActivity page = open(WebViewActivity.class, authorize);
		WebView web = (WebView) page.findViewById(R.id.web);
		assertEquals(authorize.getStringExtra("urlStr"), shadowOf(web).getLastLoadedUrl());
		// The callback URL is handed straight to the page's WebViewClient, as a redirect would be.
		// The page must then finish with result code 1, and that result is delivered back to the
		// screen, which turns the verifier into a token and opens the popup.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"http://callback.example/?oauth_token=t&oauth_verifier=" + verifier);
		assertTrue(page.isFinishing());
		assertEquals(1, shadowOf(page).getResultCode());
		shadowOf(screen).receiveResult(authorize, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
	}

	/**
	 * Counts the posts before sending, so the new post sits at index before. Its text is the given
	 * text plus the fixed client suffix, the popup closes, and a success toast is shown.
	 */
	private static void send(String expectedText, int expectedPictures) {
		int before = Weibo.posts().size();
		PopupWindow popup = latestPopup();
		popup.getContentView().findViewById(R.id.btn_sure).performClick();
		List<Weibo.Post> posts = Weibo.posts();
		assertEquals(before + 1, posts.size());
		assertEquals(expectedText + "（来自蓝海企业客户端）", posts.get(before).text);
		assertEquals(expectedPictures, posts.get(before).pictures);
		assertFalse(popup.isShowing());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void singlePageSharesAfterAuthorizingThenAtOnce() throws Exception {
		AboutUs about = open(AboutUs.class, tapMenu(openHome(), R.id.gvMenubar, 0));
		authorize(about, R.id.btnright, "5678");
		Context app = RuntimeEnvironment.getApplication();
		assertFalse(app.getSharedPreferences("AccessToken", 0).getString("accessToken", "").isEmpty());
		PopupWindow popup = latestPopup();
		assertTrue(popup.isShowing());
		assertEquals("蓝海企业成立于2001年", ((EditText) popup.getContentView().findViewById(R.id.et_content)).getText().toString());
		// The popup's gallery lists two entries, yet the post is expected to carry exactly one
		// picture.
		assertEquals(2, ((Gallery) popup.getContentView().findViewById(R.id.gallery)).getCount());
		send("蓝海企业成立于2001年", 1);

		ShadowToast.reset();
		// With the token now saved, the second tap opens a new popup at once and shows no toast.
		about.findViewById(R.id.btnright).performClick();
		assertEquals(0, ShadowToast.shownToastCount());
		assertTrue(latestPopup() != popup && latestPopup().isShowing());

		// Connectivity is still checked when a token is held, so no network gives a toast.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		about.findViewById(R.id.btnright).performClick();
		assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pageWithoutPicturesOrDescriptionSharesNoneOfThePreviousPage() throws Exception {
		Main home = openHome();
		// Row 103's description is cleared, then AboutUs moves to menu index 2. The popup must
		// show empty text and no pictures there, with nothing left over from the first page.
		execSQL("UPDATE archives SET description=NULL WHERE archiveid=?", 103);
		AboutUs about = open(AboutUs.class, tapMenu(home, R.id.gvMenubar, 0));
		tapMenu(about, R.id.gvMenubar, 2);
		authorize(about, R.id.btnright, "5678");
		PopupWindow popup = latestPopup();
		assertEquals("", ((EditText) popup.getContentView().findViewById(R.id.et_content)).getText().toString());
		assertEquals(0, ((Gallery) popup.getContentView().findViewById(R.id.gallery)).getCount());
		send("", 0);
	}

	/** Selects the share gallery's last picture, off the first screenful, and reads its highlight. */
	private static void selectLastPicture() {
		Gallery gallery = (Gallery) latestPopup().getContentView().findViewById(R.id.gallery);
		shadowOf(Looper.getMainLooper()).idle();
		gallery.setSelection(gallery.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(gallery.getFirstVisiblePosition() > 0);
		assertEquals(0xFFD34F0E, ((ColorDrawable) gallery.getSelectedView().getBackground()).getColor());
	}

	@Test
	public void laterPictureInTheShareGalleryIsTheOneSelected() throws Exception {
		Main home = openHome();
		// Three extra attachments for each of the three archives shared below make every share
		// gallery longer than one screenful, so selecting the last entry forces a scroll.
		for (int archive : new int[] { 101, 2101, 3212 }) {
			for (int i = 0; i < 3; i++) {
				execSQL("INSERT INTO attachment(archiveid,fileurl) VALUES(?,?)", archive, "p602.png");
			}
		}
		AboutUs about = open(AboutUs.class, tapMenu(home, R.id.gvMenubar, 0));
		authorize(about, R.id.btnright, "5678");
		selectLastPicture();
		// NewsDetails and ProductDetails are opened from hand-built intents. The token saved by
		// the first authorize lets their share buttons open the popup straight away.
		NewsDetails article = open(NewsDetails.class, new Intent().putExtra("archiveid", "2101").putExtra("title", "t")
				.putExtra("description", "d").putExtra("date", "2012-05-10"));
		article.findViewById(R.id.btnright).performClick();
		selectLastPicture();
		ProductDetails product = open(ProductDetails.class,
				new Intent().putExtra("archiveid", "3212").putExtra("title", "t").putExtra("description", "d"));
		product.findViewById(R.id.btnshared).performClick();
		selectLastPicture();
	}

	@Test
	public void emptyVerifierGetsNoTokenAndNoPopup() throws Exception {
		AboutUs about = open(AboutUs.class, tapMenu(openHome(), R.id.gvMenubar, 0));
		// An empty verifier stores no token and opens no popup, even though the authorize page
		// still finished with result code 1.
		authorize(about, R.id.btnright, "");
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("AccessToken", 0).getString("accessToken", ""));
		assertNull(latestPopup());
	}

	@Test
	public void articleWithoutPicturesSharesTextAlone() throws Exception {
		News news = open(News.class, tapMenu(openHome(), R.id.gvMenubar, 1));
		ListView list = (ListView) news.findViewById(R.id.lvnews);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		NewsDetails details = open(NewsDetails.class, shadowOf(news).getNextStartedActivity());
		authorize(details, R.id.btnright, "1234");
		// This article has no pictures, so its post carries the text alone, with 0 pictures.
		send("第12期公司新闻摘要", 0);
	}

	@Test
	public void productSharesWithItsPicture() throws Exception {
		ProductContainer goods = open(ProductContainer.class, tapMenu(openHome(), R.id.gvMenubar, 2));
		Product product = (Product) goods.getLocalActivityManager().getCurrentActivity();
		((GridView) product.findViewById(R.id.gvproduct)).performItemClick(null, 0, 0);
		ProductDetails details = open(ProductDetails.class, shadowOf(product).getNextStartedActivity());
		authorize(details, R.id.btnshared, "4321");
		// The product post carries the product's text and its single picture.
		send("家居用品12号，品质保证", 1);
	}
}
