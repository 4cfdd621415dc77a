package backend;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 客户：公司已授权的客户列表、按电话查客户与授权、新增并授权客户、客户详情、客户的直采订单。
 * 种子数据见 customers.json：customers（authorized 为本公司已授权）、companySalesAreas（公司销售
 * 区域，地区 id）；客户的订单是 OrderRoutes 的直采订单（buyer 为客户 id）。见 SeedServer
 */
final class CustomerRoutes {

	/** 客户列表每页条数 */
	static final int PAGE = 10;

	static void install(SeedServer s) throws Exception {
		s.data.putAll(SeedServer.load("/customers.json"));
		// 第一步查到客户后发给应用的 tempStr，第二步授权时核对：账号 → tempStr
		Map<String, String> temps = new HashMap<String, String>();

		s.route("/client/companyclientlist.html", req -> {
			if (!authorized(s, req)) {
				return "403";
			}
			String region = req.p("companyClientUtilModel.regionId");
			String account = req.p("companyClientUtilModel.account");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			synchronized (s.data) {
				for (Object o : s.data.getJSONArray("customers")) {
					JSONObject c = (JSONObject) o;
					if (c.getBooleanValue("authorized") && c.getString("account").contains(account)
							&& (region.isEmpty() || under(s, c.getString("regionId"), region))) {
						JSONObject row = new JSONObject(true);
						row.put("id", c.getString("id"));
						row.put("clientName", c.getString("clientName"));
						row.put("account", c.getString("account"));
						row.put("regionId", c.getString("regionId"));
						row.put("regionName", c.getString("regionName"));
						row.put("isDm", "1");
						row.put("authTime", c.getString("authTime"));
						rows.add(row);
					}
				}
			}
			// 最近授权的在前
			rows.sort((a, b) -> b.getString("authTime").compareTo(a.getString("authTime")));
			JSONObject reply = new JSONObject(true);
			reply.put("list", SeedServer.page(rows, req, PAGE));
			return reply;
		});

		// 新增客户第一步：按电话查客户
		s.route("/client/companyclientauthstep1.html", req -> {
			if (!authorized(s, req)) {
				return "noauthority";
			}
			String account = req.p("companyClientUtilModel.account");
			if (account.isEmpty()) {
				return "error";
			}
			JSONObject c = customer(s, "account", account);
			if (c == null) {
				return "noclient";
			}
			if (c.getBooleanValue("authorized")) {
				return "isdm";
			}
			if (!inSalesArea(s, c.getString("regionId"))) {
				return "noarea";
			}
			String temp = UUID.randomUUID().toString().replace("-", "");
			synchronized (temps) {
				temps.put(account, temp);
			}
			JSONObject reply = new JSONObject(true);
			reply.put("id", c.getString("id"));
			reply.put("name", c.getString("clientName"));
			reply.put("account", account);
			reply.put("idNumber", c.getString("idNumber"));
			reply.put("address", c.getString("regionName"));
			reply.put("tempStr", temp);
			return reply;
		});

		// 第二步：确认授权
		s.route("/client/companyclientauth.html", req -> {
			if (!authorized(s, req)) {
				return "noauthority";
			}
			String account = req.p("companyClientUtilModel.account");
			synchronized (temps) {
				if (account.isEmpty() || !req.p("tempStr").equals(temps.get(account))) {
					return "error";
				}
				temps.remove(account);
			}
			synchronized (s.data) {
				JSONObject c = customer(s, "account", account);
				if (c == null || c.getBooleanValue("authorized")) {
					return "error";
				}
				c.put("authorized", true);
				c.put("authTime", now());
			}
			return "success";
		});

		// 服务器不认识的客户：新增并授权
		s.route("/client/companyclientaddandauth.html", req -> {
			if (!authorized(s, req)) {
				return "noauthority";
			}
			String account = req.p("client.account");
			String region = req.p("client.region");
			if (!account.matches("1\\d{10}") || req.p("client.name").isEmpty()
					|| req.p("client.idNumber").isEmpty() || regionName(s, region) == null) {
				return "error";
			}
			try {
				Double.parseDouble(req.p("client.plantArea"));
			} catch (NumberFormatException e) {
				return "error";
			}
			if (!inSalesArea(s, region)) {
				return "noarea";
			}
			synchronized (s.data) {
				if (customer(s, "account", account) != null) {
					return "error";
				}
				JSONArray all = s.data.getJSONArray("customers");
				int id = 0;
				for (Object o : all) {
					id = Math.max(id, Integer.parseInt(((JSONObject) o).getString("id")));
				}
				JSONObject c = new JSONObject(true);
				c.put("id", String.valueOf(id + 1));
				c.put("account", account);
				c.put("clientName", req.p("client.name"));
				c.put("regionId", region);
				c.put("regionName", regionName(s, region));
				c.put("idNumber", req.p("client.idNumber"));
				c.put("plantArea", req.p("client.plantArea"));
				c.put("authorized", true);
				c.put("authTime", now());
				all.add(c);
			}
			return "success";
		});

		// 客户详情：货款与首末次消费时间由该客户的订单算出
		s.route("/client/companyclientshow.html", req -> {
			JSONObject c = customer(s, "id", req.p("companyClientUtilModel.id"));
			if (c == null) {
				return "error";
			}
			double amount = 0;
			String first = "", last = "";
			for (JSONObject o : orders(s, c.getString("id"))) {
				amount += o.getDoubleValue("amount");
				String t = o.getString("addedTime");
				first = first.isEmpty() || t.compareTo(first) < 0 ? t : first;
				last = t.compareTo(last) > 0 ? t : last;
			}
			JSONObject data = new JSONObject(true);
			data.put("id", c.getString("id"));
			data.put("clientName", c.getString("clientName"));
			data.put("account", c.getString("account"));
			data.put("address", c.getString("regionName"));
			data.put("plantArea", c.getString("plantArea"));
			data.put("amount", String.format("%.2f", amount));
			data.put("buyFirstTimeStr", first);
			data.put("buyLastTimeStr", last);
			JSONObject reply = new JSONObject(true);
			reply.put("data", data);
			return reply;
		});

		// 某客户的直采订单，新的在前；按编号（含）、状态查询
		s.route("/order/tolistByClientId.html", req -> {
			String id = req.p("to.id").trim();
			String status = req.p("to.status");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject o : orders(s, req.p("to.buyer"))) {
				if (o.getString("id").contains(id) && (status.isEmpty() || status.equals(o.getString("status")))) {
					rows.add(OrderRoutes.row(s, o));
				}
			}
			rows.sort((a, b) -> b.getString("addedTime").compareTo(a.getString("addedTime")));
			JSONObject reply = new JSONObject(true);
			reply.put("data", SeedServer.page(rows, req, PAGE));
			return reply;
		});
	}

	/** 当前用户有“客户管理”功能 */
	static boolean authorized(SeedServer s, SeedServer.Req req) {
		JSONObject user = s.user(req.account);
		if (user != null) {
			for (Object f : user.getJSONArray("funcs")) {
				if ("客户管理".equals(((JSONObject) f).getString("name"))) {
					return true;
				}
			}
		}
		return false;
	}

	static JSONObject customer(SeedServer s, String key, String value) {
		synchronized (s.data) {
			for (Object o : s.data.getJSONArray("customers")) {
				if (value.equals(((JSONObject) o).getString(key))) {
					return (JSONObject) o;
				}
			}
		}
		return null;
	}

	static List<JSONObject> orders(SeedServer s, String buyer) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		synchronized (s.data) {
			for (Object o : s.data.getJSONArray("directOrders")) {
				if (buyer.equals(((JSONObject) o).getString("buyer"))) {
					out.add((JSONObject) o);
				}
			}
		}
		return out;
	}

	static JSONObject region(SeedServer s, String id) {
		for (Object o : s.data.getJSONArray("regions")) {
			if (((JSONObject) o).getString("id").equals(id)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** 地区 id 等于 ancestor 或在它之下 */
	static boolean under(SeedServer s, String id, String ancestor) {
		for (JSONObject r = region(s, id); r != null; r = region(s, r.getString("parentId"))) {
			if (r.getString("id").equals(ancestor)) {
				return true;
			}
		}
		return false;
	}

	static boolean inSalesArea(SeedServer s, String region) {
		for (Object a : s.data.getJSONArray("companySalesAreas")) {
			if (under(s, region, (String) a)) {
				return true;
			}
		}
		return false;
	}

	/** 从省到该级的全名，如 山东省济南市历下区…；不认识的 id 为 null */
	static String regionName(SeedServer s, String id) {
		String name = null;
		for (JSONObject r = region(s, id); r != null; r = region(s, r.getString("parentId"))) {
			name = r.getString("name") + (name == null ? "" : name);
		}
		return name;
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}
}
