/*
 * Tests OperateRouter's choice of store: a mounted card selects card storage and records "sdcard",
 * no card selects internal memory and records "memory", and a recorded choice is kept later.
 */
package mobi.pelrilio.lanhai.ylxs_s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import mobi.pelrilio.lanhai.ylxs_s.common.IOperateData;
import mobi.pelrilio.lanhai.ylxs_s.common.OperateMemoryData;
import mobi.pelrilio.lanhai.ylxs_s.common.OperateRouter;
import mobi.pelrilio.lanhai.ylxs_s.common.OperateSdcardData;

@RunWith(RobolectricTestRunner.class)
public class OperateRouterTest extends AppTestBase {

	private final Context context = RuntimeEnvironment.getApplication();

	private String storedChoice() {
		return context.getSharedPreferences("ec", Context.MODE_PRIVATE).getString("datasource", null);
	}

	@Test
	public void mountedCardIsChosenAndKept() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		IOperateData first = OperateRouter.getOperate(context);
		assertTrue(first instanceof OperateSdcardData);
		assertEquals("sdcard", storedChoice());
		// a later start with the card gone keeps the stored choice
		resetStoreChoice();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertTrue(OperateRouter.getOperate(context) instanceof OperateSdcardData);
	}

	@Test
	public void withoutCardInternalStorageIsChosen() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertTrue(OperateRouter.getOperate(context) instanceof OperateMemoryData);
		assertEquals("memory", storedChoice());
	}
}
