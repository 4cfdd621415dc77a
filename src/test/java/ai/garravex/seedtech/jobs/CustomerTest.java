/*
 * Robolectric tests walk the customer screens against a local SeedServer that each test starts in
 * setUp and stops in tearDown: the customer list, search, adding a known or a new customer,
 * customer detail and orders, and the promotion screen. Each test logs in through the Jobs
 * helpers, clicks from screen to screen, waits for server replies with until, then checks row text
 * or the JSON the server stored. Some tests stop the server part way through, or hold the lock on
 * server.data(), so that network failures and late replies happen on purpose. The private helpers
 * at the end cover the repeated steps: opening the list, using the add-customer tab, tapping a
 * region cell once its grid has loaded, and waiting for a dialog title.
 */
package ai.garravex.seedtech.jobs;

import static ai.garravex.seedtech.Jobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.activity.ChannelOrderActivity;
import ai.garravex.seedtech.activity.ContractDetails2Activity;
import ai.garravex.seedtech.activity.CustomerActivity;
import ai.garravex.seedtech.activity.CustomerAuthorizationActivity;
import ai.garravex.seedtech.activity.Customer_SoSh_Activity;
import ai.garravex.seedtech.activity.NoCustomerActivity;
import ai.garravex.seedtech.activity.OrderInfo1Activity;
import ai.garravex.seedtech.activity.Order_SoSh_Activity;
import ai.garravex.seedtech.activity.SalesPromotionActivity;
import ai.garravex.seedtech.bean.NoCustomer;
import ai.garravex.seedtech.util.PreferenceUtil;
import backend.SeedServer;

