/*
 * Exercises the channel contract screens under Robolectric against a SeedServer: the record list,
 * the filter, the dealer and company pickers, uncommitted contracts and the new-contract form.
 * setUp logs in so that each test has a stored session. Multi-screen flows follow one pattern:
 * click an opener, peek the Intent it started, drive the started activity, then hand its result
 * code and result Intent back to the caller with back(), because results between these activities
 * are delivered by hand here. Lists filled from server replies are awaited before their rows are
 * read. Several tests stop the server midway to check that paging or searching neither repeats
 * rows nor leaves a loading dialog open. Saved contracts are read straight from the server's
 * "contracts" data.
 */
package ai.garravex.seedtech.jobs;

import static ai.garravex.seedtech.Jobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.function.Consumer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.activity.AuthorityZoneActivity;
import ai.garravex.seedtech.activity.ChannelActivity;
import ai.garravex.seedtech.activity.Channel_Add_Activity;
import ai.garravex.seedtech.activity.Channel_Modify_Activity;
import ai.garravex.seedtech.activity.CommodityActivity;
import ai.garravex.seedtech.activity.ContractDetails1Activity;
import ai.garravex.seedtech.activity.Contract_sosh_Activity;
import ai.garravex.seedtech.activity.NoChannelActivity;
import ai.garravex.seedtech.activity.PurchaesActivity;
import ai.garravex.seedtech.activity.Soho_List_Activity;
import ai.garravex.seedtech.activity.Soho_channfrag2;
import ai.garravex.seedtech.activity.UncommittedContractActivity;
import ai.garravex.seedtech.bean.ContractAdd;
import ai.garravex.seedtech.bean.Contract_Soho_List;
import ai.garravex.seedtech.bean.ContractList;
import ai.garravex.seedtech.bean.Sccredit;
import ai.garravex.seedtech.fragment.PurchaseRecordFragment;
import ai.garravex.seedtech.util.PreferenceUtil;
import backend.SeedServer;

/** F1–F5：授权记录、筛选、选渠道商、未提交的授权、新增授权 */
@RunWith(RobolectricTestRunner.class)
public class ContractTest {

	/**
	 * Obtained in setUp and stopped in tearDown; stopping it early is how the failure tests cut
	 * the network.
	 */
	private SeedServer server;
	/**
	 * Main screen left by the login in setUp; records() starts every menu navigation from it, so a
	 * test can go there more than once.
	 */
	private Activity main;

