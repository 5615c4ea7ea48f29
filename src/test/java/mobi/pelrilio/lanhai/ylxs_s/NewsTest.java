/*
 * Tests the news screen. A column's sub-column grid, picture strip and article list appear. The
 * footer row loads the next page, and an article opens its details. Columns without sub-columns
 * hide the grid, and a sub-column with categories lists them first.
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

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsTest extends AppTestBase {

	@Test
	public void subColumnListPagesAndOpensTheArticle() throws Exception {
		// Menu item 1 opens News for its first sub-column.
		News news = open(News.class, tapMenu(openHome(), R.id.gvMenubar, 1));
		assertEquals(2, ((GridView) news.findViewById(R.id.gvMenubar)).getCount());
		assertEquals("公司新闻", text(news, R.id.tvtitle));
		assertEquals(1, ((Gallery) news.findViewById(R.id.imgSwitcher)).getCount());
		ListView list = (ListView) news.findViewById(R.id.lvnews);
		// The adapter has one extra footer row, so subtracting 1 gives the articles: a first page
		// of 10.
		assertEquals(10, list.getAdapter().getCount() - 1);
		View footer = list.getAdapter().getView(10, null, list);
		assertEquals("更多…", ((TextView) footer.findViewById(R.id.tvshowmore)).getText().toString());
		// Tapping the footer at position 10 loads the remaining 2 articles; with no more pages its
		// text becomes empty.
		list.performItemClick(footer, 10, 10);
		assertEquals(12, list.getAdapter().getCount() - 1);
		assertEquals("", ((TextView) footer.findViewById(R.id.tvshowmore)).getText().toString());

		// Position 11 is the last of the 12 articles, issue 1, whose fields must carry over to the
		// details screen.
		int last = 11;
		HashMap<?, ?> first = (HashMap<?, ?>) list.getItemAtPosition(last);
		assertEquals("公司新闻第1期", first.get("title"));
		list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
		Intent detail = shadowOf(news).getNextStartedActivity();
		NewsDetails details = open(NewsDetails.class, detail);
		assertEquals("公司新闻第1期", text(details, R.id.tvshowtitle));
		assertTrue(text(details, R.id.tvshowdate).matches("2012-05-1\\d"));
		assertEquals(first.get("date"), text(details, R.id.tvshowdate));
		assertEquals("第1期公司新闻正文。", text(details, R.id.tvshowcontent).trim());
		assertEquals(1, ((Gallery) details.findViewById(R.id.imgSwitcher)).getCount());
	}

	@Test
	public void columnWithoutSubColumnsPagesByTheFooter() throws Exception {
		openHome();
		// Column 21 has no sub-columns, so the grid is hidden and only the list pages.
		News news = open(News.class, new Intent().putExtra("typeid", "21"));
		assertEquals(View.GONE, news.findViewById(R.id.gvMenubar).getVisibility());
		ListView list = (ListView) news.findViewById(R.id.lvnews);
		list.performItemClick(list.getAdapter().getView(10, null, list), 10, 10);
		assertEquals(12, list.getAdapter().getCount() - 1);
		assertEquals(View.VISIBLE, list.getVisibility());
	}

	@Test
	public void subColumnWithCategoriesListsThemThenTheirArticles() throws Exception {
		News news = open(News.class, tapMenu(openHome(), R.id.gvMenubar, 1));
		// The second sub-column has categories, so their list is shown before any articles.
		tapMenu(news, R.id.gvMenubar, 1);
		ListView categories = (ListView) news.findViewById(R.id.lvcategory);
		assertEquals(View.VISIBLE, categories.getVisibility());
		assertEquals(2, categories.getAdapter().getCount());
		// Choosing the first category hides the category list, takes its title and lists its 2
		// articles.
		categories.performItemClick(null, 0, 0);
		assertEquals("市场观察", text(news, R.id.tvtitle));
		assertEquals(View.GONE, categories.getVisibility());
		ListView list = (ListView) news.findViewById(R.id.lvnews);
		assertEquals(2, list.getAdapter().getCount() - 1);
		assertTrue(((HashMap<?, ?>) list.getItemAtPosition(0)).get("title").equals("市场分析"));
	}
}
