/*
 * Runs the channel-management flows under Robolectric against a SeedServer: paging and searching
 * the channel list, the detail and sub-channel screens, and the add-channel paths. Those paths
 * cover known companies, unknown companies at top level or under a parent, and the
 * add-by-name-and-level screen. Flows from the main menu share one login screen kept in main,
 * while screens opened by Intent get their session from session(). Results are checked both on
 * screen, through the ChannelList items in the list adapters, and in the server's stored channels
 * through channel(name). Picker screens are often answered by passing a result Intent straight to
 * receiveResult instead of driving the picker.
 */
package ai.garravex.seedtech.jobs;

import static ai.garravex.seedtech.Jobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;


import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.activity.AddChanndl1Activity;
import ai.garravex.seedtech.activity.AddChanndlActivity;
import ai.garravex.seedtech.activity.AddChannelFragAdapter;
import ai.garravex.seedtech.activity.ChannelActivity;
import ai.garravex.seedtech.activity.ChannelAuthorizationActivity;
import ai.garravex.seedtech.activity.ChannelOrderActivity;
import ai.garravex.seedtech.activity.ChannelOrderActivity1;
import ai.garravex.seedtech.activity.ContractDetailsActivity;
import ai.garravex.seedtech.activity.Contract_sosh_Activity;
import ai.garravex.seedtech.activity.NoChannel1Activity;
import ai.garravex.seedtech.activity.NoChannelActivity;
import ai.garravex.seedtech.activity.SubordinateChannelActivity;
import ai.garravex.seedtech.bean.ChannelList;
import ai.garravex.seedtech.fragment.ChannelListFragment;
import ai.garravex.seedtech.util.PreferenceUtil;
import backend.SeedServer;

