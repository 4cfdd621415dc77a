/*
 * Robolectric tests for the personal pages. setUp starts a SeedServer for each test, and every
 * test logs in against it. A test then opens the system page from the main menu's user icon and
 * drives the profile, change-password and change-info screens through the statically imported Jobs
 * helpers. The private system() helper is the shared way in: it returns only once the profile
 * reply has filled the phone field, so later assertions do not read a half-loaded screen.
 */
package ai.garravex.seedtech.jobs;

import static ai.garravex.seedtech.Jobs.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.activity.ChangeInfoActivity;
import ai.garravex.seedtech.activity.ChangePasswordActivity;
import ai.garravex.seedtech.activity.LoginActivity;
import ai.garravex.seedtech.activity.MainActivity;
import ai.garravex.seedtech.activity.SystemActivity;
import ai.garravex.seedtech.bean.SystemBean;
import backend.SeedServer;

/** B1–B3：个人资料、修改密码、修改个人信息 */
@RunWith(RobolectricTestRunner.class)
public class SystemTest {

	/**
	 * One server per test, created in setUp and stopped in tearDown. tearDown calls stop again
	 * even in b1ProfileThatIsNotJson..., which has already stopped it.
	 */
	private SeedServer server;

	@Before
	public void setUp() throws Exception {
		server = server();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** 登录后从主菜单的个人图标打开系统管理，等资料到达 */
	private static SystemActivity system(String account, String password) {
		Activity main = login(account, password);
		click(main, R.id.main_logoff_user);
		SystemActivity system = next(SystemActivity.class);
		// The phone field is the readiness marker, because its text stays empty until a profile
		// reply arrives (b1ProfileThatIsNotJson... relies on that too).
		until(() -> text(system, R.id.phone_my_text).length() > 0);
		return system;
	}

	@Test
	public void b1ProfileShowsTheUserAndTheirFunctions() {
		SystemActivity system = system("zhangsan", "123456");
		assertEquals("zhangsan", text(system, R.id.phone_my_text));
		assertEquals("张三", text(system, R.id.name_my_text));
		assertEquals("zhangsan@seed.example", text(system, R.id.email_my_text));
		assertEquals("0531-88886666", text(system, R.id.phone1_my_text));
		ListView funcs = (ListView) system.findViewById(R.id.system_listview);
		// Four functions are listed, so index 3 is the last one.
		assertEquals(4, funcs.getAdapter().getCount());
		assertEquals("渠道管理", ((SystemBean) funcs.getAdapter().getItem(3)).getName());
	}

	@Test
	public void b1ExpiredSessionShowsTheExpiryDialog() {
		// 主菜单注销后会话已失效，旧菜单再开系统管理
		Activity main = login("zhangsan", "123456");
		click(main, R.id.main_logoff_btn);
		// Confirming the logoff dialog ends the session. main is still held, and its user icon is
		// clicked below, which opens the system page with a session that is no longer valid.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitNext(LoginActivity.class);
		click(main, R.id.main_logoff_user);
		next(SystemActivity.class);
		awaitDialog("重新登录");
	}

	@Test
	public void b1ProfileThatIsNotJsonLeavesTheScreenAsItWas() {
		Activity main = login("zhangsan", "123456");
		// 连不上服务器：资料的回复是“网络问题”
		server.stop();
		click(main, R.id.main_logoff_user);
		SystemActivity system = next(SystemActivity.class);
		// There is no reply to wait for, so the test idles 500 ms and then checks that nothing was
		// filled in.
		idleFor(500);
		assertEquals("", text(system, R.id.phone_my_text));
	}

	@Test
	public void b2ChangedPasswordLogsInAndMistakesAreRefused() {
		SystemActivity system = system("lisi", "abc888");
		click(system, R.id.radio_LogSystem);
		ChangePasswordActivity change = next(ChangePasswordActivity.class);
		// The first click is with every field empty.
		click(change, R.id.System_password_ok);
		awaitDialog("密码不能为空");
		type(change, R.id.System_password_JMM, "abc888");
		type(change, R.id.System_password_XMM, "new666");
		type(change, R.id.System_password_QRMM, "new667");
		click(change, R.id.System_password_ok);
		awaitDialog("新密码与确认密码不同");
		// Here new and confirm both become new666, so only the wrong old password stands between
		// the form and the server, and the refusal comes back as a toast.
		type(change, R.id.System_password_JMM, "wrong");
		type(change, R.id.System_password_QRMM, "new666");
		click(change, R.id.System_password_ok);
		until(() -> "个人密码修改错误".equals(ShadowToast.getTextOfLatestToast()));
		// XMM and QRMM still hold new666 from before, so correcting the old password alone is
		// enough to save.
		type(change, R.id.System_password_JMM, "abc888");
		click(change, R.id.System_password_ok);
		until(change::isFinishing);
		assertEquals("个人密码保存成功", ShadowToast.getTextOfLatestToast());
		// A fresh login with the new password reaching MainActivity shows that the server really
		// stored it.
		assertEquals(MainActivity.class, login("lisi", "new666").getClass());
	}

	@Test
	public void b3SavedInfoShowsOnTheProfile() {
		// The session id comes from the SystemActivity intent's "index" extra. It is prefixed with
		// JSESSIONID= and handed to a directly launched ChangeInfoActivity as its "cookie" extra.
		String cookie = "JSESSIONID=" + system("zhangsan", "123456").getIntent().getStringExtra("index");
		ChangeInfoActivity info = launch(ChangeInfoActivity.class,
				new Intent(app(), ChangeInfoActivity.class).putExtra("cookie", cookie));
		// The test waits for the existing info to load, so the values typed next go in after it.
		until(() -> text(info, R.id.System_info_phone).length() > 0);
		assertEquals("张三", text(info, R.id.System_info_name));
		type(info, R.id.System_info_email, "zs@seed.example");
		type(info, R.id.System_info_mob, "0531-12345678");
		click(info, R.id.System_info_ok);
		awaitDialog("个人信息保存成功");
		// Logging in again fetches a new profile, so the saved email and phone are read back from
		// the server.
		SystemActivity system = system("zhangsan", "123456");
		assertEquals("zs@seed.example", text(system, R.id.email_my_text));
		assertEquals("0531-12345678", text(system, R.id.phone1_my_text));
	}
}
