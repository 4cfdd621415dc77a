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

	private static ExitApplication instance;

	// 用于存放商品信息的map
	private static Map<String, CommodityAdd> commodities = new HashMap<String, CommodityAdd>();

	// 用于存放合同Bean的map
	private static Map<String, ContractAdd> contracts = new HashMap<String, ContractAdd>();

	// 保存组和成员考虑到键值的唯一性
	private static Map<String, Map<String, NoCustomer>> customerGroups = new HashMap<String, Map<String, NoCustomer>>();
	private static Map<String, NoCustomer> groupTemp_shanchu;

	// 暂时保存的组数据
	private static Map<String, Map<String, NoCustomer>> pendingGroups = new HashMap<String, Map<String, NoCustomer>>();
	private static Map<String, NoCustomer> pendingCustomers = new HashMap<String, NoCustomer>();

	private boolean groupnamereadyExists = false;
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
		for (WeakReference<Activity> ref : activities) {
			Activity activity = ref.get();
			if (activity != null) {
				activity.finish();
			}
		}
		activities.clear();
	}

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
	public boolean addCustomer(String groupName, String id1,
			NoCustomer customer) {
		groupnamereadyExists = false;
		
		Set<String> groupsNumber = customerGroups.keySet();

		if (customerGroups.size() == 0) {
			groupTemp_shanchu = new HashMap<String, NoCustomer>();
			groupTemp_shanchu.put(id1, customer);
			customerGroups.put(groupName, groupTemp_shanchu);
			return false;
		} else {
			
			for (String groupName_xunhuan : groupsNumber) {
				Map<String, NoCustomer> group = customerGroups
						.get(groupName_xunhuan);
				
				if (groupName.equals(groupName_xunhuan)) {
					groupnamereadyExists = true;
					
					Set<String> customerId = group.keySet();
					for (String id_xunhuan : customerId) {
						if (id1.equals(id_xunhuan)) {
							
							return true;
						}
					}
				}
			}

			if (!groupnamereadyExists) {
				groupTemp_shanchu = new HashMap<String, NoCustomer>();
				groupTemp_shanchu.put(id1, customer);
				customerGroups.put(groupName, groupTemp_shanchu);
			} else {
				Map<String, NoCustomer> group1 = customerGroups.get(groupName);
				group1.put(id1, customer);
				customerGroups.put(groupName, group1);
			}

			Set<String> groupNames = pendingGroups.keySet();
			for (String name : groupNames) {
				customerGroups.put(name, pendingGroups.get(name));
			}
			pendingCustomers.clear();
		}

		return false;
	}

	// 从组和成员中删除一个成员
	public void removeCustomer(String groupName, String id1) {

		Set<String> groupNames = customerGroups.keySet();
		for (String name : groupNames) {
			if (groupName.equals(name)) {
				Map<String, NoCustomer> group = customerGroups.get(name);
				Set<String> ids = group.keySet();
				for (String id : ids) {
					if (id1.equals(id)) {
						group.remove(id);
						break;
					}
				}
			}
		}

		Iterator<String> it_name = customerGroups.keySet().iterator();
		while (it_name.hasNext()) {

			String name3 = it_name.next();
			Map<String, NoCustomer> groupD = customerGroups.get(name3);
			String groupD1 = groupD.toString();
			String groupD2 = "{}";
			
			if (groupD1 == groupD2) {
				
				it_name.remove();
			}
		}

	}

	public Map<String, Map<String, NoCustomer>> getCustomerGroups() {
		return customerGroups;
	}
}
