/*
 * Robolectric tests walk the app through first start, login, the main menu, logout and an expired
 * session, against a local SeedServer backend that is created before each test and stopped after
 * it. Each test launches an activity and works its views through the shared helpers from Jobs. It
 * then checks which activity starts next, which dialog text appears, or what PreferenceUtil has
 * stored, such as the "isFirst" flag and the "JSESSIONID" session. The server field is the only
 * state the tests share, and every test gets a fresh backend.
 */
package ai.garravex.seedtech.jobs;

import static ai.garravex.seedtech.Jobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.activity.Commdity1Activity;
import ai.garravex.seedtech.activity.ExitApplication;
import ai.garravex.seedtech.activity.LoginActivity;
import ai.garravex.seedtech.activity.MainActivity;
import ai.garravex.seedtech.activity.StartUIActivity;
import ai.garravex.seedtech.activity.SystemActivity;
import ai.garravex.seedtech.activity.WelcomeActivity;
import ai.garravex.seedtech.util.PreferenceUtil;
import backend.SeedServer;

/** A1–A5：启动、登录、主菜单、注销、会话过期 */
@RunWith(RobolectricTestRunner.class)
public class StartAndSessionTest {

	/**
	 * Backend for the current test; a2 and a4 read its address, and a2 also stops it partway
	 * through.
	 */
	private SeedServer server;

	@Before
	public void setUp() throws Exception {
		server = server();
	}

	@After
	public void tearDown() {
		// Runs after every test, including a2, which has already stopped this server itself.
		server.stop();
	}

	private static Intent mainIntent() {
		// Same action and category as a launch from the home screen.
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	@Test
	public void a1LaunchShowsWelcomePagesOnceThenLogin() {
		launch(StartUIActivity.class, mainIntent());
		WelcomeActivity welcome = awaitNext(WelcomeActivity.class);
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_vp);
		// The welcome pager has exactly three pages, so index 2 below is the last one.
		assertEquals(3, pager.getAdapter().getCount());
		// Jumps straight to the last page without animation, and the idle step lets the page
		// change settle before the button is clicked.
		pager.setCurrentItem(2, false);
		ShadowLooper.idleMainLooper();
		click(welcome, R.id.btn);
		next(LoginActivity.class);
		// The default of true means a missing key would fail here, so the welcome button must
		// really have stored false.
		assertEquals(false, PreferenceUtil.readBoolean(app(), "isFirst", true));

		// A second launch must skip the welcome pages and go straight to login.
		launch(StartUIActivity.class, mainIntent());
		awaitNext(LoginActivity.class);
	}

	@Test
	public void a2LoginRemembersTheNameWhenTicked() {
		LoginActivity login = launch(LoginActivity.class, new Intent());
		type(login, R.id.name_et, "zhangsan");
		type(login, R.id.pass_et, "123456");
		((CheckBox) login.findViewById(R.id.login_cb)).setChecked(true);
		click(login, R.id.name_btn);
		awaitNext(MainActivity.class);
		// A non-empty stored session proves the login actually reached the backend.
		assertTrue(((String) PreferenceUtil.readValue(app(), "JSESSIONID", "")).length() > 0);

		LoginActivity again = launch(LoginActivity.class, new Intent());
		// A freshly launched login screen is prefilled with the name remembered through the ticked
		// box.
		assertEquals("zhangsan", ((EditText) again.findViewById(R.id.name_et)).getText().toString());
	}

	@Test
	public void a2LoginRefusesEachMistakeWithItsOwnMessage() throws Exception {
		LoginActivity login = launch(LoginActivity.class, new Intent());
		// Each click fixes one field, so the name check must come before the password check.
		click(login, R.id.name_btn);
		awaitDialog("请输入用户名");
		type(login, R.id.name_et, "zhangsan");
		click(login, R.id.name_btn);
		awaitDialog("请输入用户密码");
		type(login, R.id.pass_et, "wrong");
		click(login, R.id.name_btn);
		awaitDialog("密码错误");
		// The password "wrong" is still typed, so an unknown account must win over the
		// wrong-password message.
		type(login, R.id.name_et, "nobody");
		click(login, R.id.name_btn);
		awaitDialog("没有当前账号");
		// 服务器出错（500）同样说网络问题，转圈不会一直转下去
		HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		broken.createContext("/", ex -> {
			// A length of -1 sends the 500 status with no body.
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		broken.start();
		PreferenceUtil.writeValue(app(), "server", "http://127.0.0.1:" + broken.getAddress().getPort());
		click(login, R.id.name_btn);
		awaitDialog("网络问题").dismiss();
		broken.stop(0);
		// The real address is restored and then the server is stopped, so this attempt gets a
		// refused connection rather than a 500, yet it must show the same dialog.
		PreferenceUtil.writeValue(app(), "server", server.address());
		server.stop();
		click(login, R.id.name_btn);
		awaitDialog("网络问题");
		// None of the failed attempts may have started another activity.
		assertEquals(null, shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void a3MainMenuOpensScreensAndAsksBeforeExit() {
		MainActivity main = (MainActivity) login("zhangsan", "123456");
		click(main, R.id.main_order_btn);
		// The order screen is checked by class name as a string.
		assertEquals("ai.garravex.seedtech.activity.OrderActivity",
				shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		click(main, R.id.main_statistics_btn);
		awaitDialog("暂未开通");
		click(main, R.id.main_promotion_btn);
		awaitDialog("暂未开通");
		// 按下、松开返回键：先问，不先关
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
		assertFalse(main.isFinishing());
		AlertDialog exit = dialog();
		assertEquals("确定要退出吗？", shadowOf(exit).getMessage().toString());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(main.isFinishing());
	}

	@Test
	public void a4LogoutFromMainMenuAndSystemScreenEndsTheSession() throws Exception {
		MainActivity main = (MainActivity) login("zhangsan", "123456");
		click(main, R.id.main_logoff_btn);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitNext(LoginActivity.class);
		String old = (String) PreferenceUtil.readValue(app(), "JSESSIONID", "");
		// Logging off from the main menu leaves the stored JSESSIONID non-empty.
		assertTrue(server.data() != null && !old.isEmpty());

		MainActivity main2 = (MainActivity) login("lisi", "abc888");
		// The second user's session is captured before the logout from the system screen.
		String session = (String) PreferenceUtil.readValue(app(), "JSESSIONID", "");
		click(main2, R.id.main_logoff_user);
		SystemActivity system = next(SystemActivity.class);
		click(system, R.id.exit_Message);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitNext(LoginActivity.class);
		// 系统管理的注销送出了会话：服务器不再认它
		HttpURLConnection profile = (HttpURLConnection) new URL(server.address() + "/myprofile/myprofile.html").openConnection();
		profile.setRequestProperty("Cookie", "JSESSIONID=" + session);
		assertEquals("nologin", new String(profile.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	@Test
	public void a5ExpiredSessionDialogLeadsToLogin() {
		Activity main = login("zhangsan", "123456");
		click(main, R.id.main_logoff_btn);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitNext(LoginActivity.class);
		// 旧菜单还拿着已注销的会话：商品页的请求得到 nologin
		click(main, R.id.main_commodity_btn);
		next(Commdity1Activity.class);
		awaitDialog("重新登录").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitNext(LoginActivity.class);
		// 关掉的界面不再留在 ExitApplication 里
		assertTrue(ExitApplication.getInstance().activities.isEmpty());
	}
}
