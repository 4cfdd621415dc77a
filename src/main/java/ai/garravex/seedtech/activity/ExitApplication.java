/*
 * Acts as a process-wide holder, reached through getInstance(), that keeps a weak list of open
 * activities so finishAll() can close them together. It also holds static maps that carry
 * commodity entries, contract entries and grouped customers between screens. Because the maps are
 * static and the getters return the fields themselves, every caller reads and changes the same
 * data. Customers are stored as group name to a map of customer id to NoCustomer, and addCustomer
 * is the entry point that detects a duplicate id within a group.
 */
package ai.garravex.seedtech.activity;

import ai.garravex.seedtech.bean.CommodityAdd;
import ai.garravex.seedtech.bean.ContractAdd;
import ai.garravex.seedtech.bean.NoCustomer;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExitApplication extends Application {

	/**
	 * Set lazily by the first getInstance() call through the private constructor.
	 */
	private static ExitApplication instance;

	// 用于存放商品信息的map
	private static Map<String, CommodityAdd> commodities = new HashMap<String, CommodityAdd>();

	// 用于存放合同Bean的map
	private static Map<String, ContractAdd> contracts = new HashMap<String, ContractAdd>();

	// 保存组和成员考虑到键值的唯一性
	private static Map<String, Map<String, NoCustomer>> customerGroups = new HashMap<String, Map<String, NoCustomer>>();
	/**
	 * Scratch reference reused by addCustomer whenever it creates a group map; after a call it
	 * points at the group created most recently.
	 */
	private static Map<String, NoCustomer> newGroup;

	// 暂时保存的组数据
	private static Map<String, Map<String, NoCustomer>> pendingGroups = new HashMap<String, Map<String, NoCustomer>>();
	private static Map<String, NoCustomer> pendingCustomers = new HashMap<String, NoCustomer>();

	/**
	 * Reset at the start of every addCustomer call and set only when the requested group name is
	 * already a key.
	 */
	private boolean groupExists = false;
	// 弱引用：已结束的Activity不被这里留住
	public List<WeakReference<Activity>> activities = new LinkedList<WeakReference<Activity>>();

	private static String[] cachedArgs;

	private ExitApplication() {
	}

	public static void setCachedArgs(String[] args) {
		cachedArgs = args;
	}

	public static String[] getCachedArgs() {
		return cachedArgs;
	}

	/**
	 * The first call constructs the instance and every later call returns that same object.
	 */
	public static ExitApplication getInstance() {
		if (null == instance) {
			instance = new ExitApplication();
		}

		return instance;
	}

	// 添加Activity到容器中
	public void registerActivity(Activity activity) {
		activities.add(new WeakReference<Activity>(activity));
	}

	// 遍历所有Activity并finish，然后清空容器
	public void finishAll() {
		// References whose activity has been collected return null from get() and are skipped;
		// clear() then drops every entry, so activities must register again.
		for (WeakReference<Activity> ref : activities) {
			Activity activity = ref.get();
			if (activity != null) {
				activity.finish();
			}
		}
		activities.clear();
	}

	/**
	 * The count string is the key, so putting again with the same count replaces the earlier
	 * commodity rather than adding a second one.
	 */
	public void putCommodity(CommodityAdd commodity, String count) {
		commodities.put(count, commodity);
	}

	public void removeCommodity(String count) {
		commodities.remove(count);
	}

	public Map<String, CommodityAdd> getCommodities() {
		return commodities;
	}

	public void clearCommodities() {
		commodities.clear();
	}

	/**
	 * Keyed by count like commodities, so a repeated count overwrites the earlier contract.
	 */
	public void putContract(ContractAdd contract, String count) {
		contracts.put(count, contract);
	}

	public void removeContract(String count) {
		contracts.remove(count);
	}

	public Map<String, ContractAdd> getContracts() {
		return contracts;
	}

	public void clearContracts() {
		contracts.clear();
	}

	// 向组和成员中添加成员，成员已存在时返回true
	public boolean addCustomer(String groupName, String customerId,
			NoCustomer customer) {
		groupExists = false;
		
		Set<String> existingNames = customerGroups.keySet();

		// An empty registry takes the short path: a fresh group holding only this customer is
		// stored, false is returned, and no duplicate check is needed.
		if (customerGroups.size() == 0) {
			newGroup = new HashMap<String, NoCustomer>();
			newGroup.put(customerId, customer);
			customerGroups.put(groupName, newGroup);
			return false;
		} else {
			
			// Only the group whose name matches has its ids compared; a match returns true before
			// anything is written, so adding id "7" to group "A" when "A" already holds "7" leaves
			// the maps unchanged.
			for (String existingName : existingNames) {
				Map<String, NoCustomer> group = customerGroups
						.get(existingName);
				
				if (groupName.equals(existingName)) {
					groupExists = true;
					
					Set<String> customerIds = group.keySet();
					for (String existingId : customerIds) {
						if (customerId.equals(existingId)) {
							
							return true;
						}
					}
				}
			}

			// A new name gets its own map; otherwise the customer goes into the existing group's
			// map in place, and the later put just stores that same map again.
			if (!groupExists) {
				newGroup = new HashMap<String, NoCustomer>();
				newGroup.put(customerId, customer);
				customerGroups.put(groupName, newGroup);
			} else {
				Map<String, NoCustomer> existingGroup = customerGroups.get(groupName);
				existingGroup.put(customerId, customer);
				customerGroups.put(groupName, existingGroup);
			}

			// Pending groups are copied in, replacing any group of the same name, and
			// pendingCustomers is emptied; neither step runs on the empty-registry path.
			Set<String> groupNames = pendingGroups.keySet();
			for (String name : groupNames) {
				customerGroups.put(name, pendingGroups.get(name));
			}
			pendingCustomers.clear();
		}

		return false;
	}

	// 从组和成员中删除一个成员
	public void removeCustomer(String groupName, String customerId) {

		// The break right after group.remove(id) ends the loop over that key set, so the set is
		// not iterated again after being changed.
		Set<String> groupNames = customerGroups.keySet();
		for (String name : groupNames) {
			if (groupName.equals(name)) {
				Map<String, NoCustomer> group = customerGroups.get(name);
				Set<String> ids = group.keySet();
				for (String id : ids) {
					if (customerId.equals(id)) {
						group.remove(id);
						break;
					}
				}
			}
		}

		// An explicit Iterator is used so that whole group entries can be dropped during the walk
		// through nameIterator.remove().
		Iterator<String> nameIterator = customerGroups.keySet().iterator();
		while (nameIterator.hasNext()) {

			String name = nameIterator.next();
			Map<String, NoCustomer> group = customerGroups.get(name);
			String groupText = group.toString();
			String emptyText = "{}";
			
			if (groupText == emptyText) {
				
				nameIterator.remove();
			}
		}

	}

	public Map<String, Map<String, NoCustomer>> getCustomerGroups() {
		return customerGroups;
	}
}
