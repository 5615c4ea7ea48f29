/*
 * Tests register, login and password change against the server from ServerTestBase. Fields are
 * checked on the device before any request. Successful requests store the member id and mobile in
 * the "ec" preferences and open Main, and server answers come back as toasts.
 */
package mobi.pelrilio.lanhai.ylxs_s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MemberTest extends ServerTestBase {

	/**
	 * These private preferences hold the login that the screens read.
	 */
	private static SharedPreferences ec() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("ec", Context.MODE_PRIVATE);
	}

	/** Types the pair, taps the button and returns the toast, or null when a screen opened. */
	private static String submit(Activity screen, int button, String mobile, String pwd) throws Exception {
		((EditText) screen.findViewById(R.id.etusername)).setText(mobile);
		((EditText) screen.findViewById(R.id.etuserpass)).setText(pwd);
		ShadowToast.reset();
		screen.findViewById(button).performClick();
		// Waits for either outcome. peek does not consume the started screen, so the test can
		// still take it with getNextStartedActivity.
		waitFor(() -> ShadowToast.getLatestToast() != null || shadowOf(screen).peekNextStartedActivity() != null);
		return ShadowToast.getLatestToast() == null ? null : ShadowToast.getTextOfLatestToast();
	}

	private int members() throws Exception {
		// Counts all member rows, so a refused registration can be shown to have stored nothing.
		return server.query("SELECT memberid FROM member").size();
	}

	@Test
	public void registerChecksFieldsThenStoresTheNewMember() throws Exception {
		Regist regist = open(Regist.class);
		// Empty mobile, 10 digits, a 5-digit password and a non-digit password are each refused
		// before any request is sent.
		assertEquals("手机号码不能为空", submit(regist, R.id.btnregist, "", "123456"));
		assertEquals("手机号码必须是11位数字", submit(regist, R.id.btnregist, "1390000000", "123456"));
		assertEquals("密码必须是6-12位数字", submit(regist, R.id.btnregist, "13900000000", "12345"));
		assertEquals("密码必须是6-12位数字", submit(regist, R.id.btnregist, "13900000000", "abc123"));
		// Only the member already on the server remains after the four refusals.
		assertEquals(1, members());

		// A null result means no toast appeared and a screen opened: registration succeeded.
		assertNull(submit(regist, R.id.btnregist, "13900000000", "654321"));
		Intent main = shadowOf(regist).getNextStartedActivity();
		assertEquals(Main.class.getName(), main.getComponent().getClassName());
		assertEquals("13900000000", ec().getString("mobile", ""));
		assertEquals(String.valueOf(server.query("SELECT memberid FROM member WHERE mobile='13900000000'").get(0).get("memberid")),
				ec().getString("memberid", ""));
		Main home = open(Main.class, main);
		// Opening Main with the returned intent shows the logged-in label for the new member.
		assertEquals("已登录", ((TextView) home.findViewById(R.id.btnleft)).getText().toString());

		Regist again = open(Regist.class);
		// Registering the same mobile a second time is refused by the server.
		assertEquals("该手机号码已注册", submit(again, R.id.btnregist, "13900000000", "654321"));
	}

	@Test
	public void loginAnswersEachCaseAndKeepsTheMember() throws Exception {
		Login login = open(Login.class);
		assertEquals("手机号码不能为空", submit(login, R.id.btnlogin, "", "123456"));
		assertEquals("密码不能为空", submit(login, R.id.btnlogin, "13800000000", ""));
		// A known mobile with a wrong password and an unknown mobile get different messages.
		assertEquals("密码错误", submit(login, R.id.btnlogin, "13800000000", "000000"));
		assertEquals("该手机号码未注册", submit(login, R.id.btnlogin, "13811111111", "123456"));
		assertNull(submit(login, R.id.btnlogin, "13800000000", "123456"));
		assertEquals(Main.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// The existing member has id 1 and is kept after a successful login.
		assertEquals("1", ec().getString("memberid", ""));
		assertEquals("13800000000", ec().getString("mobile", ""));
	}

	@Test
	public void loginWithServerDownShowsTheNetworkError() throws Exception {
		// With the server stopped the request fails, and the screen shows the network-error toast.
		server.stop();
		server = null;
		Login login = open(Login.class);
		assertEquals("数据访问出错，请检查网络", submit(login, R.id.btnlogin, "13800000000", "123456"));
	}

	@Test
	public void changedPasswordIsTheOnlyOneThatLogsIn() throws Exception {
		// Pretends member 1 is logged in; the screen fills the mobile field from these
		// preferences.
		ec().edit().putString("memberid", "1").putString("mobile", "13800000000").commit();
		UpdatePwd update = open(UpdatePwd.class);
		assertEquals("13800000000", ((EditText) update.findViewById(R.id.etusername)).getText().toString());
		((EditText) update.findViewById(R.id.etuserpass)).setText("123");
		update.findViewById(R.id.btnok).performClick();
		assertEquals("密码必须是6-12位数字", ShadowToast.getTextOfLatestToast());
		((EditText) update.findViewById(R.id.etuserpass)).setText("24681012");
		ShadowToast.reset();
		update.findViewById(R.id.btnok).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

		Login login = open(Login.class);
		// After the change the old password is refused and the new one logs in.
		assertEquals("密码错误", submit(login, R.id.btnlogin, "13800000000", "123456"));
		assertNull(submit(login, R.id.btnlogin, "13800000000", "24681012"));
	}
}
