/*
 * Tests single pages with content, pictures and an empty state, and picture loading with a
 * fallback. Also the alternate home's name, description and pointer dots, the contact screen's
 * fields and call, the More list's entries and exit dialog, and the message center's title.
 */
package mobi.pelrilio.lanhai.ylxs_s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import mobi.pelrilio.lanhai.ylxs_s.common.IOperateData;
import mobi.pelrilio.lanhai.ylxs_s.common.OperateRouter;

/** Single pages, the alternate home, contact, More and the message center's title. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest extends AppTestBase {

	@Test
	public void singlePagesShowTitlePicturesBodyOrNoData() throws Exception {
		// Menu item 0 opens AboutUs with three sub-columns; the first has two pictures and body
		// text, so the no-data view stays hidden.
		AboutUs about = open(AboutUs.class, tapMenu(openHome(), R.id.gvMenubar, 0));
		assertEquals(3, ((GridView) about.findViewById(R.id.gvMenubar)).getCount());
		assertEquals("公司简介", text(about, R.id.tvtitle));
		assertEquals(2, ((Gallery) about.findViewById(R.id.imgSwitcher)).getCount());
		assertEquals("蓝海企业成立于2001年，专注于电子与家居产品。", text(about, R.id.tvcontent).trim());
		assertEquals(View.GONE, about.findViewById(R.id.nodata).getVisibility());

		AboutUs empty = open(AboutUs.class, tapMenu(openHome(), R.id.gvMenubar, 0));
		// The third sub-column has no content, so no-data shows and the content area hides;
		// tapping the first again restores every view.
		tapMenu(empty, R.id.gvMenubar, 2);
		assertEquals("招贤纳士", text(empty, R.id.tvtitle));
		assertEquals(View.VISIBLE, empty.findViewById(R.id.nodata).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.showContent).getVisibility());
		tapMenu(empty, R.id.gvMenubar, 0);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.tvcontent).getVisibility());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.showContent).getVisibility());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.adv).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.nodata).getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void missingPictureFileGivesTheDefaultImage() throws Exception {
		openHome();
		IOperateData store = OperateRouter.getOperate(getContext());
		// A stored file is decoded as it is; a missing file falls back to the given default
		// drawable, so the two first pixels differ.
		assertEquals(0xff1976d2, store.getImg(getContext(), "p601.png", R.drawable.litpic_default, false).getPixel(0, 0));
		assertEquals(0xffbdbdbd, store.getImg(getContext(), "not-downloaded.png", R.drawable.litpic_default, false).getPixel(0, 0));
	}

	@Test
	public void alternateHomeShowsNameDescriptionAndPointer() throws Exception {
		openHome();
		// Clearing archive 603's description makes the third picture show an empty description
		// rather than a stale one.
		execSQL("UPDATE archives SET description=NULL WHERE archiveid=?", 603);
		OtherMain other = open(OtherMain.class);
		waitFor(() -> ((GridView) other.findViewById(R.id.gvMenubar)).getCount() == 5);
		Gallery gallery = (Gallery) other.findViewById(R.id.galleryFlow);
		assertEquals(3, gallery.getCount());
		// Idling delivers the selection callback that updates the name, description and pointer
		// dots.
		gallery.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("生产车间", text(other, R.id.showname));
		assertEquals("现代化的生产车间", text(other, R.id.showdescription));
		LinearLayout dots = (LinearLayout) other.findViewById(R.id.switchPointer);
		assertEquals(3, dots.getChildCount());
		// Drawables are compared by the resource id they were made from; dot 1 must use the
		// selected dot.
		assertEquals(shadowOf(other.getResources().getDrawable(R.drawable.dot_sel)).getCreatedFromResId(),
				shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		// a picture without a description shows an empty one
		gallery.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("产品展厅", text(other, R.id.showname));
		assertEquals("", text(other, R.id.showdescription));
		assertEquals(ECMore.class.getName(), tapMenu(other, R.id.gvMenubar, 4).getComponent().getClassName());
	}

	@Test
	public void contactShowsTheCompanyAndCallsItsPhone() throws Exception {
		openHome();
		// An empty fax value makes the screen show its placeholder text instead.
		execSQL("UPDATE company SET fax=''");
		TouchUs touch = open(TouchUs.class);
		assertEquals("北京市朝阳区建国路88号", text(touch, R.id.showaddr));
		assertEquals("王经理", text(touch, R.id.showperson));
		assertEquals("800012345", text(touch, R.id.showqq));
		assertEquals("service@lanhai.example", text(touch, R.id.showemail));
		assertEquals("暂无标题", text(touch, R.id.showfax));
		touch.findViewById(R.id.showtel).performClick();
		Intent call = shadowOf(touch).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("01088886666", call.getData().getSchemeSpecificPart().replace("//", ""));
	}

	@Test
	public void moreListsSevenEntriesEachOpeningItsScreen() throws Exception {
		ECMore more = open(ECMore.class, tapMenu(openHome(), R.id.gvMenubar, 4));
		assertEquals("更多", text(more, R.id.tvtitle));
		ListView list = (ListView) more.findViewById(R.id.lvmore);
		assertEquals(7, list.getAdapter().getCount());
		// The first five of the seven entries, in order; entry 3 is an SMS invite, so the action
		// string is checked there instead of a class.
		Object[] expected = { Weibo.class, TouchUs.class, EmapView.class, Intent.ACTION_SENDTO, UpdatePwd.class };
		for (int i = 0; i < expected.length; i++) {
			list.performItemClick(null, i, i);
			Intent next = shadowOf(more).getNextStartedActivity();
			if (expected[i] instanceof String) {
				assertEquals(expected[i], next.getAction());
				assertEquals(Uri.parse("smsto:"), next.getData());
				assertEquals("我在用蓝海企业手机客户端（编号1），邀请你一起来看看。", next.getStringExtra("sms_body"));
			} else {
				assertEquals(((Class<?>) expected[i]).getName(), next.getComponent().getClassName());
			}
		}
		// Entry 6 asks to exit; confirming and idling finishes the More screen.
		list.performItemClick(null, 6, 6);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(more.isFinishing());
	}

	@Test
	public void messageCenterTitleIsTheColumnName() throws Exception {
		// A stored member id makes menu item 3 open SmsCenter instead of Login.
		getContext().getSharedPreferences("ec", 0).edit().putString("memberid", "1").commit();
		SmsCenter center = open(SmsCenter.class, tapMenu(openHome(), R.id.gvMenubar, 3));
		assertEquals("留言中心", text(center, R.id.tvtitle));
	}

	private static Context getContext() {
		return RuntimeEnvironment.getApplication();
	}
}
