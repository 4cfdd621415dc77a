package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 订单：订单列表（未完成、已完成）、订单详情、新增直采与渠道订单、改价，以及下单时选客户、选渠道商。
 *
 * 订单只存在这里（orders.json，装入 s.data）：
 *   directOrders   直采订单（编号 TO+日期+6 位序号），buyer 为客户 id（customers.json）
 *   channelOrders  渠道订单（编号 CO+日期+3 位序号），buyer 为渠道 id（channels.json），
 *                  seller 为卖方："0" 是本公司，否则是买方的上级渠道 id
 *   salesAreas     销售区域：id、name、regionId（省）、salesId、managerId（seed.json 的用户 id）
 * 一张订单的键：
 *   id、buyer、seller（仅渠道）、addedTime、addedPerson（下单人）、isOnline（"1" 线上订单）、
 *   payMode（"1" 线上支付、"2" 线下）、status（状态代码）、saleAreaId、saleId、saleManagerId、
 *   consignee、mob、regionId、address、remark、logisticsName 与 logisticsNo（发货后才有）、
 *   feeAmount（运费）、discount、couponDiscount、prepaid（预付款）、
 *   amount（订单金额 = 商品金额 + 运费 − 优惠）、
 *   items [{skuId（items.json 的 skuId）, units, qty, price}]、
 *   statusList [{status, operator, times}]（历次状态，最后一条即当前状态）
 * 状态为 100、-1、-2、-3（已签收、已取消、业务拒绝、区域拒绝）的算已完成，其余未完成。
 * 新订单的状态为 1（待业务审核）。客户的订单（CustomerRoutes）、渠道的订单（ChannelRoutes）也读这里，
 * 列表行由 row 给出。见 SeedServer
 */
final class OrderRoutes {

	/** 订单列表每页条数 */
	static final int PAGE = 10;

	private static final List<String> DONE = Arrays.asList("100", "-1", "-2", "-3");

	static void install(SeedServer s) throws Exception {
		s.data.putAll(SeedServer.load("/orders.json"));

		// 未完成的直采订单；按编号（含）或状态查询时在全部直采订单里查
		s.route("/order/toundone.html", req -> {
			String id = req.p("to.id").trim();
			String status = req.p("to.status");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			synchronized (s.data) {
				for (JSONObject o : orders(s, "directOrders")) {
					if (id.isEmpty() && status.isEmpty() ? !done(o)
							: o.getString("id").contains(id) && (status.isEmpty() || status.equals(o.getString("status")))) {
						rows.add(row(s, o));
					}
				}
			}
			return list(rows, req);
		});
		s.route("/order/coundone.html", req -> list(s, "channelOrders", false, req));
		s.route("/order/todone.html", req -> list(s, "directOrders", true, req));
		s.route("/order/codone.html", req -> list(s, "channelOrders", true, req));

		// 详情：三页（基本信息、金额与商品、状态）读同一份。可改价的直采订单（待付款、付款中或线上）
		// 三页都走 tospauth，它也是审核页（AllAuditActivity）读的详情；审核的列表在 AuditRoutes
		s.route("/order/toshow.html", req -> show(s, find(s, "directOrders", req.p("to.id"))));
		s.route("/order/tospauth.html", req -> show(s, find(s, "directOrders", req.p("to.id"))));
		s.route("/order/coshow.html", req -> show(s, find(s, "channelOrders", req.p("co.id"))));

		s.route("/order/tosavenew.html", req -> {
			synchronized (s.data) {
				JSONObject c = CustomerRoutes.customer(s, "id", req.p("to.buyer"));
				if (c == null || !c.getBooleanValue("authorized")) {
					return "error";
				}
				return save(s, req, "to", "directOrders", null) ? "直采订单保存成功" : "直采订单保存失败";
			}
		});
		s.route("/order/cosavenew.html", req -> {
			synchronized (s.data) {
				JSONObject c = channel(s, req.p("co.buyer"));
				if (c == null) {
					return "error";
				}
				return save(s, req, "co", "channelOrders", c.getString("parentId")) ? "渠道订单保存成功" : "渠道订单保存失败";
			}
		});

		// 改价：待付款、付款中或线上的直采订单，itemIds 与 itemPrices 一一对应
		s.route("/order/tosaveonline.html", req -> {
			List<String> ids = req.all("itemIds");
			List<String> prices = req.all("itemPrices");
			synchronized (s.data) {
				JSONObject o = find(s, "directOrders", req.p("to.id"));
				if (o == null || ids.isEmpty() || ids.size() != prices.size()) {
					return result("-100", "修改失败，参数有误");
				}
				if (!"20".equals(o.getString("status")) && !"22".equals(o.getString("status"))
						&& !"1".equals(o.getString("isOnline"))) {
					return result("-100", "该订单不能修改价格");
				}
				for (int i = 0; i < ids.size(); i++) {
					JSONObject item = line(o, ids.get(i));
					if (item == null || money(prices.get(i)) <= 0) {
						return result("-100", "修改失败，参数有误");
					}
				}
				for (int i = 0; i < ids.size(); i++) {
					line(o, ids.get(i)).put("price", String.format("%.2f", money(prices.get(i))));
				}
				o.put("amount", String.format("%.2f",
						goods(o) + money(o.getString("feeAmount")) - money(o.getString("discount"))));
			}
			return result("200", "商品价格修改成功");
		});

		// 新增直采订单选客户：按姓名、电话（含）查已授权的客户
		s.route("/client/companyclientselectclientforaddto.html", req -> {
			String name = req.p("client.name").trim();
			String account = req.p("client.account").trim();
			if (name.isEmpty() && account.isEmpty()) {
				return "请传参数";
			}
			return clients(s, name, account);
		});
		// 订单查询选客户：同上，都不填则全部
		s.route("/client/companyclientselectclient.html",
				req -> clients(s, req.p("client.name").trim(), req.p("client.account").trim()));
		// 新增渠道订单选渠道商：一级渠道，按名称（含）、地区筛选
		s.route("/order/coselectCompanyforadd.html", req -> {
			String name = req.p("co.buyerName").trim();
			String region = req.p("co.region").trim();
			JSONArray out = new JSONArray();
			synchronized (s.data) {
				for (Object x : s.data.getJSONArray("channels")) {
					JSONObject c = (JSONObject) x;
					if ("0".equals(c.getString("parentId")) && c.getString("name").contains(name)
							&& c.getString("regionId").startsWith(region)) {
						JSONObject area = area(s, c.getString("regionId"));
						JSONObject row = new JSONObject(true);
						row.put("id", c.getString("id"));
						row.put("name", c.getString("name"));
						row.put("address", c.getString("address"));
						row.put("contact", c.getString("contact"));
						row.put("mob", c.getString("mob"));
						row.put("region", c.getString("regionId"));
						row.put("regionName", c.getString("regionName"));
						row.put("salesAreaId", area == null ? "" : area.getString("id"));
						row.put("salesId", area == null ? "" : area.getString("salesId"));
						row.put("managerId", area == null ? "" : area.getString("managerId"));
						row.put("remark", "");
						out.add(row);
					}
				}
			}
			return out;
		});
		AuditRoutes.install(s);
	}

