/*
 * Robolectric tests of the goods screens, where a tab container hosts the current Product activity
 * and each tab's grid, show-more footer, big-picture gallery and details screen are driven by
 * clicks and read back. Each test taps home menu index 2 and replays the intent that tap produces
 * into ProductContainer. It then reaches the embedded activity through the container's
 * LocalActivityManager. A tap on the container's own menu bar swaps that embedded activity, so it
 * must be fetched again after each tap. The expected counts and texts are fixed by the content the
 * app holds once the home screen has opened.
 */
package mobi.pelrilio.lanhai.ylxs_s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductTest extends AppTestBase {

	/**
	 * Builds the menu item at position fresh from the adapter, with no recycled view, and returns
	 * its label's current color, so the highlight is read exactly as the adapter renders it.
	 */
	private static int menuTextColor(ProductContainer container, int position) {
		GridView menu = (GridView) container.findViewById(R.id.gvMenuBar);
		View item = menu.getAdapter().getView(position, null, menu);
		return ((TextView) item.findViewById(R.id.itemtext)).getCurrentTextColor();
	}

	@Test
	public void typeWithoutCategoriesShowsPagedGridBigPicturesAndDetails() throws Exception {
		// The home bar is gvMenubar and the container's bar is gvMenuBar: two distinct resource
		// ids whose names differ only in case.
		ProductContainer container = open(ProductContainer.class, tapMenu(openHome(), R.id.gvMenubar, 2));
		assertEquals(3, ((GridView) container.findViewById(R.id.gvMenuBar)).getCount());
		Product product = (Product) container.getLocalActivityManager().getCurrentActivity();
		assertEquals("家居用品", text(product, R.id.tvtitle));
		GridView grid = (GridView) product.findViewById(R.id.gvproduct);
		// The grid starts with one page of ten items; show-more appends the remaining two (10 + 2
		// = 12), and with nothing left to load the footer is hidden.
		assertEquals(10, grid.getAdapter().getCount());
		product.findViewById(R.id.tvshowmore).performClick();
		assertEquals(12, grid.getAdapter().getCount());
		assertEquals(View.GONE, product.findViewById(R.id.tvshowmore).getVisibility());

		// btnright switches to big-picture mode, which shows viewContainer; its gallery holds 10
		// entries even though the grid now holds 12.
		product.findViewById(R.id.btnright).performClick();
		assertEquals(View.VISIBLE, product.findViewById(R.id.viewContainer).getVisibility());
		assertEquals(10, ((Gallery) product.findViewById(R.id.galleryFlow)).getCount());

		grid.performItemClick(null, 0, 0);
		// The click is recorded on the Product activity rather than performed, so its started
		// intent is replayed into a new ProductDetails.
		ProductDetails details = open(ProductDetails.class, shadowOf(product).getNextStartedActivity());
		assertEquals("家居用品12号", text(details, R.id.tvproductname));
		assertEquals("品牌：蓝海", text(details, R.id.tvproductbrand));
		// The prices are matched with contains, so the formatting around the numbers is left free.
		assertTrue(text(details, R.id.tvproductsaleprice).startsWith("优惠价："));
		assertTrue(text(details, R.id.tvproductsaleprice).contains("99.00"));
		assertTrue(text(details, R.id.tvproductmarketprice).contains("199.00"));
		assertEquals("家居用品12号产品介绍。", text(details, R.id.tvproductintro).trim());
		assertEquals(1, ((Gallery) details.findViewById(R.id.imgSwitcher)).getCount());
		assertEquals("订购", text(details, R.id.btnright));
	}

	@Test
	public void categoryOfTheSecondTypeKeepsThatMenuItemHighlighted() throws Exception {
		ProductContainer container = open(ProductContainer.class, tapMenu(openHome(), R.id.gvMenubar, 2));
		// Index 1 of the container bar puts the category list in place of Product.
		tapMenu(container, R.id.gvMenuBar, 1);
		ArticleCategory categories = (ArticleCategory) container.getLocalActivityManager().getCurrentActivity();
		ListView list = (ListView) categories.findViewById(R.id.lvcategory);
		assertEquals(2, list.getAdapter().getCount());
		// Choosing the second category starts a fresh ProductContainer. Menu item 1 must keep the
		// highlight color there and item 0 the normal one, so the selection survives the restart.
		list.performItemClick(null, 1, 1);
		Intent chosen = shadowOf(categories).getNextStartedActivity();
		ProductContainer again = open(ProductContainer.class, chosen);
		assertEquals(0xff80e9d8, menuTextColor(again, 1));
		assertEquals(0xfffefefe, menuTextColor(again, 0));
		Product product = (Product) again.getLocalActivityManager().getCurrentActivity();
		assertEquals("电脑", text(product, R.id.tvtitle));
		assertEquals(1, ((GridView) product.findViewById(R.id.gvproduct)).getAdapter().getCount());
		// This category has no big pictures, so big-picture mode is refused with a toast instead
		// of switching views.
		product.findViewById(R.id.btnright).performClick();
		assertEquals("没有上传大图,无法使用大图模式", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void imageTextItemOpensTheArticleScreen() throws Exception {
		ProductContainer container = open(ProductContainer.class, tapMenu(openHome(), R.id.gvMenubar, 2));
		// Index 2 of the container bar is an image-text type. Its items open NewsDetails with the
		// archive id passed as a string extra, not ProductDetails.
		tapMenu(container, R.id.gvMenuBar, 2);
		Product product = (Product) container.getLocalActivityManager().getCurrentActivity();
		((GridView) product.findViewById(R.id.gvproduct)).performItemClick(null, 0, 0);
		Intent next = shadowOf(product).getNextStartedActivity();
		assertEquals(NewsDetails.class.getName(), next.getComponent().getClassName());
		assertEquals("3301", next.getStringExtra("archiveid"));
	}
}
