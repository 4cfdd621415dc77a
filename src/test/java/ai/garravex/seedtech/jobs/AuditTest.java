/*
 * Drives the order-audit screens end to end under Robolectric against a SeedServer: each screen is
 * launched by Intent with a cookie from a fresh login, list rows are read from the two
 * OrderAuditFragment pages, and picker screens hand their results back through answer. The request
 * field holds the Intent of the last picker launch, and it must be captured with
 * peekNextStartedActivity before next moves to that screen. Then answer can deliver the picker's
 * result as the reply to that exact request. Some tests stop the server part way through to check
 * that a failed page load leaves the list as it was.
 */
package ai.garravex.seedtech.jobs;

import static ai.garravex.seedtech.Jobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.activity.*;
import ai.garravex.seedtech.fragment.OrderAuditFragment;
import ai.garravex.seedtech.util.PreferenceUtil;
import backend.SeedServer;

/** H1–H4：直采与渠道订单审核、审核详情与改价、待区域审核列表。这些界面都按 Intent 打开 */
@RunWith(RobolectricTestRunner.class)
public class AuditTest {

	private SeedServer server;
	/** 最近一次点开选择界面时 caller 发出的 Intent */
	private Intent request;

	@Before
	public void setUp() throws Exception {
		server = server();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void h1DirectAuditPagesSearchAndOpensTheDetail() {
		// 直采订单保存后 AddOrderTjActivity 只带 cookie 打开这里
		Order_Audit_Straight_Activity audit = launch(Order_Audit_Straight_Activity.class,
				new Intent().putExtra("cookie", cookie()));
		// The business page loads ten rows first; one pull-up adds the single remaining row,
		// giving eleven.
		PullToRefreshListView business = list(audit, false);
		until(() -> count(business) == 10);
		View first = row(business, 0);
		assertEquals("TO20240506000121", text(first, R.id.order_audit_adapter_tv1));
		assertEquals("王建国", text(first, R.id.order_audit_adapter_tv8));
		assertEquals("13953108821", text(first, R.id.order_audit_adapter_tv4));
		assertEquals("待业务审核", text(first, R.id.order_audit_adapter_tv6));
		pullUp(business);
		until(() -> count(business) == 11);
		PullToRefreshListView region = list(audit, true);
		until(() -> count(region) == 10);
		// The regional page has its own first order, shown with the regional-pending status.
		assertEquals("TO20240508000125", text(row(region, 0), R.id.order_audit_adapter_tv1));
		assertEquals("待区域审核", text(row(region, 0), R.id.order_audit_adapter_tv6));

		// 按客户查待业务审核的订单
		click(audit, R.id.all_ivss);
		Order_Audit_Sosh_Activity search = next(Order_Audit_Sosh_Activity.class);
		click(search, R.id.sosh_et2);
		// Peeked, not consumed, so next can still open the customer picker while the same Intent
		// is kept for answer.
		request = shadowOf(app()).peekNextStartedActivity();
		Order_Custimer_Sosh_Activity customers = next(Order_Custimer_Sosh_Activity.class);
		customers.onWindowFocusChanged(true);
		click(customers, R.id.soho_order_cusrimer_btn);
		ListView found = (ListView) customers.findViewById(R.id.soho_order_cusrimer_lv);
		// The adapter stays null until the query reply arrives, so the wait checks for it before
		// counting fourteen customers.
		until(() -> found.getAdapter() != null && found.getAdapter().getCount() == 14);
		found.performItemClick(null, 0, 0);
		// The chosen customer goes back to the search form as its result, which fills sosh_et2
		// with phone and name.
		answer(search, customers);
		assertEquals("13953108821 王建国", text(search, R.id.sosh_et2));
		click(search, R.id.customer_sosh2_iv);
		// Searching opens a new Order_Audit_Straight_Activity whose business page holds only this
		// customer's two orders.
		PullToRefreshListView mine = list(next(Order_Audit_Straight_Activity.class), false);
		until(() -> count(mine) == 2);
		assertEquals("TO20240313000085", text(row(mine, 1), R.id.order_audit_adapter_tv1));

		// The click position runs one ahead of the row index given to row: row 1 is clicked at
		// position 2, and h2 and h4 use the same offset.
		mine.getRefreshableView().performItemClick(row(mine, 1), 2, 2);
		AllAuditActivity detail = next(AllAuditActivity.class);
		until(() -> text(detail, R.id.all_audit_id).equals("TO20240313000085"));
		assertEquals("1375.00 元", text(detail, R.id.goods_pay));

		// 网络断了：上拉拿到“网络问题”，列表仍是原来的两行
		server.stop();
		// With the server stopped, this page load fails.
		pullUpAndWait(mine);
		// The failed load neither adds nor drops rows, so the count stays at two.
		assertEquals(2, count(mine));
	}

	@Test
	public void h2ChannelAuditPagesSearchAndOpensTheDetail() {
		Order_Audit_Canal_Activity audit = launch(Order_Audit_Canal_Activity.class,
				new Intent().putExtra("cookie", cookie()));
		PullToRefreshListView business = list(audit, false);
		until(() -> count(business) == 10);
		View first = row(business, 0);
		assertEquals("CO20240520037", text(first, R.id.order_audit_adapter_tv1));
		assertEquals("济南鲁丰种业有限公司", text(first, R.id.order_audit_adapter_tv8));
		pullUp(business);
		until(() -> count(business) == 11);
		assertEquals("CO20240301001", text(row(business, 10), R.id.order_audit_adapter_tv1));

		// 按订单号查（只能输数字）
		click(audit, R.id.all_ivss);
		Order_Audit_Sosh_Activity search = next(Order_Audit_Sosh_Activity.class);
		// An order-number fragment that matches three channel orders.
		type(search, R.id.sosh_et1, "20240519");
		click(search, R.id.customer_sosh2_iv);
		PullToRefreshListView found = list(next(Order_Audit_Canal_Activity.class), false);
		until(() -> count(found) == 3);
		assertEquals("CO20240519035", text(row(found, 0), R.id.order_audit_adapter_tv1));
		assertEquals("文化东路农家乐种子店", text(row(found, 0), R.id.order_audit_adapter_tv8));

		found.getRefreshableView().performItemClick(row(found, 0), 1, 1);
		AllAuditActivity detail = next(AllAuditActivity.class);
		until(() -> text(detail, R.id.all_audit_name).equals("文化东路农家乐种子店"));
		assertEquals("CO20240519035", text(detail, R.id.all_audit_id));
		assertEquals("7625.00 元", text(detail, R.id.goods_pay));
	}

	@Test
	public void h2ChannelRegionalPageListsAndPages() {
		PullToRefreshListView region = list(launch(Order_Audit_Canal_Activity.class,
				new Intent().putExtra("cookie", cookie())), true);
		until(() -> count(region) == 10);
		pullUp(region);
		until(() -> count(region) == 11);
		assertEquals("CO20240402006", text(row(region, 10), R.id.order_audit_adapter_tv1));
	}

	@Test
	public void h3DetailShowsSubtotalsAndTheEditedPrice() {
		AllAuditActivity detail = launch(AllAuditActivity.class,
				new Intent().putExtra("cookie", cookie()).putExtra("id", "TO20240506000121"));
		until(() -> text(detail, R.id.all_audit_id).equals("TO20240506000121"));
		assertEquals("王建国", text(detail, R.id.all_audit_name));
		assertEquals("否", text(detail, R.id.all_audit_order));
		assertEquals("线下支付", text(detail, R.id.all_audit_pay));
		assertEquals("山东省济南市历下区解放路街道文化东路社区 文化东路社区6号楼2单元", text(detail, R.id.all_audit_address));
		assertEquals("2700.00 元", text(detail, R.id.goods_pay));
		ListView items = (ListView) detail.findViewById(R.id.all_audit_item_lv);
		View first = items.getAdapter().getView(0, null, items);
		assertEquals("济麦22 25kg/袋", text(first, R.id.channdel_item_name));
		assertEquals("20袋", text(first, R.id.channdel_item_piece));
		assertEquals("￥ 90.00", text(first, R.id.channdel_item_money));
		assertEquals("1800.00 元", text(first, R.id.channdel_item_xiaoji));

		items.performItemClick(first, 0, 0);
		// Captured before next opens the price screen, so answer can return the edited price to
		// the detail as the result of this request.
		request = shadowOf(app()).peekNextStartedActivity();
		Channel_Modify3_Activity price = next(Channel_Modify3_Activity.class);
		// The price screen starts with the item's current unit price.
		assertEquals("90.00", text(price, R.id.channel_modify3_money));
		// 0.00 不大于 0，只有小数点不是价格：都不交回
		keyIn(price, R.id.channel_modify3_money, "0.00");
		click(price, R.id.channel_modify3_ok);
		assertEquals("商品价格必须大于0", String.valueOf(shadowOf(dialog()).getMessage()));
		keyIn(price, R.id.channel_modify3_money, ".");
		click(price, R.id.channel_modify3_ok);
		assertEquals("请正确输入商品价格", String.valueOf(shadowOf(dialog()).getMessage()));
		assertFalse(price.isFinishing());
		// A valid price; after OK, answer hands the screen's result back to the detail.
		type(price, R.id.channel_modify3_money, "85.5");
		click(price, R.id.channel_modify3_ok);
		answer(detail, price);
		items.measure(0, 0);
		items.layout(0, 0, 480, 800);
		// A fresh row view is built from the adapter, so the check reads the data as it stands
		// after the result.
		View edited = items.getAdapter().getView(0, null, items);
		assertEquals("￥ 85.50", text(edited, R.id.channdel_item_money));
		// Worked numbers: 20 bags at 85.50 make 1710.00 in place of 1800.00, so the order total
		// drops by 90.00, from 2700.00 to 2610.00, while the second item keeps its 90.00 price.
		assertEquals("1710.00 元", text(edited, R.id.channdel_item_xiaoji));
		assertEquals("2610.00 元", text(detail, R.id.goods_pay));
		assertEquals("￥ 90.00", text(items.getAdapter().getView(1, null, items), R.id.channdel_item_money));
	}

	@Test
	public void h4RegionalListOpensTheOrderDetail() {
		// 审核详情的确定键打开待区域审核列表
		AllAuditActivity detail = launch(AllAuditActivity.class, new Intent().putExtra("cookie", cookie())
				.putExtra("audit", "region").putExtra("id", "TO20240508000125"));
		until(() -> text(detail, R.id.all_audit_id).equals("TO20240508000125"));
		click(detail, R.id.all_audit_okbtn);
		// This list is found by its view id on the activity instead of through list(...).
		Activity regional = next(Order_Audit_Straight1_Activity.class);
		PullToRefreshListView list = (PullToRefreshListView) regional.findViewById(R.id.order_audit_fragment_lv);
		until(() -> count(list) == 10);
		assertEquals("TO20240508000125", text(row(list, 0), R.id.order_audit_adapter_tv1));
		assertEquals("李秀英", text(row(list, 0), R.id.order_audit_adapter_tv8));
		assertEquals("待区域审核", text(row(list, 0), R.id.order_audit_adapter_tv6));
		pullUp(list);
		until(() -> count(list) == 11);

		// Row 10 is the one row from the second page; position 11 keeps the one-ahead offset.
		list.getRefreshableView().performItemClick(row(list, 10), 11, 11);
		OrderInfo1Activity info = next(OrderInfo1Activity.class);
		until(() -> text(info, R.id.order1_num_text).equals("TO20240311000059"));
		assertEquals("王建国", text(info, R.id.order1_name_text));

		// 连不上服务器时上拉：不把上一页再接一遍
		server.stop();
		pullUpAndWait(list);
		// Still eleven rows: the failed load doesn't append the previous page a second time.
		assertEquals(11, count(list));
	}

	// ---------- 帮助 ----------

	private static String cookie() {
		// Logging in stores the session id in preferences, and the cookie is built from that
		// stored value; with nothing stored it would read "JSESSIONID=" with nothing after it.
		login("zhangsan", "123456");
		return "JSESSIONID=" + PreferenceUtil.readValue(app(), "JSESSIONID", "");
	}

	/** 审核页上业务审核（region 为 false）或区域审核那一页的列表 */
	private static PullToRefreshListView list(FragmentActivity activity, boolean region) {
		// Pending main-thread work runs first so the page fragments are attached and have views
		// before the search.
		ShadowLooper.idleMainLooper();
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			// A fragment is the regional page exactly when its "audit" argument is "region"; every
			// OrderAuditFragment here needs an arguments bundle, since a null bundle would throw.
			if (f instanceof OrderAuditFragment && region == "region".equals(f.getArguments().getString("audit"))) {
				return (PullToRefreshListView) f.getView().findViewById(R.id.order_audit_fragment_lv);
			}
		}
		// If neither page is found, the test fails at once instead of getting a null list.
		throw new AssertionError("no list");
	}

	/** 把 picked 的结果交回发起 request 的 caller */
	private void answer(Activity caller, Activity picked) {
		// Relies on request having been set in the same test just before picked was opened, so the
		// result goes to the request that started picked.
		shadowOf(caller).receiveResult(request, shadowOf(picked).getResultCode(), shadowOf(picked).getResultIntent());
		// Lets the caller run the work it posted while handling the result before the test reads
		// its views.
		ShadowLooper.idleMainLooper();
	}
}