	// ---------- 列表 ----------

	/** 已授权的客户，姓名、电话含所给文字；带销售区域 */
	private static JSONArray clients(SeedServer s, String name, String account) {
		JSONArray out = new JSONArray();
		synchronized (s.data) {
			for (Object x : s.data.getJSONArray("customers")) {
				JSONObject c = (JSONObject) x;
				if (c.getBooleanValue("authorized") && c.getString("clientName").contains(name)
						&& c.getString("account").contains(account)) {
					JSONObject area = area(s, c.getString("regionId"));
					JSONObject row = new JSONObject(true);
					row.put("id", c.getString("id"));
					row.put("clientName", c.getString("clientName"));
					row.put("account", c.getString("account"));
					row.put("address", "");
					row.put("regionId", c.getString("regionId"));
					row.put("regionName", c.getString("regionName"));
					row.put("salesAreaId", area == null ? "" : area.getString("id"));
					row.put("salesId", area == null ? "" : area.getString("salesId"));
					row.put("managerId", area == null ? "" : area.getString("managerId"));
					out.add(row);
				}
			}
		}
		return out;
	}

	private static Object list(SeedServer s, String store, boolean done, SeedServer.Req req) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		synchronized (s.data) {
			for (JSONObject o : orders(s, store)) {
				if (done(o) == done) {
					rows.add(row(s, o));
				}
			}
		}
		return list(rows, req);
	}

	/** {data:[行…]}，新的在前，按 pageNum 分页 */
	private static Object list(List<JSONObject> rows, SeedServer.Req req) {
		rows.sort((a, b) -> b.getString("addedTime").compareTo(a.getString("addedTime")));
		JSONObject reply = new JSONObject(true);
		reply.put("data", SeedServer.page(rows, req, PAGE));
		return reply;
	}

	static List<JSONObject> orders(SeedServer s, String store) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : s.data.getJSONArray(store)) {
			out.add((JSONObject) o);
		}
		return out;
	}

	static boolean done(JSONObject order) {
		return DONE.contains(order.getString("status"));
	}

	/** 列表的一行：订单的概要与商品缩略图（img 为商品的默认图） */
	static JSONObject row(SeedServer s, JSONObject o) {
		JSONObject row = new JSONObject(true);
		for (String k : new String[] { "id", "addedTime", "status", "isOnline", "amount" }) {
			row.put(k, o.getString(k));
		}
		row.put("buyerTypes", buyerTypes(s, o));
		JSONArray items = new JSONArray();
		for (Object x : o.getJSONArray("items")) {
			JSONObject line = (JSONObject) x;
			JSONObject item = new JSONObject(true);
			item.put("id", line.getString("skuId"));
			item.put("img", product(s, line.getString("skuId")).getString("defaultImg"));
			item.put("qty", line.getString("qty"));
			items.add(item);
		}
		row.put("item", items);
		return row;
	}

	/** 买方类型：直采为客户 "1"，渠道为买方渠道的类型（2 经销商、3 零售商） */
	private static String buyerTypes(SeedServer s, JSONObject o) {
		JSONObject c = o.containsKey("seller") ? channel(s, o.getString("buyer")) : null;
		return c == null ? "1" : c.getString("types");
	}

	// ---------- 详情 ----------

	/** 三页要的全部字段；没有这张订单为 "error" */
	static Object show(SeedServer s, JSONObject o) {
		if (o == null) {
			return "error";
		}
		synchronized (s.data) {
			JSONObject reply = new JSONObject(true);
			for (String k : new String[] { "id", "status", "isOnline", "payMode", "addedPerson", "addedTime", "consignee",
					"mob", "address", "remark", "logisticsName", "logisticsNo", "feeAmount", "discount",
					"couponDiscount", "prepaid", "amount" }) {
				if (o.containsKey(k)) {
					reply.put(k, o.getString(k));
				}
			}
			boolean channel = o.containsKey("seller");
			JSONObject buyer = channel ? channel(s, o.getString("buyer"))
					: CustomerRoutes.customer(s, "id", o.getString("buyer"));
			reply.put("buyerName", buyer == null ? "" : buyer.getString(channel ? "name" : "clientName"));
			reply.put("buyerTypes", buyerTypes(s, o));
			String region = CustomerRoutes.regionName(s, o.getString("regionId"));
			reply.put("regionName", region == null ? "" : region);
			reply.put("retailPayAmount", String.format("%.2f", goods(o)));
			reply.put("getPoints", String.valueOf((int) (money(o.getString("amount")) / 100)));
			JSONArray items = new JSONArray();
			for (Object x : o.getJSONArray("items")) {
				JSONObject line = (JSONObject) x;
				JSONObject item = new JSONObject(true);
				JSONObject id = new JSONObject(true);
				id.put("orderId", o.getString("id"));
				id.put("itemId", line.getString("skuId"));
				item.put("id", id);
				item.put("itemName", product(s, line.getString("skuId")).getString("skuName"));
				item.put("price", line.getString("price"));
				item.put("qty", line.getString("qty"));
				item.put("units", line.getString("units"));
				items.add(item);
			}
			reply.put("item", items);
			JSONArray statusList = new JSONArray();
			for (Object x : o.getJSONArray("statusList")) {
				JSONObject h = (JSONObject) x;
				JSONObject entry = new JSONObject(true);
				JSONObject id = new JSONObject(true);
				id.put("orderId", o.getString("id"));
				id.put("status", h.getString("status"));
				entry.put("id", id);
				entry.put("operator", h.getString("operator"));
				entry.put("times", h.getString("times"));
				statusList.add(entry);
			}
			reply.put("statusList", statusList);
			return reply;
		}
	}

	// ---------- 保存 ----------

	/**
	 * 按提交的 p.*（p 为 to 或 co）与商品数组存一张新订单，状态 1（待业务审核）。参数不全或不对时不存，
	 * 返回 false。调用方持有 s.data 的锁
	 */
	private static boolean save(SeedServer s, SeedServer.Req req, String p, String store, String seller) {
		List<String> ids = req.all("itemIds");
		List<String> units = req.all("itemUnits");
		List<String> qtys = req.all("itemQtys");
		List<String> prices = req.all("itemPrices");
		if (ids.isEmpty() || units.size() != ids.size() || qtys.size() != ids.size() || prices.size() != ids.size()
				|| money(req.p(p + ".amount")) <= 0 || !req.p(p + ".payMode").matches("[12]")
				|| req.p(p + ".consignee").trim().isEmpty() || req.p(p + ".mob").trim().isEmpty()
				|| req.p(p + ".address").trim().isEmpty()) {
			return false;
		}
		JSONArray items = new JSONArray();
		for (int i = 0; i < ids.size(); i++) {
			if (product(s, ids.get(i)) == null || !qtys.get(i).matches("[1-9]\\d*") || money(prices.get(i)) <= 0) {
				return false;
			}
			JSONObject line = new JSONObject(true);
			line.put("skuId", ids.get(i));
			line.put("units", product(s, ids.get(i)).getString("units"));
			line.put("qty", qtys.get(i));
			line.put("price", String.format("%.2f", money(prices.get(i))));
			items.add(line);
		}
		JSONObject user = s.user(req.account);
		String person = user == null ? req.account : user.getString("name");
		Date now = new Date();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
		JSONObject o = new JSONObject(true);
		o.put("id", nextId(s, store, p.toUpperCase(), now));
		o.put("buyer", req.p(p + ".buyer"));
		if (seller != null) {
			o.put("seller", seller);
		}
		o.put("addedTime", time);
		o.put("addedPerson", person);
		o.put("isOnline", "0");
		o.put("payMode", req.p(p + ".payMode"));
		o.put("status", "1");
		for (String k : new String[] { "saleAreaId", "saleId", "saleManagerId", "consignee", "mob" }) {
			o.put(k, req.p(p + "." + k).trim());
		}
		o.put("regionId", req.p(p + ".region"));
		o.put("address", req.p(p + ".address").trim());
		o.put("remark", req.p(p + ".remark").trim());
		o.put("feeAmount", "0.00");
		o.put("discount", "0.00");
		o.put("couponDiscount", "0.00");
		o.put("prepaid", "0.00");
		o.put("amount", String.format("%.2f", money(req.p(p + ".amount"))));
		o.put("items", items);
		JSONArray statusList = new JSONArray();
		for (String st : new String[] { "0", "1" }) {
			JSONObject h = new JSONObject(true);
			h.put("status", st);
			h.put("operator", person);
			h.put("times", time);
			statusList.add(h);
		}
		o.put("statusList", statusList);
		s.data.getJSONArray(store).add(o);
		return true;
	}

	/** TO + 日期 + 6 位、CO + 日期 + 3 位，序号接着已有的最大序号 */
	private static String nextId(SeedServer s, String store, String prefix, Date now) {
		int digits = "TO".equals(prefix) ? 6 : 3;
		int last = 0;
		for (JSONObject o : orders(s, store)) {
			String id = o.getString("id");
			last = Math.max(last, Integer.parseInt(id.substring(id.length() - digits)));
		}
		return prefix + new SimpleDateFormat("yyyyMMdd").format(now) + String.format("%0" + digits + "d", last + 1);
	}

	// ---------- 通用 ----------

	static JSONObject find(SeedServer s, String store, String id) {
		synchronized (s.data) {
			for (JSONObject o : orders(s, store)) {
				if (o.getString("id").equals(id)) {
					return o;
				}
			}
		}
		return null;
	}

	private static JSONObject line(JSONObject order, String skuId) {
		for (Object x : order.getJSONArray("items")) {
			if (skuId.equals(((JSONObject) x).getString("skuId"))) {
				return (JSONObject) x;
			}
		}
		return null;
	}

	/** 商品金额：各行数量 × 单价之和 */
	private static double goods(JSONObject order) {
		double sum = 0;
		for (Object x : order.getJSONArray("items")) {
			JSONObject line = (JSONObject) x;
			sum += money(line.getString("qty")) * money(line.getString("price"));
		}
		return sum;
	}

	/** 金额文字转数，不是数为 -1 */
	private static double money(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/** items.json 里 skuId 的商品 */
	private static JSONObject product(SeedServer s, String skuId) {
		for (Object o : s.data.getJSONArray("items")) {
			if (skuId.equals(((JSONObject) o).getString("skuId"))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	static JSONObject channel(SeedServer s, String id) {
		for (Object o : s.data.getJSONArray("channels")) {
			if (((JSONObject) o).getString("id").equals(id)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** 地区所在的销售区域 */
	private static JSONObject area(SeedServer s, String region) {
		for (Object o : s.data.getJSONArray("salesAreas")) {
			if (region.startsWith(((JSONObject) o).getString("regionId"))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** 改价的回复：{result:{code, message}} */
	private static JSONObject result(String code, String message) {
		JSONObject result = new JSONObject(true);
		result.put("code", code);
		result.put("message", message);
		JSONObject reply = new JSONObject(true);
		reply.put("result", result);
		return reply;
	}
}