/** E1–E7：渠道列表与查询、渠道详情、下级渠道、添加渠道、按名称和级别添加、渠道列表（独立页） */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

	private SeedServer server;
	/**
	 * The screen returned by the first login, kept so later channels() calls in the same test
	 * reuse it instead of logging in again.
	 */
	private Activity main;

	@Before
	public void setUp() throws Exception {
		server = server();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** 主菜单 → 渠道管理 */
	private ChannelActivity channels() {
		// Only the first call logs in; every call clicks the menu button again, so a second call
		// opens a fresh ChannelActivity with a freshly loaded list.
		if (main == null) {
			main = login("zhangsan", "123456");
		}
		click(main, R.id.main_channel_btn);
		return next(ChannelActivity.class);
	}

	/** 按 Intent 打开的页面要的会话 */
	private static String session() {
		// Unlike a cookie, the value returned has no "JSESSIONID=" prefix; callers add it when
		// they build the cookie extra and pass the bare id as "index".
		login("zhangsan", "123456");
		return (String) PreferenceUtil.readValue(app(), "JSESSIONID", "");
	}

	/** 渠道管理第一页的渠道列表 */
	private static ListView channelList(ChannelActivity activity) {
		// Pending main-thread work runs first so ChannelListFragment is attached and has a view.
		ShadowLooper.idleMainLooper();
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof ChannelListFragment) {
				// Unwrapped to the plain ListView, which the other helpers and pullUp take in this
				// class.
				return ((PullToRefreshListView) f.getView().findViewById(R.id.customer_lv)).getRefreshableView();
			}
		}
		throw new AssertionError("no channel list");
	}

	/** 等列表有 n 行，返回各行的名称 */
	private static String names(ListView list, int n) {
		// rows(list) is null until an adapter is set, so the wait checks for that before comparing
		// the count with exactly n.
		until(() -> rows(list) != null && rows(list).getCount() == n);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			// Each name ends with ';', so three rows give "a;b;c;" and a startsWith or endsWith
			// check matches whole names.
			sb.append(((ChannelList) rows(list).getItem(i)).getName()).append(';');
		}
		return sb.toString();
	}

	/** 点一行（第 row 个渠道，从 0 起）的按钮 */
	private static void rowButton(ListView list, int row, int button) {
		// A fresh row view is built from the adapter and its button clicked, so this depends on
		// getView setting the click handlers; pending work then runs so the screen it starts can
		// be read.
		rows(list).getView(row, null, list).findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** NoChannel1Activity 的地区弹出框 */
	private static Adapter popup() {
		PopupWindow w = shadowOf(app()).getLatestPopupWindow();
		// Null when no popup has been shown yet, so the supplier doesn't throw before the popup
		// opens.
		return w == null ? null : ((ListView) w.getContentView().findViewById(R.id.list)).getAdapter();
	}

	/** 等到出现标题含 text 的提示框 */
	private static void awaitTitle(String text) {
		// The dialog must be showing and its title must contain text, so a dialog with another
		// title left from an earlier step doesn't end the wait.
		until(() -> dialog() != null && dialog().isShowing()
				&& String.valueOf(shadowOf(dialog()).getTitle()).contains(text));
	}

	private static void confirm() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The first stored channel with exactly this name, or null if none, so tests can check both
	 * what was stored and that nothing was.
	 */
	private JSONObject channel(String name) {
		for (Object o : server.data().getJSONArray("channels")) {
			if (name.equals(((JSONObject) o).getString("name"))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	@Test
	public void e1ChannelListPagesSearchesAndOpensTheRowsScreens() throws Exception {
		ChannelActivity activity = channels();
		ListView list = channelList(activity);
		// The first page holds ten channels; one pull-up brings the remaining three, thirteen in
		// all.
		assertTrue(names(list, 10).startsWith("济南丰登农资有限公司;郑州中原丰收种业有限公司;"));
		pullUp(list);
		assertTrue(names(list, 13).endsWith("郑州豫禾农资有限公司;"));

		// 订单：该渠道的订单，状态按代码显示
		rowButton(list, 1, R.id.channel_list_ddbtn);
		ChannelOrderActivity orders = next(ChannelOrderActivity.class);
		ListView orderList = ((PullToRefreshListView) orders.findViewById(R.id.order_channel_lv)).getRefreshableView();
		until(() -> rows(orderList) != null && rows(orderList).getCount() == 1);
		View row = rows(orderList).getView(0, null, orderList);
		assertEquals("CO20240308004", ((TextView) row.findViewById(R.id.order_id)).getText().toString());
		assertEquals("待付预售余款", ((TextView) row.findViewById(R.id.order_list_state)).getText().toString());
		// 详情：该渠道的商品
		rowButton(list, 1, R.id.channel_list_xqbtn);
		// getNextStartedActivity consumes the Intent, so the test only checks which screen would
		// open and with what extras, without opening it.
		Intent products = shadowOf(app()).getNextStartedActivity();
		assertEquals("ai.garravex.seedtech.activity.Commdity1Activity", products.getComponent().getClassName());
		assertEquals("index", products.getStringExtra("index"));
		assertEquals("0", products.getStringExtra("id1"));
		// Row 1's channel has id 2, the same nameid the pickers in this file give for it.
		assertEquals("2", products.getStringExtra("id2"));

		// 查询：名称
		click(activity, R.id.all_ivss);
		Contract_sosh_Activity search = next(Contract_sosh_Activity.class);
		search.onWindowFocusChanged(true);
		type(search, R.id.soho_contract_name, "郑州");
		click(search, R.id.soho_contract_btn);
		// Submitting the search opens a new ChannelActivity whose list holds only the matching
		// channels.
		activity = next(ChannelActivity.class);
		assertEquals("郑州中原丰收种业有限公司;郑州绿源农业发展有限公司;郑州豫禾农资有限公司;",
				names(channelList(activity), 3));

		// 查询：地域（山东省 → 青岛市）
		click(activity, R.id.all_ivss);
		search = next(Contract_sosh_Activity.class);
		search.onWindowFocusChanged(true);
		// The province is picked first because the city grid lists the cities of the chosen
		// province.
		click(search, R.id.soho_contract_text);
		pick(grid(search, R.id.nocustomerc), "山东省");
		click(search, R.id.soho_contract_text1);
		pick(grid(search, R.id.nocustomerc), "青岛市");
		click(search, R.id.soho_contract_btn);
		assertEquals("青岛海润农资贸易有限公司;青岛田园种苗有限公司;市南区蓝海农资商店;",
				names(channelList(next(ChannelActivity.class)), 3));
	}

	@Test
	public void e2RowOpensTheChannelDetail() {
		ListView list = channelList(channels());
		names(list, 10);
		// names(list, 10) above waited for the first page, so the click lands on a loaded row.
		list.performItemClick(null, 3, 3);
		ContractDetailsActivity detail = next(ContractDetailsActivity.class);
		until(() -> text(detail, R.id.deetails_name).equals("青岛海润农资贸易有限公司"));
		assertEquals("经销商", text(detail, R.id.deetails_type));
		assertEquals("山东省青岛市市南区", text(detail, R.id.deetails_area));
		assertEquals("张海涛", text(detail, R.id.deetails_people));
		assertEquals("13706320003", text(detail, R.id.deetails_phone));
		assertEquals("市南区香港中路21号", text(detail, R.id.deetails_adress));
	}

	@Test
	public void e3SubChannelsPageSearchAndAdd() throws Exception {
		ListView list = channelList(channels());
		names(list, 10);
		rowButton(list, 0, R.id.channel_list_qdbtn);
		SubordinateChannelActivity sub = next(SubordinateChannelActivity.class);
		// The sub-channel screen is titled with row 0's first-level channel.
		assertEquals("一级渠道：济南丰登农资有限公司", text(sub, R.id.all_includetv));
		ListView subs = ((PullToRefreshListView) sub.findViewById(R.id.customer_lv)).getRefreshableView();
		assertTrue(names(subs, 10).startsWith("解放路百姓种子店;"));
		pullUp(subs);
		assertTrue(names(subs, 11).endsWith("历下禾丰种业门市;"));

		click(sub, R.id.all_ivss);
		// Peeked so the Intent stays for next and can later go to receiveResult together with the
		// search screen's result.
		Intent request = shadowOf(app()).peekNextStartedActivity();
		Contract_sosh_Activity search = next(Contract_sosh_Activity.class);
		search.onWindowFocusChanged(true);
		type(search, R.id.soho_contract_name, "文化东路");
		click(search, R.id.soho_contract_btn);
		// The search form's result is delivered to sub as the reply to that request, and subs
		// reloads with the three matches.
		shadowOf(sub).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		assertEquals("文化东路丰禾农资店;文化东路金田农资部;文化东路惠丰种子店;", names(subs, 3));

		click(sub, R.id.all_ivtj);
		Intent add = shadowOf(app()).getNextStartedActivity();
		assertEquals(AddChanndlActivity.class.getName(), add.getComponent().getClassName());
		// The add screen receives the parent's id.
		assertEquals("1", add.getStringExtra("id"));
		// 查询不改上级渠道的地区
		assertEquals("山东省济南市历下区", add.getStringExtra("address"));
	}

	@Test
	public void e4KnownCompanyIsAddedAsChannel() {
		click(channels(), R.id.all_ivtj);
		AddChanndlActivity add = next(AddChanndlActivity.class);
		type(add, R.id.addC_edittext, "济南沃野农资经营部");
		click(add, R.id.addC_button);
		// The name is one the server already knows, so the dialog offers to add the existing
		// company.
		awaitTitle("渠道商已存在");
		confirm();
		AddChanndl1Activity known = next(AddChanndl1Activity.class);
		assertEquals("山东省济南市历下区解放路街道", text(known, R.id.addch_jxs_address));
		assertEquals("马沃野", text(known, R.id.addch_jxs_person));
		click(known, R.id.addch_button);
		until(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject c = channel("济南沃野农资经营部");
		// Stored as a new top-level channel (parentId "0") that keeps the known company's contact
		// and numbers.
		assertEquals("201", c.getString("id"));
		assertEquals("0", c.getString("parentId"));
		assertEquals("马沃野", c.getString("contact"));
		assertEquals("13688310201", c.getString("mob"));
		assertEquals("0531-86660201", c.getString("tel"));
		// channels() reuses main and reopens the list, where the new channel comes first.
		assertTrue(names(channelList(channels()), 10).startsWith("济南沃野农资经营部;"));
	}

	/** 新渠道商表单（NoChannelActivity）里除地区外的各项 */
	private static void fill(Activity form, String mobile) {
		type(form, R.id.no_channel_names, "孙新禾");
		type(form, R.id.no_channel_code, "37010999-1");
		type(form, R.id.no_channel_email, "xinhe@seed.example");
		type(form, R.id.no_channel_license, "370000209900001");
		type(form, R.id.no_channel_mob, "0531-86669999");
		// The mobile number is a parameter because the server refuses a number already in use, as
		// formChecksAndServerRefusals shows, so each test passes its own.
		type(form, R.id.no_channel_phone, mobile);
		type(form, R.id.serviceTel, "400-699-9999");
	}

	/** 省、市、区县逐级选 */
	private static void region(NoChannelActivity form, String... names) {
		// Fields are filled in the order province, city, district; passing fewer names picks only
		// the first levels, which formChecksAndServerRefusals uses to re-pick province and city
		// alone.
		int[] fields = { R.id.edit_text, R.id.edit_text1, R.id.edit_text2 };
		for (int i = 0; i < names.length; i++) {
			click(form, fields[i]);
			pick(grid(form, R.id.nocustomerr), names[i]);
		}
	}

	@Test
	public void e5NewChannelAtTopLevel() {
		click(channels(), R.id.all_ivtj);
		AddChanndlActivity add = next(AddChanndlActivity.class);
		type(add, R.id.addC_edittext, "济南新禾种业有限公司");
		click(add, R.id.addC_button);
		awaitTitle("未找到渠道商");
		confirm();
		NoChannelActivity form = next(NoChannelActivity.class);
		// Focus is given by hand before the form is read.
		form.onWindowFocusChanged(true);
		// The name typed on the previous screen is carried into the form.
		assertEquals("济南新禾种业有限公司", text(form, R.id.no_channel_name));
		region(form, "山东省", "济南市", "历下区");
		fill(form, "13912345678");
		click(form, R.id.no_channel_btn);
		awaitTitle("添加成功");
		confirm();
		assertTrue(names(channelList(next(ChannelActivity.class)), 10).startsWith("济南新禾种业有限公司;"));
		JSONObject c = channel("济南新禾种业有限公司");
		// The stored region is the district picked, the lowest level chosen.
		assertEquals("370102", c.getString("regionId"));
		assertEquals("13912345678", c.getString("mob"));
		assertEquals("0", c.getString("parentId"));
	}

	@Test
	public void e5NewChannelUnderAParent() {
		ListView list = channelList(channels());
		names(list, 10);
		rowButton(list, 0, R.id.channel_list_qdbtn);
		click(next(SubordinateChannelActivity.class), R.id.all_ivtj);
		AddChanndlActivity add = next(AddChanndlActivity.class);
		type(add, R.id.addC_edittext, "历下新农种子店");
		click(add, R.id.addC_button);
		awaitTitle("未找到渠道商");
		confirm();
		NoChannel1Activity form = next(NoChannel1Activity.class);
		form.onWindowFocusChanged(true);
		// The form under a parent starts with the parent's area, so only street and community are
		// picked, from popups instead of the grid.
		assertEquals("山东省济南市历下区", text(form, R.id.edit_text));
		click(form, R.id.channel_parent1);
		pick(ChannelTest::popup, "解放路街道");
		click(form, R.id.channel_parent2);
		pick(ChannelTest::popup, "文化东路社区");
		fill(form, "13912340000");
		click(form, R.id.no_channel_btn);
		// This form goes back to ChannelActivity instead of showing a success dialog.
		awaitNext(ChannelActivity.class);
		JSONObject c = channel("历下新农种子店");
		assertEquals("1", c.getString("parentId"));
		// The stored region is the community picked, one level below the street.
		assertEquals("370102001001", c.getString("regionId"));

		// list still belongs to the first ChannelActivity; opening row 0's sub-channels again
		// reloads them with the new store first.
		rowButton(list, 0, R.id.channel_list_qdbtn);
		SubordinateChannelActivity sub = next(SubordinateChannelActivity.class);
		ListView subs = ((PullToRefreshListView) sub.findViewById(R.id.customer_lv)).getRefreshableView();
		assertTrue(names(subs, 10).startsWith("历下新农种子店;"));
	}

	@Test
	public void formChecksAndServerRefusals() {
		// Launched directly with parent id "0", the bare session as "index", and a company name
		// that every attempt below is refused under.
		Intent intent = new Intent(app(), NoChannelActivity.class).putExtra("id", "0")
				.putExtra("index", session()).putExtra("name", "济南新苗种业有限公司");
		// The cookie is built from the "index" extra so both carry the same session.
		intent.putExtra("cookie", "JSESSIONID=" + intent.getStringExtra("index"));
		NoChannelActivity form = launch(NoChannelActivity.class, intent);
		form.onWindowFocusChanged(true);
		fill(form, "13912345678");
		click(form, R.id.no_channel_btn);
		// Nothing is picked in the region yet, so the address check refuses before anything is
		// sent.
		awaitTitle("请选择地址!");
		// 选了省、市，区县还是占位的“区县”：地址检查拦下（重选的省份下，先前选的区县不算）
		dialog().dismiss();
		region(form, "山东省", "济南市", "历下区");
		region(form, "河南省", "郑州市");
		click(form, R.id.no_channel_btn);
		awaitTitle("请选择地址!");
		region(form, "山东省", "济南市", "历下区");
		// Ten digits, one short of a mobile number.
		type(form, R.id.no_channel_phone, "1391234567");
		click(form, R.id.no_channel_btn);
		awaitTitle("请正确输入11位手机号！");
		// The warning also clears the bad number from the field.
		assertEquals("", text(form, R.id.no_channel_phone));
		type(form, R.id.no_channel_phone, "13805310001");
		click(form, R.id.no_channel_btn);
		// This number already belongs to a stored channel, so the server refuses it.
		awaitDialog("渠道商手机号已被使用");
		// The name changes to one already in use and the phone to a fresh one, so only the name
		// clash is left for the server to report.
		type(form, R.id.no_channel_name, "济南金穗种业经销部");
		type(form, R.id.no_channel_phone, "13912345678");
		click(form, R.id.no_channel_btn);
		awaitTitle("输入有误");
		// The refusal's text is the positive button's label, not the dialog message.
		assertEquals("添加失败，渠道名称已被使用！", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// None of the refused attempts stored the company.
		assertNull(channel("济南新苗种业有限公司"));
	}

	/** 要选上级的新渠道商表单（NoChannel1Activity）：选上级，地区从它的省份往下选；重选二级时三级作废 */
	@Test
	public void e5NewChannelAtLevelOnePicksItsHigherChannel() {
		String session = session();
		// With channelLv "1" the form needs a higher channel, which is picked below through the
		// search screen.
		NoChannel1Activity form = launch(NoChannel1Activity.class, new Intent().putExtra("cookie", "JSESSIONID=" + session)
				.putExtra("index", session).putExtra("id", "0").putExtra("name", "郑州新田农资店").putExtra("channelLv", "1"));
		form.onWindowFocusChanged(true);
		click(form, R.id.higher_channel);
		Intent picker = shadowOf(app()).getNextStartedActivity();
		assertEquals(Contract_sosh_Activity.class.getName(), picker.getComponent().getClassName());
		// The picked parent's remark becomes the province in edit_text; city and district are then
		// picked from popups under it.
		shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("name", "郑州中原丰收种业有限公司")
				.putExtra("nameid", "2").putExtra("region", "410102").putExtra("remark", "河南省"));
		assertEquals("河南省", text(form, R.id.edit_text));
		click(form, R.id.channel_parent1);
		pick(ChannelTest::popup, "郑州市");
		click(form, R.id.channel_parent2);
		pick(ChannelTest::popup, "中原区");
		// Picking the city again after a district was chosen clears the district, so it has to be
		// chosen again before submitting.
		click(form, R.id.channel_parent1);
		pick(ChannelTest::popup, "郑州市");
		assertEquals("", text(form, R.id.edit_text2));
		click(form, R.id.channel_parent2);
		pick(ChannelTest::popup, "中原区");
		fill(form, "13912340001");
		click(form, R.id.no_channel_btn);
		awaitNext(ChannelActivity.class);
		JSONObject c = channel("郑州新田农资店");
		assertEquals("2", c.getString("parentId"));
		assertEquals("410102", c.getString("regionId"));
	}

	@Test
	public void e6AddByNameAndLevel() {
		String session = session();
		Intent intent = new Intent(app(), AddChannelFragAdapter.class).putExtra("index", session)
				.putExtra("cookie", "JSESSIONID=" + session);
		// 已知公司，非一级：先选上级渠道（中途退回不算），再添加
		AddChannelFragAdapter byName = launch(AddChannelFragAdapter.class, intent);
		// Marks the channel as not first-level, so it needs a higher channel before it can be
		// added.
		click(byName, R.id.aisnot_first_channel);
		type(byName, R.id.aadd_name_etqd, "青岛金谷农业科技有限公司");
		click(byName, R.id.aadd_ok_btnqd);
		ChannelAuthorizationActivity auth = awaitNext(ChannelAuthorizationActivity.class);
		// The known company's stored type and contact are shown for confirmation.
		assertEquals("零售商", text(auth, R.id.channel_a_audit_tay));
		assertEquals("许金谷", text(auth, R.id.channel_a_audit_username));
		click(auth, R.id.channel_a_audit_ok);
		// Confirming before a higher channel is chosen is refused.
		awaitTitle("请选择一级渠道商");
		click(auth, R.id.channel_higher_channl);
		Intent picker = shadowOf(app()).getNextStartedActivity();
		// A cancelled picker result comes first and must leave the form unchanged, so only the OK
		// result that follows sets the parent.
		shadowOf(auth).receiveResult(picker, Activity.RESULT_CANCELED, null);
		shadowOf(auth).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra("name", "济南丰登农资有限公司").putExtra("nameid", "1").putExtra("region", "370102"));
		click(auth, R.id.channel_a_audit_ok);
		awaitNext(ChannelActivity.class);
		// The stored parent is the one returned with nameid 1.
		assertEquals("1", channel("青岛金谷农业科技有限公司").getString("parentId"));

		// 未知名称，非一级：新渠道商表单，上级渠道选定后按它的省份选地区
		byName = launch(AddChannelFragAdapter.class, intent);
		click(byName, R.id.aisnot_first_channel);
		type(byName, R.id.aadd_name_etqd, "郑州新田种子店");
		click(byName, R.id.aadd_ok_btnqd);
		NoChannelActivity form = awaitNext(NoChannelActivity.class);
		form.onWindowFocusChanged(true);
		assertEquals("郑州新田种子店", text(form, R.id.no_channel_name));
		click(form, R.id.higher_channel);
		picker = shadowOf(app()).getNextStartedActivity();
		shadowOf(form).receiveResult(picker, Activity.RESULT_CANCELED, null);
		// The picked parent's remark sets the province, so only city and district are picked from
		// the grid.
		shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("name", "郑州中原丰收种业有限公司")
				.putExtra("nameid", "2").putExtra("region", "410102").putExtra("remark", "河南省"));
		click(form, R.id.edit_text1);
		pick(grid(form, R.id.nocustomerr), "郑州市");
		click(form, R.id.edit_text2);
		pick(grid(form, R.id.nocustomerr), "中原区");
		fill(form, "13912345600");
		click(form, R.id.no_channel_btn);
		awaitTitle("添加成功");
		JSONObject c = channel("郑州新田种子店");
		assertEquals("2", c.getString("parentId"));
		assertEquals("410102", c.getString("regionId"));
	}

	@Test
	public void e7PlainChannelListPages() throws Exception {
		String session = session();
		// Opened by Intent with only a cookie, this standalone list pages through the same
		// thirteen channels as the list in e1.
		ChannelOrderActivity1 screen = launch(ChannelOrderActivity1.class,
				new Intent().putExtra("cookie", "JSESSIONID=" + session));
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.customer1_lv)).getRefreshableView();
		assertTrue(names(list, 10).startsWith("济南丰登农资有限公司;"));
		pullUp(list);
		assertTrue(names(list, 13).endsWith("郑州豫禾农资有限公司;"));
	}

	/** 请求失败（网络问题）时列表照旧、添加不算成功；会话过期后再查询也不崩 */
	@Test
	public void failedRequestsLeaveTheScreensAsTheyWere() throws Exception {
		String session = session();
		// A session id the server doesn't know: the first load is expected to report an expired
		// password instead of showing a list.
		SubordinateChannelActivity expired = launch(SubordinateChannelActivity.class, new Intent()
				.putExtra("cookie", "JSESSIONID=gone").putExtra("id", "1").putExtra("name", "济南丰登农资有限公司"));
		awaitDialog("您的密码已过期");
		dialog().dismiss();
		click(expired, R.id.all_ivss);
		// The search result is delivered without opening the search form; the reload it starts
		// meets the same expired session and must show the dialog again.
		shadowOf(expired).receiveResult(shadowOf(app()).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("phone", "文化东路").putExtra("address", ""));
		awaitDialog("您的密码已过期");

		String cookie = "JSESSIONID=" + session;
		SubordinateChannelActivity sub = launch(SubordinateChannelActivity.class, new Intent()
				.putExtra("cookie", cookie).putExtra("id", "1").putExtra("name", "济南丰登农资有限公司"));
		ListView subs = ((PullToRefreshListView) sub.findViewById(R.id.customer_lv)).getRefreshableView();
		// Each list's first page is recorded while the server still runs, for comparison after the
		// failed loads.
		String firstPage = names(subs, 10);
		ChannelOrderActivity1 plain = launch(ChannelOrderActivity1.class, new Intent().putExtra("cookie", cookie));
		ListView list = ((PullToRefreshListView) plain.findViewById(R.id.customer1_lv)).getRefreshableView();
		String channels = names(list, 10);
		ListView e1 = channelList(channels());
		String e1Page = names(e1, 10);
		// Not marked as not-first-level, so confirming below sends the add request without picking
		// a higher channel.
		AddChannelFragAdapter byName = launch(AddChannelFragAdapter.class, new Intent().putExtra("index", session)
				.putExtra("cookie", cookie));
		type(byName, R.id.aadd_name_etqd, "青岛金谷农业科技有限公司");
		click(byName, R.id.aadd_ok_btnqd);
		ChannelAuthorizationActivity auth = awaitNext(ChannelAuthorizationActivity.class);

		// From here on every request fails.
		server.stop();
		pullUp(subs);
		pullUp(list);
		pullUp(e1);
		click(auth, R.id.channel_a_audit_ok);
		until(() -> "网络问题".equals(ShadowToast.getTextOfLatestToast()));
		// No screen was started, so the add isn't treated as done.
		assertNull(shadowOf(app()).getNextStartedActivity());
		// 两个上拉的回复（网络问题）也已处理
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		// Each list still shows exactly the first page recorded before the server stopped.
		assertEquals(firstPage, names(subs, 10));
		assertEquals(channels, names(list, 10));
		assertEquals(e1Page, names(e1, 10));
	}
}