/** D1–D6：客户列表、查询、添加已有客户、新增客户、客户详情与订单、促销页 */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest {

	/**
	 * Started anew in setUp for every test and shared by its helpers through server.data().
	 */
	private SeedServer server;

	@Before
	public void setUp() throws Exception {
		server = server();
	}

	@After
	public void tearDown() {
		// Also runs after tests that already called stop() themselves to simulate a lost
		// connection.
		server.stop();
	}

	@Test
	public void d1ListPagesByPullingUp() {
		PullToRefreshListView list = customerList(openCustomers("zhangsan", "123456"));
		// The first page holds ten customers.
		until(() -> count(list) == 10);
		// 最近授权的在前
		assertRow(list, 0, "18939025561", "朱红梅", "河南省郑州市中原区林山寨街道建设路社区");
		pullUp(list);
		// Pulling up adds the second page, which has four more rows, so the total becomes 14.
		until(() -> count(list) == 14);
		assertRow(list, 13, "13953108821", "王建国", "山东省济南市历下区解放路街道文化东路社区");
		// 网络断了：上拉拿到“网络问题”，列表仍是原来的 14 行
		server.stop();
		// With the server down, the pull fails, and the count below proves the failed page
		// appended nothing.
		pullUpAndWait(list);
		assertEquals(14, count(list));
	}

	@Test
	public void d2SearchByPhoneAndRegion() {
		click(openCustomers("zhangsan", "123456"), R.id.all_ivss);
		Customer_SoSh_Activity search = next(Customer_SoSh_Activity.class);
		// 两个选地区的界面在窗口首次得到焦点时才建视图
		search.onWindowFocusChanged(true);
		type(search, R.id.sosh_et1, "138");
		click(search, R.id.usershengfen_edit_text);
		pick(search, R.id.nocustomer, "河南省");
		// 点城市框后、城市列表到达前点了格子（还是省份那一屏）：不算数。本机服务器答得比
		// 界面快，所以这一下先排进队列，好在城市框清空列表之后、回复之前处理
		((AdapterView<?>) search.findViewById(R.id.nocustomer)).performItemClick(null, 0, 0);
		// Clicking the city field clears the grid and sends the request; idling runs the queued
		// stale tap before the city reply fills the grid.
		search.findViewById(R.id.userchengshi_edit_text1).performClick();
		ShadowLooper.idleMainLooper();
		pick(search, R.id.nocustomer, "郑州市");
		click(search, R.id.userquxian_edit_text2);
		pick(search, R.id.nocustomer, "中原区");
		// Runs the search and opens a fresh CustomerActivity that shows the filtered results.
		click(search, R.id.customer_sosh2_iv);
		CustomerActivity found = next(CustomerActivity.class);
		PullToRefreshListView list = customerList(found);
		// 138 也在山东的陈静的号码里，地区把她筛掉
		until(() -> count(list) == 1);
		assertRow(list, 0, "13838290715", "黄强", "河南省郑州市中原区林山寨街道建设路社区");
		pullUp(list);
		// Pulling up on a one-row result must end its refresh without appending a duplicate or a
		// second page.
		until(() -> !list.isRefreshing());
		assertEquals(1, count(list));

		// 选了山东省、青岛市，再点城市框（清空）却没选：按省份查，不按青岛市或格子里最后一项
		click(found, R.id.all_ivss);
		Customer_SoSh_Activity again = next(Customer_SoSh_Activity.class);
		again.onWindowFocusChanged(true);
		type(again, R.id.sosh_et1, "59");
		click(again, R.id.usershengfen_edit_text);
		pick(again, R.id.nocustomer, "山东省");
		click(again, R.id.userchengshi_edit_text1);
		pick(again, R.id.nocustomer, "青岛市");
		click(again, R.id.userchengshi_edit_text1);
		// Clicking the city field a second time reloads the city list; waiting for that option
		// proves the reload finished before the search is sent.
		until(() -> at(grid(again, R.id.nocustomer).get(), "青岛市") >= 0);
		click(again, R.id.customer_sosh2_iv);
		PullToRefreshListView byProvince = customerList(next(CustomerActivity.class));
		// Only the province filter applies, so two customers match, and the second row is checked
		// by name.
		until(() -> count(byProvince) == 2);
		assertEquals("赵丽", text(row(byProvince, 1), R.id.customer_list_name));
	}


	@Test
	public void d2ExpiredSessionEndsTheLoadingDialog() {
		// Launched directly with an index that is not a live session, so the first region request
		// comes back as the re-login reply this test waits for.
		Customer_SoSh_Activity search = launch(Customer_SoSh_Activity.class,
				new Intent().putExtra("index", "expired").putExtra("title1", "电话查询:"));
		search.onWindowFocusChanged(true);
		click(search, R.id.usershengfen_edit_text);
		awaitDialog("重新登录");
		// After the session prompt, the loading dialog must be closed; any dialog still showing
		// must be the alert itself.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertTrue(shown instanceof AlertDialog || !shown.isShowing());
		}
	}

	@Test
	public void d3AuthorizeAKnownCustomer() {
		CustomerActivity customers = openCustomers("zhangsan", "123456");
		// A phone the server already knows goes to the authorization screen, prefilled with that
		// customer's stored fields.
		addCustomer(customers, "13969102283");
		CustomerAuthorizationActivity auth = awaitNext(CustomerAuthorizationActivity.class);
		assertEquals("胡文斌", text(auth, R.id.authorization_name));
		assertEquals("13969102283", text(auth, R.id.authorization_phone));
		assertEquals("370102197406200330", text(auth, R.id.authorization_papers));
		assertEquals("山东省济南市历下区解放路街道文化东路社区", text(auth, R.id.authorization_address));
		click(auth, R.id.authorization_ok);
		// Confirming reopens the list, where the newly authorized customer sorts first and the
		// first page still holds ten rows.
		PullToRefreshListView list = customerList(awaitNext(CustomerActivity.class));
		until(() -> count(list) == 10);
		assertRow(list, 0, "13969102283", "胡文斌", "山东省济南市历下区解放路街道文化东路社区");
	}

	@Test
	public void d3ReplyAfterLeavingOpensNothing() {
		click(login("zhangsan", "123456"), R.id.main_customer_btn);
		// opening returns the controller so that the test can drive the screen's lifecycle itself.
		ActivityController<CustomerActivity> customers = opening(CustomerActivity.class);
		// 服务器拿到 data 的锁才答：锁着它提交，回复到达前用户已离开这一屏
		synchronized (server.data()) {
			addCustomer(customers.get(), "13969102283");
			customers.pause().stop().destroy();
		}
		// 回复不再打开下一屏，也不崩溃
		idleFor(1000);
		// Nothing may be queued to start, because the reply came back to a destroyed screen.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void d4AddANewCustomer() {
		addCustomer(openCustomers("zhangsan", "123456"), "13712345678");
		NoCustomerActivity add = awaitNext(NoCustomerActivity.class);
		// The region grids are built only on first window focus, so the test must call this before
		// clicking the province field.
		add.onWindowFocusChanged(true);
		// The phone typed on the add tab is carried into the new-customer form.
		assertEquals("13712345678", text(add, R.id.no_customer_phone));
		click(add, R.id.NoCustomer_shengfen);
		// 连点两下：第二下落在城市列表到达之前，不算数
		pick(add, R.id.nocustomer_gridview, "河南省", 2);
		for (String name : new String[] { "郑州市", "中原区", "林山寨街道", "建设路社区" }) {
			pick(add, R.id.nocustomer_gridview, name);
		}
		type(add, R.id.no_customer_name, "林国栋");
		type(add, R.id.no_customer_papers, "410102198207150418");
		type(add, R.id.plantArea, "33.5");
		// Saving returns to the list, which puts the new customer at the top.
		click(add, R.id.no_customer_btn);
		PullToRefreshListView list = customerList(awaitNext(CustomerActivity.class));
		until(() -> count(list) == 10);
		assertRow(list, 0, "13712345678", "林国栋", "河南省郑州市中原区林山寨街道建设路社区");
		// Index 18 is the nineteenth stored customer, which is the one just appended; its id "19"
		// follows from that position.
		JSONObject stored = server.data().getJSONArray("customers").getJSONObject(18);
		assertEquals("19", stored.getString("id"));
		// The stored region id comes from the leaf cell chosen last in the region chain, not from
		// the text shown.
		assertEquals("410102001001", stored.getString("regionId"));
		assertEquals("410102198207150418", stored.getString("idNumber"));
		assertEquals("33.5", stored.getString("plantArea"));
	}

	@Test
	public void d5CustomerDetailAndOrders() {
		PullToRefreshListView list = customerList(openCustomers("zhangsan", "123456"));
		until(() -> count(list) == 10);
		// The fifth row on the first page is the customer whose detail and orders are checked
		// below.
		View row = row(list, 4);
		assertEquals("吴刚", text(row, R.id.customer_list_name));

		row.findViewById(R.id.channel_list_xiangqing).performClick();
		ContractDetails2Activity detail = next(ContractDetails2Activity.class);
		// Detail fields fill in asynchronously, so the test waits for the name before it reads the
		// other fields.
		until(() -> text(detail, R.id.contract_name).equals("吴刚"));
		assertEquals("13598876420", text(detail, R.id.contract_phone));
		assertEquals("80", text(detail, R.id.contract_size));
		assertEquals("7330.00", text(detail, R.id.contract_money));
		assertEquals("2024-03-15 10:20:31", text(detail, R.id.contract_first));
		assertEquals("2024-04-18 15:42:08", text(detail, R.id.contract_last));
		// 会话过期、查不到这个客户：各有提示框
		launch(ContractDetails2Activity.class, new Intent(detail.getIntent()).putExtra("cookie", "JSESSIONID=gone"));
		awaitDialog("请重新登录");
		// A copy of the detail intent with an id the server does not have brings up the
		// wrong-input dialog.
		launch(ContractDetails2Activity.class, new Intent(detail.getIntent()).putExtra("companyClientUtilModel.id", "99"));
		awaitDialog("输入有误");

		// 第二张订单（TO20240402000107）没有商品
		server.data().getJSONArray("directOrders").getJSONObject(1).getJSONArray("items").clear();
		row.findViewById(R.id.channel_list_dingdan).performClick();
		ChannelOrderActivity orders = next(ChannelOrderActivity.class);
		assertEquals("客户订单列表", text(orders, R.id.all_tv));
		PullToRefreshListView orderList = (PullToRefreshListView) orders.findViewById(R.id.order_channel_lv);
		// This customer has three orders, and the whole list fits on one page.
		until(() -> count(orderList) == 3);
		// 它的行再用给有两件商品的第三张订单
		View reused = rows(orderList).getView(2, row(orderList, 1), orderList.getRefreshableView());
		assertEquals(2, ((LinearLayout) reused.findViewById(R.id.order_linear)).getChildCount());
		View first = row(orderList, 0);
		assertEquals("TO20240418000112", text(first, R.id.order_id));
		assertEquals("待付预售余款", text(first, R.id.order_list_state));
		assertEquals("3820.00", text(first, R.id.order_list_money));
		assertEquals("已签收", text(row(orderList, 2), R.id.order_list_state));

		// 表头占第 0 行
		ListView lv = orderList.getRefreshableView();
		// Position 1 with id 1 selects the first order, because the header takes position 0.
		lv.performItemClick(first, 1, 1);
		OrderInfo1Activity info = next(OrderInfo1Activity.class);
		Intent sent = info.getIntent();
		assertEquals("to.id", sent.getStringExtra("allid"));
		assertEquals("straight_WW", sent.getStringExtra("ordertype"));
		assertTrue(sent.getStringExtra("url").endsWith("/order/toshow.html"));
		// The detail screen passes id, allid and cookie on to its first fragment as arguments, and
		// they must match the intent extras.
		Bundle pageArgs = info.getSupportFragmentManager().getFragments().get(0).getArguments();
		assertEquals("TO20240418000112", pageArgs.getString("id"));
		assertEquals("to.id", pageArgs.getString("allid"));
		assertEquals(sent.getStringExtra("cookie"), pageArgs.getString("cookie"));
	}

	@Test
	public void d5CustomerOrdersFilterByState() {
		PullToRefreshListView list = customerList(openCustomers("zhangsan", "123456"));
		until(() -> count(list) == 10);
		row(list, 4).findViewById(R.id.channel_list_dingdan).performClick();
		ChannelOrderActivity orders = next(ChannelOrderActivity.class);
		PullToRefreshListView orderList = (PullToRefreshListView) orders.findViewById(R.id.order_channel_lv);
		until(() -> count(orderList) == 3);
		// Choosing the first state in the filter leaves exactly one of the three orders.
		searchOrders(orders, 0, "");
		until(() -> count(orderList) == 1);
		assertEquals("TO20240402000107", text(row(orderList, 0), R.id.order_id));
		// 再只按编号查：不带上一次的状态
		searchOrders(orders, -1, "0418");
		until(() -> count(orderList) == 1 && text(row(orderList, 0), R.id.order_id).equals("TO20240418000112"));
	}

	/** D5 的订单上拉取下一页；连不上服务器时上拉不重复旧行，查询后不留旧行 */
	@Test
	public void d5CustomerOrdersPullUpAndANetworkFailure() {
		PullToRefreshListView list = customerList(openCustomers("zhangsan", "123456"));
		until(() -> count(list) == 10);
		View row = row(list, 4);
		row.findViewById(R.id.channel_list_dingdan).performClick();
		PullToRefreshListView paged = (PullToRefreshListView) next(ChannelOrderActivity.class).findViewById(R.id.order_channel_lv);
		until(() -> count(paged) == 3);
		// All three orders fit on the first page, so pulling up leaves the count at three.
		pullUpAndWait(paged);
		assertEquals(3, count(paged));

		// Opens the order list again from the same customer row to get a fresh screen for the
		// failure case.
		row.findViewById(R.id.channel_list_dingdan).performClick();
		ChannelOrderActivity orders = next(ChannelOrderActivity.class);
		PullToRefreshListView orderList = (PullToRefreshListView) orders.findViewById(R.id.order_channel_lv);
		until(() -> count(orderList) == 3);
		server.stop();
		pullUpAndWait(orderList);
		assertEquals(3, count(orderList));
		// Clears the refreshing state left over from the failed pull before the search is sent.
		orderList.setRefreshing(false);
		searchOrders(orders, 0, "");
		until(() -> !orderList.isRefreshing());
		// With the server down, the search must empty the list and not leave the old rows behind
		// the new adapter data.
		assertShowsItsData(orderList.getRefreshableView());
		assertEquals(0, count(orderList));
	}

	/** 经筛选页查 D5 的订单：选状态弹窗的第 state 行（-1 不选），填编号 id */
	private static void searchOrders(ChannelOrderActivity orders, int state, String id) {
		click(orders, R.id.all_ivss);
		// Peeked before next() takes the form, so that receiveResult can be matched to this exact
		// request.
		Intent search = shadowOf(app()).peekNextStartedActivity();
		Order_SoSh_Activity form = next(Order_SoSh_Activity.class);
		form.onWindowFocusChanged(true);
		// A state of -1 skips the state popup and sends only the id.
		if (state >= 0) {
			click(form, R.id.order_sosh_parent);
			ListView states = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
			// Builds the popup row through the adapter and clicks its item_ll, because the popup's
			// list has no laid-out children to click.
			states.getAdapter().getView(state, null, new FrameLayout(app())).findViewById(R.id.item_ll).performClick();
			ShadowLooper.idleMainLooper();
		}
		type(form, R.id.order_sosh_id, id);
		click(form, R.id.order_sosh_btn);
		// Robolectric does not return results by itself, so the form's result code and intent are
		// handed back to the order list here.
		shadowOf(orders).receiveResult(search, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
	}

	@Test
	public void d6SalesPromotionByIntent() {
		login("zhangsan", "123456");
		Intent intent = new Intent(app(), SalesPromotionActivity.class)
				.putExtra("index", (String) PreferenceUtil.readValue(app(), "JSESSIONID", ""));
		SalesPromotionActivity promotion = launch(SalesPromotionActivity.class, intent);
		// The promotion list starts with no adapter when opened by intent.
		assertNull(((ListView) promotion.findViewById(R.id.sales_listview)).getAdapter());
		// The promotion screen hosts the same add-customer tab, so a known phone leads to
		// authorization here as well.
		addCustomer(promotion, "15093347718");
		CustomerAuthorizationActivity auth = awaitNext(CustomerAuthorizationActivity.class);
		assertEquals("郭春燕", text(auth, R.id.authorization_name));
	}

	/** 电话格式不对先被拦下；第一步的每种回复各去该去的地方 */
	@Test
	public void stepOneRepliesLeadWhereTheFragmentSendsThem() {
		CustomerActivity customers = openCustomers("zhangsan", "123456");
		// Malformed phones: ten digits, a leading 2, and a leading space; each is rejected before
		// any request is sent.
		for (String bad : new String[] { "1395310882", "23953108821", " 13953108821" }) {
			addCustomer(customers, bad);
			awaitTitle("输入电话错误！");
			dialog().dismiss();
		}
		// An already certified customer, a phone outside the sales range and an unknown phone each
		// get a different outcome from the first step.
		addCustomer(customers, "13953108821");
		awaitTitle("已经认证！");
		dialog().dismiss();
		addCustomer(customers, "13589213406");
		awaitTitle("不在销售范围！");
		dialog().dismiss();
		addCustomer(customers, "13700000001");
		// An unknown phone opens the new-customer form, passes it the phone extra and closes the
		// list.
		assertEquals("13700000001", awaitNext(NoCustomerActivity.class).getIntent().getStringExtra("phone"));
		assertTrue(customers.isFinishing());

		// 没有“客户管理”功能的用户
		CustomerActivity other = openCustomers("lisi", "abc888");
		// This account lacks customer management, so opening the list shows a no-permission
		// dialog, and adding shows a different title.
		awaitDialog("对不起，您没有权限！").dismiss();
		addCustomer(other, "13969102283");
		awaitTitle("您的权限不够！");
	}

	// ---------- 帮助 ----------

	private static CustomerActivity openCustomers(String account, String password) {
		// Logs in and taps the main screen's customer button; next() returns the CustomerActivity
		// that was started.
		click(login(account, password), R.id.main_customer_btn);
		return next(CustomerActivity.class);
	}

	private static PullToRefreshListView customerList(Activity activity) {
		// The list view is found by the same id on every screen that hosts a customer list.
		return (PullToRefreshListView) activity.findViewById(R.id.customer_lv);
	}

	/** 第二页：新增客户 */
	private static void addCustomer(FragmentActivity activity, String phone) {
		((RadioGroup) activity.findViewById(R.id.all_tab_RadioGroup)).check(R.id.radio_AddCustomer);
		// Idling lets the tab change move the ViewPager before the test checks that page 1 is
		// showing.
		ShadowLooper.idleMainLooper();
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.customer_vp)).getCurrentItem());
		// The phone is typed into the add tab's field and submitted with the OK button.
		type(activity, R.id.add_name_et, phone);
		click(activity, R.id.add_ok_btn);
	}

	private static void assertRow(PullToRefreshListView list, int i, String phone, String name, String region) {
		// Compares phone, name and full region text of row i.
		View row = row(list, i);
		assertEquals(phone, text(row, R.id.customer_list_phone));
		assertEquals(name, text(row, R.id.customer_list_name));
		assertEquals(region, text(row, R.id.customer_list_address));
	}

	private static void pick(Activity activity, int gridId, String name) {
		// One tap is the normal case; the four-argument form allows repeated taps.
		pick(activity, gridId, name, 1);
	}

	/** 等地区格子里出现 name，再连点它 taps 下 */
	private static void pick(Activity activity, int gridId, String name, int taps) {
		AdapterView<?> grid = (AdapterView<?>) activity.findViewById(gridId);
		// Held in a one-cell array because the lambda below cannot assign a local variable.
		int[] at = { -1 };
		until(() -> {
			ListAdapter adapter = (ListAdapter) grid.getAdapter();
			// The adapter is null until the grid's first list arrives, so the loop doesn't run and
			// the wait keeps polling.
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				if (name.equals(((NoCustomer) adapter.getItem(i)).getAddress())) {
					at[0] = i;
					return true;
				}
			}
			return false;
		});
		for (int i = 0; i < taps; i++) {
			// All taps are fired at the same position before any idling, so extra taps queue up
			// behind the first tap's request.
			grid.performItemClick(null, at[0], at[0]);
		}
		// Idles once after every tap, which runs the queued tap handlers.
		ShadowLooper.idleMainLooper();
	}

	private static void awaitTitle(String title) {
		// dialog() can be null, or can be the dismissed one, between steps, so the wait checks
		// that it is showing and that its title contains the text.
		until(() -> dialog() != null && dialog().isShowing()
				&& String.valueOf(shadowOf(dialog()).getTitle()).contains(title));
	}
}