	@Before
	public void setUp() throws Exception {
		server = server();
		main = login("zhangsan", "123456");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** 主菜单 → 渠道管理 → 第二页（授权记录） */
	private ChannelActivity records() {
		click(main, R.id.main_channel_btn);
		ChannelActivity activity = next(ChannelActivity.class);
		// The record list sits on the second page of the channel screen, reached through this
		// radio button.
		click(activity, R.id.radio_channel_AddCustomer);
		return activity;
	}

	private static ListView recordList(ChannelActivity activity) {
		// Idling lets the page switch from the radio click take effect, so the record fragment and
		// its view exist before the search.
		ShadowLooper.idleMainLooper();
		// The fragment is found by type among all attached fragments, because the channel screen
		// holds more than one page.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof PurchaseRecordFragment) {
				// The pull-to-refresh widget wraps the real ListView; getRefreshableView returns
				// that inner list, which carries the adapter that rows() reads.
				return ((PullToRefreshListView) f.getView().findViewById(R.id.customer_lv)).getRefreshableView();
			}
		}
		// Reached only when no record fragment is attached, for example when the radio click did
		// not switch pages.
		throw new AssertionError("no record list");
	}

	private static String cookie() {
		// The same id that login stored, prefixed as a cookie; the "" default applies only when
		// nothing was stored.
		return "JSESSIONID=" + PreferenceUtil.readValue(app(), "JSESSIONID", "");
	}

	private static void await(ListView list, int n) {
		// rows() may be null until the adapter is set, so it is checked before getCount; n is the
		// total over all pages loaded so far.
		until(() -> rows(list) != null && rows(list).getCount() == n);
	}

	/** 列表里编号为 id 的合同的位置 */
	private static int indexOf(ListView list, String id) {
		// Scans from the top with no bound, so id must be among the loaded rows.
		int i = 0;
		while (!id.equals(((Sccredit) rows(list).getItem(i)).getId())) {
			i++;
		}
		return i;
	}

	/** 授权详情页收到的网页 */
	private static String page(PurchaesActivity detail) {
		WebView web = detail.findViewById(R.id.web_view);
		// The detail activity shows its page through loadDataWithBaseURL once the server replies,
		// so the wait is for that call to have happened.
		until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** 查询页的结果列表，等到有 n 行 */
	private static ListView results(Contract_sosh_Activity picker, int n) {
		ListView list = picker.findViewById(R.id.contract_soho_lv);
		// The adapter is filled per search, so both its presence and the expected row count are
		// awaited.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
		return list;
	}

	/** 把 from 的结果交回打开它的 caller（request 是打开时的 Intent） */
	private static void back(Activity caller, Intent request, Activity from) {
		// receiveResult matches request against the Intents that caller started, so it must be the
		// same Intent that was peeked when the picker opened; the code and data come from what
		// from recorded as its result.
		shadowOf(caller).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/** 点日期框，在日期对话框里选定日期 */
	private static void date(Activity activity, int field, int year, int month, int day) {
		click(activity, field);
		AlertDialog picker = dialog();
		((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(year, month - 1, day);
		// The picker was set to month - 1 because DatePicker months start at 0 (July gives 6); the
		// positive button then writes the date into the clicked field.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private JSONObject contract(int index) {
		// The f5 tests read index 0 as the contract their form has just saved.
		return server.data().getJSONArray("contracts").getJSONObject(index);
	}

	@Test
	public void f1RecordsPageWithThumbnailsAndARowShowsItsDetail() throws Exception {
		ListView list = recordList(records());
		// The first page holds ten rows; later pages arrive only on pull-up.
		await(list, 10);
		View row = rows(list).getView(0, null, list);
		assertEquals("郑州中原丰收种业有限公司", text(row, R.id.cchannel_List_service));
		assertEquals("2024-06-18 09:00:00", text(row, R.id.cchannel_List_time));
		assertEquals("未提交", text(row, R.id.cchannel_List_state));
		// 五件商品，五个商品图
		LinearLayout slots = row.findViewById(R.id.chanel_lay);
		// Each of the five product slots loads its thumbnail asynchronously, so every drawable is
		// awaited.
		for (int i = 0; i < 5; i++) {
			ImageView image = slots.getChildAt(i).findViewById(R.id.cchannel_List_Image1);
			until(() -> image.getDrawable() != null);
		}
		assertEquals("已审核", text(rows(list).getView(2, null, list), R.id.cchannel_List_state));
		// Two pull-ups add 10 rows and then the last 4, giving 24 in all and ending with
		// HT20231125001.
		pullUp(list);
		await(list, 20);
		pullUp(list);
		await(list, 24);
		assertEquals("HT20231125001", ((Sccredit) rows(list).getItem(23)).getId());
		// 一件商品的合同复用第一行的视图：只显示它自己的一个商品图
		rows(list).getView(indexOf(list, "HT20240207007"), row, list);
		assertNull(((ImageView) slots.getChildAt(1).findViewById(R.id.cchannel_List_Image1)).getDrawable());

		// List positions run one ahead of adapter indexes (f2 checks position 12 against
		// getItem(11)), so this opens the twelfth loaded contract.
		list.performItemClick(null, 12, 12);
		PurchaesActivity detail = next(PurchaesActivity.class);
		String html = page(detail);
		assertTrue(html.contains("HT20240330013"));
		assertTrue(html.contains("济南丰登农资有限公司"));
		assertTrue(html.contains("浚单20"));
		assertTrue(html.contains("2024-03-28"));
		// 网页以授权详情的地址为底载入，会话给的就是这个地址
		String address = server.address() + "/channel/contractshow.html";
		assertEquals(address, shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().baseUrl);
		assertEquals(cookie(), CookieManager.getInstance().getCookie(address));

		// 网络断了：上拉拿到“网络问题”，列表仍是原来的 24 行
		server.stop();
		// Two parents up from the inner ListView is the PullToRefreshListView that owns it; the
		// failed pull-up must leave the 24 loaded rows without adding the last page again.
		pullUpAndWait((PullToRefreshListView) list.getParent().getParent());
		assertEquals(24, rows(list).getCount());
	}

	@Test
	public void f2FilterByStateAndName() throws Exception {
		// all_ivss opens the filter screen; the snaisnot_first_channel1 and snaisnot_first_channel
		// buttons select the states checked below as "3" and "2".
		click(records(), R.id.all_ivss);
		Soho_channfrag2 filter = next(Soho_channfrag2.class);
		click(filter, R.id.snaisnot_first_channel1);
		type(filter, R.id.no_channel_name, "济南");
		// With a name typed, the search opens a separate result screen; without one it returns to
		// the channel screen's second page.
		click(filter, R.id.sno_channel_btn);
		Soho_List_Activity found = next(Soho_List_Activity.class);
		ListView list = ((PullToRefreshListView) found.findViewById(R.id.socustomer_lv)).getRefreshableView();
		// Ten rows, then two more after one pull-up, each with status "3" and a name starting with
		// "济南".
		await(list, 10);
		pullUp(list);
		await(list, 12);
		for (int i = 0; i < 12; i++) {
			Sccredit c = (Sccredit) rows(list).getItem(i);
			assertEquals("3", c.getStatus());
			assertTrue(c.getName().startsWith("济南"));
		}
		assertEquals("已审核", text(rows(list).getView(0, null, list), R.id.cchannel_List3_state));
		// 金额栏同授权记录页；第一行 HT20240603022 的第二件商品是 303
		View first = rows(list).getView(0, null, list);
		assertEquals("已审核", text(first, R.id.cchannel_List3_money));
		// The second image view's tag holds the thumbnail URL of the row's second product.
		assertEquals("http://img.shop.example/item/303.png.110x110.png", first.findViewById(R.id.cchannel_List3_Image2).getTag());
		// 滚动时一件商品的 HT20240207007 复用第一行的视图：只显示它自己的商品图
		ImageView second = first.findViewById(R.id.cchannel_List3_Image2);
		// The drawable is awaited first, so the null check after reuse shows that it was cleared,
		// not that it had never loaded.
		until(() -> second.getDrawable() != null);
		rows(list).getView(indexOf(list, "HT20240207007"), first, list);
		assertNull(second.getDrawable());
		// The last loaded item is index 11, reached at list position 12 because positions run one
		// ahead of adapter indexes.
		String last = ((Sccredit) rows(list).getItem(11)).getId();
		list.performItemClick(null, 12, 12);
		assertTrue(page(next(PurchaesActivity.class)).contains(last));

		// 不填名称：渠道管理第二页按状态筛选
		click(records(), R.id.all_ivss);
		filter = next(Soho_channfrag2.class);
		click(filter, R.id.snaisnot_first_channel);
		click(filter, R.id.sno_channel_btn);
		// This path goes back to ChannelActivity rather than to a result screen, so the record
		// fragment is looked up there.
		ListView pending = recordList(next(ChannelActivity.class));
		await(pending, 4);
		for (int i = 0; i < 4; i++) {
			assertEquals("2", ((Sccredit) rows(pending).getItem(i)).getStatus());
		}

		// 连不上服务器时上拉：不把上一页再接一遍
		server.stop();
		// 12 rows stay after the failed pull-up, so the previous page is not appended again.
		pullUpAndWait((PullToRefreshListView) found.findViewById(R.id.socustomer_lv));
		assertEquals(12, rows(list).getCount());
	}

	/** 选渠道商（新增渠道订单）：标点被挡下时列表跟着清空，条件全空时加载框关掉，连不上服务器时不崩 */
	@Test
	public void f3DealerPickerRejectsAndFailsWithoutHanging() {
		Contract_sosh_Activity picker = launch(Contract_sosh_Activity.class,
				new Intent().putExtra("cookie", cookie()).putExtra("order", "canal"));
		// Called by hand so that whatever the picker does on gaining focus has run; the first
		// unfiltered list of 13 is awaited after it.
		picker.onWindowFocusChanged(true);
		ListView found = results(picker, 13);
		// "%" is refused as punctuation, and the result list is emptied too rather than keeping
		// the 13 earlier rows.
		type(picker, R.id.soho_contract_name, "青%岛");
		click(picker, R.id.soho_contract_btn);
		assertShowsItsData(found);
		assertEquals(0, found.getAdapter().getCount());
		// The refused name was not kept, so this search has no conditions: a toast asks for one
		// and no loading dialog stays showing.
		click(picker, R.id.soho_contract_btn);
		assertEquals("请输入查询条件。。。", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// With the server down, the next search must end with its loading dialog closed and the
		// list still empty.
		server.stop();
		type(picker, R.id.soho_contract_name, "青岛");
		click(picker, R.id.soho_contract_btn);
		// The latest dialog is the loading one shown by this click; awaiting its close shows that
		// the failure path dismisses it.
		Dialog loading = ShadowDialog.getLatestDialog();
		until(() -> !loading.isShowing());
		assertEquals(0, found.getAdapter().getCount());
	}

	@Test
	public void f3CompanyPickerReturnsThePickedRow() {
		// 选渠道商（新增授权页）：地区 + 名称
		Channel_Add_Activity add = launch(Channel_Add_Activity.class, new Intent().putExtra("cookie", cookie()));
		click(add, R.id.add_contract_name);
		// Peeked rather than taken, so next() can still open the picker and back() keeps the
		// request Intent.
		Intent request = shadowOf(app()).peekNextStartedActivity();
		Contract_sosh_Activity picker = next(Contract_sosh_Activity.class);
		picker.onWindowFocusChanged(true);
		click(picker, R.id.soho_contract_text);
		// Province and then city are picked from the same grid, which lists cities once the
		// province is chosen.
		pick(grid(picker, R.id.nocustomerc), "河南省");
		click(picker, R.id.soho_contract_text1);
		pick(grid(picker, R.id.nocustomerc), "郑州市");
		type(picker, R.id.soho_contract_name, "绿源");
		click(picker, R.id.soho_contract_btn);
		ListView found = results(picker, 1);
		// Result rows are numbered from 1 in their item text.
		assertEquals("1. 郑州绿源农业发展有限公司", text(found.getAdapter().getView(0, null, found), R.id.contract_soho_item_tv));
		found.performItemClick(null, 0, 0);
		Intent picked = shadowOf(picker).getResultIntent();
		// The result extras carry the dealer id, its region code and the province name; the form
		// then shows the dealer's name.
		assertEquals("5", picked.getStringExtra("nameid"));
		assertEquals("4101", picked.getStringExtra("region"));
		assertEquals("河南省", picked.getStringExtra("regionName"));
		back(add, request, picker);
		assertEquals("郑州绿源农业发展有限公司", text(add.getWindow().getDecorView(), R.id.add_contract_name));

		// 选上级渠道（新渠道商表单）：先列出全部一级渠道，再按地区和名称查
		NoChannelActivity form = launch(NoChannelActivity.class, new Intent().putExtra("cookie", cookie())
				.putExtra("id", "0").putExtra("name", "青岛新苗种子店").putExtra("channelLv", "1"));
		form.onWindowFocusChanged(true);
		click(form, R.id.higher_channel);
		request = shadowOf(app()).peekNextStartedActivity();
		picker = next(Contract_sosh_Activity.class);
		picker.onWindowFocusChanged(true);
		results(picker, 13);
		click(picker, R.id.soho_contract_text);
		pick(grid(picker, R.id.nocustomerc), "山东省");
		click(picker, R.id.soho_contract_text1);
		pick(grid(picker, R.id.nocustomerc), "青岛市");
		type(picker, R.id.soho_contract_name, "田园");
		click(picker, R.id.soho_contract_btn);
		found = results(picker, 1);
		found.performItemClick(null, 0, 0);
		back(form, request, picker);
		assertEquals("青岛田园种苗有限公司", text(form.getWindow().getDecorView(), R.id.higher_channel_text));
		// The picked channel's id goes into its own text field next to the name, and its province
		// into edit_text.
		assertEquals("8", text(form.getWindow().getDecorView(), R.id.higher_channel_id));
		assertEquals("山东省", text(form.getWindow().getDecorView(), R.id.edit_text));
	}

	/** 查询过后再点城市：网格列出本省的城市，结果列表里仍只有渠道商；换个城市再查 */
	@Test
	public void f3CityCanBeChangedAfterASearch() {
		Contract_sosh_Activity picker = launch(Contract_sosh_Activity.class,
				new Intent().putExtra("cookie", cookie()).putExtra("order", "canal"));
		picker.onWindowFocusChanged(true);
		results(picker, 13);
		click(picker, R.id.soho_contract_text);
		pick(grid(picker, R.id.nocustomerc), "山东省");
		click(picker, R.id.soho_contract_text1);
		pick(grid(picker, R.id.nocustomerc), "济南市");
		click(picker, R.id.soho_contract_btn);
		// Province plus city, with no name, gives five dealers, each with a region starting with
		// "3701".
		ListView found = results(picker, 5);
		click(picker, R.id.soho_contract_text1);
		// Reopening the city field lists the chosen province's cities; the wait ends once "青岛市" is
		// present, with "济南市" first.
		until(() -> at(grid(picker, R.id.nocustomerc).get(), "青岛市") >= 0);
		assertEquals(0, at(grid(picker, R.id.nocustomerc).get(), "济南市"));
		// Reopening the grid must leave the results alone: the five dealers are still listed.
		assertEquals(5, found.getAdapter().getCount());
		for (int i = 0; i < 5; i++) {
			assertTrue(((Contract_Soho_List) found.getAdapter().getItem(i)).getRegion().startsWith("3701"));
		}
		pick(grid(picker, R.id.nocustomerc), "青岛市");
		click(picker, R.id.soho_contract_btn);
		// The new city gives three dealers, and the same adapter now holds them.
		results(picker, 3);
		assertTrue(((Contract_Soho_List) found.getAdapter().getItem(0)).getRegion().startsWith("3702"));
	}

	@Test
	public void f4UncommittedContractsSearchByBuyerAndDetail() {
		UncommittedContractActivity screen = launch(UncommittedContractActivity.class,
				new Intent().putExtra("cookie", cookie()));
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.contract_lv)).getRefreshableView();
		// Six uncommitted contracts are on the first page; row 0 shows the number, buyer name and
		// start date.
		await(list, 6);
		View row = rows(list).getView(0, null, list);
		assertEquals("HT20240618024", text(row, R.id.number_contract));
		assertEquals("郑州中原丰收种业有限公司", text(row, R.id.name_contract));
		assertEquals("2024-06-23", text(row, R.id.start_contract));

		// Filters by buyer through the dealer picker; the buyer matching "中原丰收" has two contracts.
		channel(screen, R.id.all_ivss, "中原丰收");
		await(list, 2);
		assertEquals("HT20240216008", ((ContractList) rows(list).getItem(1)).getId());

		// Position 2 is adapter item 1, HT20240216008, one ahead as in the record lists.
		list.performItemClick(null, 2, 2);
		ContractDetails1Activity detail = next(ContractDetails1Activity.class);
		View view = detail.getWindow().getDecorView();
		// Detail fields fill after a reply, so the buyer name is awaited before the phone, amount
		// and dates are read.
		until(() -> text(view, R.id.contract_name).equals("郑州中原丰收种业有限公司"));
		assertEquals("13903710002", text(view, R.id.contract_phone));
		assertEquals("30432.00", text(view, R.id.contract_money));
		assertEquals("2024-02-21", text(view, R.id.contract_first));
		assertEquals("2025-02-20", text(view, R.id.contract_last));
	}

	/** F4 连不上服务器：上拉不重复旧行，查询结果回来时列表跟着清空；第一页没取到时也能查 */
	@Test
	public void f4UncommittedContractsSurviveANetworkFailure() {
		UncommittedContractActivity screen = launch(UncommittedContractActivity.class,
				new Intent().putExtra("cookie", cookie()));
		PullToRefreshListView list = screen.findViewById(R.id.contract_lv);
		// Six rows first, before the server is stopped.
		until(() -> count(list) == 6);
		server.stop();
		// The failed pull-up must keep exactly the six rows.
		pullUpAndWait(list);
		assertEquals(6, count(list));
		click(screen, R.id.all_ivss);
		// getNextStartedActivity takes the picker Intent off the queue, and a result with buyer id
		// "1" is fed straight back without running the picker.
		shadowOf(screen).receiveResult(shadowOf(app()).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("nameid", "1"));
		// With the server down the buyer search fails, yet the list is emptied instead of keeping
		// the six old rows.
		assertShowsItsData(list.getRefreshableView());
		assertEquals(0, count(list));

		// A second screen is searched before its first page has loaded; the test passes if idling
		// the looper throws nothing.
		UncommittedContractActivity early = launch(UncommittedContractActivity.class,
				new Intent().putExtra("cookie", cookie()));
		click(early, R.id.all_ivss);
		shadowOf(early).receiveResult(shadowOf(app()).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("nameid", "1"));
		ShadowLooper.idleMainLooper();
	}

	/** 添加商品：打开商品页（UI=contract），在上面选商品（pick），确定后回到新增授权页 */
	private static void items(Channel_Add_Activity add, Consumer<CommodityActivity> pick) {
		click(add, R.id.add_contract_btn1);
		// Peeked before next(), so back() can match the catalogue's result to this request.
		Intent request = shadowOf(app()).peekNextStartedActivity();
		CommodityActivity catalogue = next(CommodityActivity.class);
		LinearLayout tabs = catalogue.findViewById(R.id.mRadioGroup_content);
		// Clicking products before the four tabs exist would find no pages, so the tab count is
		// awaited.
		until(() -> tabs.getChildCount() == 4);
		pick.accept(catalogue);
		// OK finishes the catalogue with its result, which back() then delivers to the form's
		// product list.
		click(catalogue, R.id.commodity_ok_btn);
		back(add, request, catalogue);
	}

	/** 点商品网格里名为 name 的一格 */
	private static void tap(GridView grid, String name) {
		// Matches the select_name label among the laid-out cells and clicks the first match; a
		// name with no visible cell fails the test.
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (name.equals(text(grid.getChildAt(i), R.id.select_name))) {
				grid.performItemClick(grid.getChildAt(i), i, i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no " + name);
	}

	/** 点 opener 打开渠道查询，按名称查，点唯一的一行，回到 caller */
	private static void channel(Activity caller, int opener, String name) {
		click(caller, opener);
		Intent request = shadowOf(app()).peekNextStartedActivity();
		Contract_sosh_Activity picker = next(Contract_sosh_Activity.class);
		picker.onWindowFocusChanged(true);
		type(picker, R.id.soho_contract_name, name);
		click(picker, R.id.soho_contract_btn);
		// The name must match exactly one dealer; that row is clicked and its result returned to
		// caller.
		results(picker, 1).performItemClick(null, 0, 0);
		back(caller, request, picker);
	}

	/** 商品修改页选区域：山东省下的青岛市市南区，确定后回到修改页 */
	private static void region(Channel_Modify_Activity modify) {
		click(modify, R.id.channel_modify_okadderss);
		Intent zoneRequest = shadowOf(app()).peekNextStartedActivity();
		AuthorityZoneActivity zone = next(AuthorityZoneActivity.class);
		zone.onWindowFocusChanged(true);
		// The zone screen already shows "山东省" before a city is chosen.
		assertEquals("山东省", text(zone.getWindow().getDecorView(), R.id.authority_site));
		click(zone, R.id.authority_select);
		// The city list lives in a popup window; the supplier returns null until the popup exists,
		// so pick() can wait for it.
		pick(() -> {
			PopupWindow w = shadowOf(app()).getLatestPopupWindow();
			return w == null ? null : ((ListView) w.getContentView().findViewById(R.id.list)).getAdapter();
		}, "青岛市");
		GridView districts = zone.findViewById(R.id.authority_gv);
		// Districts fill after the city is picked, and "市南区" at position 0 is clicked.
		until(() -> at(districts.getAdapter(), "市南区") == 0);
		districts.performItemClick(null, 0, 0);
		click(zone, R.id.authority_btn);
		back(modify, zoneRequest, zone);
	}

	/** 点编号为 id 的商品，在它的修改页上做 step（确定或删除），结果交回新增授权页 */
	private static void modify(Channel_Add_Activity add, String id, Consumer<Channel_Modify_Activity> step) {
		ListView items = add.findViewById(R.id.channel_add_lv);
		// Finds the product row by id with an unbounded scan, so id must be in the form's list.
		int i = 0;
		while (!id.equals(((ContractAdd) items.getAdapter().getItem(i)).getId())) {
			i++;
		}
		// Opening a row starts the modify screen; step chooses OK or delete, and back() applies
		// the outcome to the form.
		items.performItemClick(null, i, i);
		Intent request = shadowOf(app()).peekNextStartedActivity();
		Channel_Modify_Activity modify = next(Channel_Modify_Activity.class);
		step.accept(modify);
		back(add, request, modify);
	}

	@Test
	public void f5NewChannelContractIsSavedAndListed() {
		Channel_Add_Activity add = launch(Channel_Add_Activity.class, new Intent().putExtra("cookie", cookie()));
		// The buyer is set by picking the dealer named "青岛海润".
		channel(add, R.id.add_contract_name, "青岛海润");

		// 不选商品：服务器不收
		items(add, catalogue -> {
		});
		ListView items = add.findViewById(R.id.channel_add_lv);
		assertEquals(0, items.getAdapter().getCount());
		date(add, R.id.inputDate, 2024, 7, 1);
		date(add, R.id.inputDate2, 2025, 6, 30);
		click(add, R.id.channel_add_ok);
		until(() -> "请至少选择添加一件商品".equals(ShadowToast.getTextOfLatestToast()));

		// 在两个分类页上各点一件：玉米页的郑单958，蔬菜页的中椒6号
		items(add, catalogue -> {
			tap(productPage(catalogue, 0), "郑单958");
			tap(productPage(catalogue, 3), "中椒6号");
		});
		// One product from page 0 and one from page 3 give two form rows.
		assertEquals(2, items.getAdapter().getCount());
		// The pepper (id "401") may be row 0 or row 1, so its index is found; the saved items keep
		// the same order, as the reads by pepper and 1 - pepper below rely on.
		int pepper = "401".equals(((ContractAdd) items.getAdapter().getItem(0)).getId()) ? 0 : 1;

		// 中椒6号：计划销量、价格、区域（青岛市市南区）
		items.performItemClick(null, pepper, pepper);
		Intent request = shadowOf(app()).peekNextStartedActivity();
		Channel_Modify_Activity modify = next(Channel_Modify_Activity.class);
		assertEquals("中椒6号", text(modify.getWindow().getDecorView(), R.id.channel_modify_name));
		type(modify, R.id.channel_modify_count, "260");
		// The first price field is found by its tag 0 and starts at the product's price, 12.00.
		EditText price = ((ListView) modify.findViewById(R.id.channel_modify_lv)).findViewWithTag(0);
		assertEquals("12.00", price.getText().toString());
		price.setText("11.50");
		region(modify);
		// One district was chosen, so the region grid holds one entry.
		assertEquals(1, ((GridView) modify.findViewById(R.id.channel_modify_gv)).getAdapter().getCount());
		click(modify, R.id.channel_modify_ok);
		back(add, request, modify);

		click(add, R.id.channel_add_ok);
		// Saving finishes the form once the server accepts, and "操作成功" is the last toast.
		until(() -> add.isFinishing());
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		JSONObject saved = contract(0);
		// Buyer "3" is the dealer picked above, and the dates are stored as yyyy-MM-dd.
		assertEquals("3", saved.getString("buyer"));
		assertEquals("2024-07-01", saved.getString("startDate"));
		assertEquals("2025-06-30", saved.getString("endDate"));
		assertEquals("1", saved.getString("status"));
		assertEquals("张三", saved.getString("addedPerson"));
		JSONArray rows = saved.getJSONArray("items");
		JSONObject first = rows.getJSONObject(pepper);
		assertEquals("401", first.getString("itemId"));
		assertEquals("260", first.getString("qty"));
		assertEquals("11.50", first.getString("price"));
		// The chosen district's region code is saved as a one-element array.
		assertEquals("[\"370202\"]", first.getJSONArray("regions").toJSONString());
		JSONObject second = rows.getJSONObject(1 - pepper);
		assertEquals("101", second.getString("itemId"));
		// The corn product was never opened, so it keeps its defaults: quantity 100 and price
		// 21.00.
		assertEquals("100", second.getString("qty"));
		assertEquals("21.00", second.getString("price"));

		// 授权记录里排第一
		ListView list = recordList(records());
		// Page 1 loads ten rows; the new contract is first and carries the dealer's full name.
		until(() -> rows(list) != null && rows(list).getCount() == 10);
		assertEquals(saved.getString("id"), ((Sccredit) rows(list).getItem(0)).getId());
		assertEquals("青岛海润农资贸易有限公司", ((Sccredit) rows(list).getItem(0)).getName());
	}

	/** 删掉前面的商品后，后面商品选过的区域还跟着它 */
	@Test
	public void f5ItemKeepsItsRegionsWhenAnEarlierItemIsDeleted() {
		Channel_Add_Activity add = launch(Channel_Add_Activity.class, new Intent().putExtra("cookie", cookie()));
		channel(add, R.id.add_contract_name, "青岛海润");
		items(add, catalogue -> {
			tap(productPage(catalogue, 0), "郑单958");
			tap(productPage(catalogue, 3), "中椒6号");
		});
		ListView items = add.findViewById(R.id.channel_add_lv);
		// Id of the second row, the product whose region is set next.
		String later = ((ContractAdd) items.getAdapter().getItem(1)).getId();

		// 第二件：区域青岛市市南区
		items.performItemClick(null, 1, 1);
		Intent request = shadowOf(app()).peekNextStartedActivity();
		Channel_Modify_Activity modify = next(Channel_Modify_Activity.class);
		region(modify);
		click(modify, R.id.channel_modify_ok);
		back(add, request, modify);

		// 删掉第一件
		items.performItemClick(null, 0, 0);
		request = shadowOf(app()).peekNextStartedActivity();
		modify = next(Channel_Modify_Activity.class);
		click(modify, R.id.channel_modify_delete);
		back(add, request, modify);
		assertEquals(1, items.getAdapter().getCount());

		date(add, R.id.inputDate, 2024, 7, 1);
		date(add, R.id.inputDate2, 2025, 6, 30);
		click(add, R.id.channel_add_ok);
		until(() -> add.isFinishing());
		JSONObject saved = contract(0).getJSONArray("items").getJSONObject(0);
		// The saved product is the former second row and still has its region, so regions follow
		// the product, not its row position.
		assertEquals(later, saved.getString("itemId"));
		assertEquals("[\"370202\"]", saved.getJSONArray("regions").toJSONString());
	}

	/** 换渠道后，旧渠道下选的区域不带过去；删一件商品后，另一件改过的价还在；只有小数点的价格不收 */
	@Test
	public void f5EditsStayWithTheirItemAndChannel() {
		Channel_Add_Activity add = launch(Channel_Add_Activity.class, new Intent().putExtra("cookie", cookie()));
		channel(add, R.id.add_contract_name, "青岛海润");
		items(add, catalogue -> tap(productPage(catalogue, 0), "郑单958"));
		// The region is set on corn product 101 while the first dealer is chosen.
		modify(add, "101", m -> {
			region(m);
			click(m, R.id.channel_modify_ok);
		});
		// Picking another dealer; the saved buyer becomes "1".
		channel(add, R.id.add_contract_name, "济南丰登");
		// 郑单958 is picked again although it is already listed, and the saved contract still holds
		// it only once.
		items(add, catalogue -> {
			GridView corn = productPage(catalogue, 0);
			tap(corn, "郑单958");
			tap(corn, "先玉335");
			tap(productPage(catalogue, 3), "中椒6号");
		});
		modify(add, "401", m -> {
			EditText price = ((ListView) m.findViewById(R.id.channel_modify_lv)).findViewWithTag(0);
			// A lone "." is refused with a toast and the screen stays open, so the price can be
			// corrected and confirmed.
			price.setText(".");
			click(m, R.id.channel_modify_ok);
			assertEquals("请输入正确价格", ShadowToast.getTextOfLatestToast());
			price.setText("11.50");
			click(m, R.id.channel_modify_ok);
		});
		// Deleting 102 must leave 401's edited price in place.
		modify(add, "102", m -> click(m, R.id.channel_modify_delete));

		date(add, R.id.inputDate, 2024, 7, 1);
		date(add, R.id.inputDate2, 2025, 6, 30);
		click(add, R.id.channel_add_ok);
		until(() -> add.isFinishing());
		JSONObject saved = contract(0);
		assertEquals("1", saved.getString("buyer"));
		JSONArray rows = saved.getJSONArray("items");
		// 101 and 401 remain after the deletion.
		assertEquals(2, rows.size());
		for (Object o : rows) {
			JSONObject row = (JSONObject) o;
			if ("101".equals(row.getString("itemId"))) {
				// The region picked under the first dealer is dropped once the dealer changes, so
				// 101 is saved with no regions.
				assertEquals("[]", row.getJSONArray("regions").toJSONString());
			} else {
				assertEquals("11.50", row.getString("price"));
			}
		}
	}
}
