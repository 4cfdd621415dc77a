/*
 * Static helpers for Robolectric tests that drive the app through its real screens. They start a
 * local SeedServer and point the app's "server" setting at it, pump the main looper until a
 * condition holds, and follow the intent the app last started. They also fill in fields, click
 * views, and read list rows. Requests run on the app's own threads, so most helpers wait through
 * until(), which idles the main looper in a loop with a 15-second limit. Started intents form a
 * queue: next and opening each consume one, so screens must be taken in the order the app started
 * them.
 */
package ai.garravex.seedtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import ai.garravex.seedtech.bean.NoCustomer;
import ai.garravex.seedtech.util.PreferenceUtil;
import backend.SeedServer;

/** 测试共用：起服务器、等回复、按应用的跳转打开下一屏、登录 */
public final class Jobs {

	private Jobs() {
	}

	/** 在本机空闲端口起服务器，并把应用的 "server" 设置指向它 */
	public static SeedServer server() throws Exception {
		SeedServer server = new SeedServer(0);
		// The setting is written before any screen launches, so a test must call this before
		// opening the screen that sends requests.
		PreferenceUtil.writeValue(app(), "server", server.address());
		return server;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** 处理主线程消息 ms 毫秒：等一个不该改变界面的回复 */
	public static void idleFor(long ms) {
		// This reuses until with a time condition, so messages keep being processed for the whole
		// span. For example, idleFor(20000) ends in the timeout failure at 15 seconds.
		long end = System.currentTimeMillis() + ms;
		until(() -> System.currentTimeMillis() >= end);
	}

	/** 处理主线程消息，直到条件成立（请求在应用自己的线程上跑） */
	public static void until(BooleanSupplier condition) {
		// The condition is checked after each idle pass, so one that is already true returns after
		// a single pass.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// The short sleep gives the app's worker threads time to post their results back
				// to the main looper.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt is rethrown unchecked, so the test fails instead of looping on.
				throw new IllegalStateException(e);
			}
		}
		// fail throws AssertionError, so a timeout never returns normally.
		fail("timed out");
	}

	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		// setup() runs create, start, resume and visible, so the returned activity already has its
		// views.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** 应用最近一次 startActivity 的界面，按它的 Intent 打开 */
	public static <T extends Activity> T next(Class<T> expected) {
		return opening(expected).get();
	}

	/** 同 next，交回界面的 controller：测试可以让用户离开这一屏（pause、stop、destroy） */
	public static <T extends Activity> ActivityController<T> opening(Class<T> expected) {
		// getNextStartedActivity removes the intent from the queue, so a second call finds the
		// following screen or null.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		// Class names are compared so that an unexpected screen fails with both names in the
		// message.
		if (!expected.getName().equals(intent.getComponent().getClassName())) {
			fail("started " + intent.getComponent().getClassName() + ", expected " + expected.getName());
		}
		// The screen is built from the app's own intent, so the extras it passed reach the new
		// activity.
		return Robolectric.buildActivity(expected, intent).setup();
	}

	/** 等到应用打开下一屏 */
	public static <T extends Activity> T awaitNext(Class<T> expected) {
		// peek leaves the intent queued, so next can still take it.
		until(() -> shadowOf(app()).peekNextStartedActivity() != null);
		return next(expected);
	}

	/**
	 * Returns the latest dialog shown, or null when there has been none. The dialog may already be
	 * dismissed.
	 */
	public static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** 等到出现一个显示着的、内容含 text 的提示框 */
	public static AlertDialog awaitDialog(String text) {
		// String.valueOf turns a null message into "null" instead of throwing, so polling
		// continues.
		until(() -> dialog() != null && dialog().isShowing()
				&& String.valueOf(shadowOf(dialog()).getMessage()).contains(text));
		return dialog();
	}

	/**
	 * The id must exist on the current screen; otherwise the cast yields null and setText throws.
	 */
	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** 像键盘那样输入：文字经过输入框的过滤（inputType） */
	public static void keyIn(Activity activity, int id, String text) {
		EditText field = (EditText) activity.findViewById(id);
		// Clearing first makes the result exactly text, rather than text added to whatever the
		// field already held.
		field.setText("");
		field.getText().append(text);
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// A missing id fails here with an assertion instead of a NullPointerException.
		assertNotNull(view);
		view.performClick();
		// One idle pass runs what the click posted to the main thread. Work on other threads still
		// needs until.
		ShadowLooper.idleMainLooper();
	}

	/** 从登录页登录，返回主菜单 */
	public static Activity login(String account, String password) {
		// If login leads anywhere other than MainActivity, next fails with both class names.
		Activity login = launch(ai.garravex.seedtech.activity.LoginActivity.class, new Intent());
		type(login, R.id.name_et, account);
		type(login, R.id.pass_et, password);
		click(login, R.id.name_btn);
		return awaitNext(ai.garravex.seedtech.activity.MainActivity.class);
	}

	/** 列表的数据行（PullToRefreshListView 的表头、表尾不算） */
	public static ListAdapter rows(PullToRefreshListView list) {
		ListAdapter adapter = list.getRefreshableView().getAdapter();
		// PullToRefreshListView wraps the adapter once headers or footers exist, and unwrapping
		// leaves only the data rows.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	public static int count(PullToRefreshListView list) {
		// A list with no adapter yet counts as zero rows.
		return rows(list) == null ? 0 : rows(list).getCount();
	}

	public static View row(PullToRefreshListView list, int i) {
		// A fresh row is built with no recycled view, so it reflects the current data even if the
		// list has not redrawn.
		return rows(list).getView(i, null, list.getRefreshableView());
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** 上拉松手：列表交给它的刷新监听（这个版本只在真实触摸松手时取下一页） */
	@SuppressWarnings("unchecked")
	public static void pullUp(PullToRefreshListView list) {
		try {
			// Reflection reaches the listener field directly, which skips the touch handling
			// otherwise needed to trigger it.
			Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
			f.setAccessible(true);
			((PullToRefreshBase.OnRefreshListener<ListView>) f.get(list)).onRefresh(list);
		} catch (ReflectiveOperationException e) {
			// A renamed field or refused access becomes an AssertionError, so the test stops at
			// once.
			throw new AssertionError(e);
		}
	}

	/** 列表按它的数据显示行数；数据变了却没通知它时，它仍显示旧行（点旧行就越界） */
	public static void assertShowsItsData(ListView list) {
		// Example: an adapter holding 12 items while the list still reports 10 fails here. It
		// passes once the adapter has notified the list.
		assertEquals(list.getAdapter().getCount(), list.getCount());
	}

	/** 列表在刷新状态下上拉松手，等这一页的回复处理完（列表结束刷新） */
	public static void pullUpAndWait(PullToRefreshListView list) {
		// Entering the refreshing state first gives until something to wait out: it returns once
		// the app ends the refresh.
		list.setRefreshing(false);
		pullUp(list);
		until(() -> !list.isRefreshing());
	}

	/** PullToRefreshListView 里的 ListView 上拉松手 */
	public static void pullUp(ListView list) {
		// The grandparent is taken to be the pull-to-refresh wrapper. Any other nesting fails the
		// cast.
		pullUp((PullToRefreshListView) list.getParent().getParent());
	}

	/** PullToRefreshListView 里的 ListView 的数据行（去掉表头、表尾） */
	public static Adapter rows(ListView list) {
		// This expects a header-wrapped adapter. A plain one fails the cast, and no adapter at all
		// gives null.
		return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** 等地区选项（AddressOptionAdapter）里有名称为 name 的一项，点它 */
	public static void pick(Supplier<Adapter> options, String name) {
		// Waits for the option to load, then builds a fresh row for it and clicks its item_ll
		// view. The idle pass afterwards runs what the click posted.
		until(() -> at(options.get(), name) >= 0);
		// A throwaway FrameLayout serves as the parent that the row is inflated against.
		options.get().getView(at(options.get(), name), null, new FrameLayout(app())).findViewById(R.id.item_ll).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** 地区选项里名称为 name 的一项的位置，没有为 -1 */
	public static int at(Adapter options, String name) {
		// A null adapter ends the loop at once and yields -1, so pick can poll before the list
		// exists.
		for (int i = 0; options != null && i < options.getCount(); i++) {
			// Items must be NoCustomer and are matched on exact address. A null address throws
			// here.
			if (((NoCustomer) options.getItem(i)).getAddress().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	public static Supplier<Adapter> grid(Activity activity, int id) {
		// Returns a supplier rather than the adapter, so each poll reads whatever adapter the grid
		// holds at that moment.
		return () -> ((GridView) activity.findViewById(id)).getAdapter();
	}

	/** 商品页（CommodityActivity）翻到第 i 页，等这一页的商品网格排好，返回它 */
	public static GridView productPage(Activity catalogue, int i) {
		ViewPager pager = catalogue.findViewById(R.id.commodity_vp);
		// Each wait covers one asynchronous step: the pager gets its adapter, then the page gets
		// its view, then the grid lays out its cells.
		until(() -> pager.getAdapter() != null);
		pager.setCurrentItem(i);
		Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
		until(() -> page.getView() != null);
		GridView grid = page.getView().findViewById(R.id.commodity_gridv);
		// The wait ends only when every product is laid out as a child of the grid.
		until(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getCount());
		return grid;
	}
}
