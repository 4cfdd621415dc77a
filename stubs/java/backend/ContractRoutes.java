package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 授权（本公司与一级渠道的合同）：授权列表与详情、未提交的授权、选渠道商、选商品、保存新授权。
 * 种子数据见 contracts.json：contracts（buyer 为 channels.json 的渠道 id，items 为 items.json 的商品
 * 及其数量、价格、区域；status "1" 未提交、"2" 待审核、"3" 已审核），wholesale（商品的批发价，
 * 没有的商品价格待定）。见 SeedServer
 */
final class ContractRoutes {

	/** 授权列表每页条数 */
	static final int PAGE = 10;

	static void install(SeedServer s) throws Exception {
		s.data.putAll(SeedServer.load("/contracts.json"));
		JSONArray contracts = s.data.getJSONArray("contracts");

		// 授权列表：按买方（渠道 id，或名称的一部分）、状态筛选，分页
		s.route("/channel/listcontract.html", req -> {
			String buyer = req.p("contract.buyer").trim();
			String status = req.p("status");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			synchronized (contracts) {
				for (Object o : contracts) {
					JSONObject c = (JSONObject) o;
					JSONObject channel = channel(s, c.getString("buyer"));
					if ((buyer.isEmpty() || buyer.equals(c.getString("buyer")) || channel.getString("name").contains(buyer))
							&& (status.isEmpty() || status.equals(c.getString("status")))) {
						JSONObject row = new JSONObject(true);
						row.put("id", c.getString("id"));
						row.put("name", channel.getString("name"));
						row.put("addedTime", c.getString("addedTime"));
						row.put("status", c.getString("status"));
						JSONArray imgs = new JSONArray();
						for (Object i : c.getJSONArray("items")) {
							JSONObject img = new JSONObject();
							img.put("img", item(s, ((JSONObject) i).getString("itemId")).getString("defaultImg"));
							imgs.add(img);
						}
						row.put("skuimgs", imgs);
						rows.add(row);
					}
				}
			}
			JSONObject reply = new JSONObject(true);
			reply.put("data", SeedServer.page(rows, req, PAGE));
			return reply;
		});

		// 未提交的授权；contract.buyer 为 "0" 时不按买方筛选
		s.route("/channel/ncommitcontract.html", req -> {
			String buyer = req.p("contract.buyer");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			synchronized (contracts) {
				for (Object o : contracts) {
					JSONObject c = (JSONObject) o;
					if ("1".equals(c.getString("status"))
							&& (buyer.isEmpty() || "0".equals(buyer) || buyer.equals(c.getString("buyer")))) {
						JSONObject row = new JSONObject(true);
						row.put("id", c.getString("id"));
						row.put("name", channel(s, c.getString("buyer")).getString("name"));
						row.put("startDate", c.getString("startDate"));
						row.put("endDate", c.getString("endDate"));
						rows.add(row);
					}
				}
			}
			JSONObject reply = new JSONObject(true);
			reply.put("list", SeedServer.page(rows, req, PAGE));
			return reply;
		});

		// 授权详情：PurchaesActivity 发 contract.id，要网页；ContractDetails1Activity 发
		// companyClientUtilModel.id，要买方的 JSON
		s.route("/channel/contractshow.html", req -> {
			boolean client = req.params.containsKey("companyClientUtilModel.id");
			JSONObject c = find(contracts, client ? req.p("companyClientUtilModel.id") : req.p("contract.id"));
			if (client) {
				return c == null ? "error" : buyerInfo(s, c);
			}
			return c == null ? "<html><body><p>授权不存在</p></body></html>" : page(s, c);
		});

		// 选渠道商（一级渠道）：按名称、地区筛选
		s.route("/channel/channelgetchannelcompany.html", req -> {
			String name = req.p("co.buyerName").trim();
			String region = req.p("company.region").trim();
			JSONArray out = new JSONArray();
			for (Object o : s.data.getJSONArray("channels")) {
				JSONObject c = (JSONObject) o;
				if ("0".equals(c.getString("parentId")) && c.getString("name").contains(name)
						&& c.getString("regionId").startsWith(region)) {
					JSONObject row = new JSONObject(true);
					row.put("id", c.getString("id"));
					row.put("name", c.getString("name"));
					row.put("region", c.getString("regionId"));
					row.put("regionName", c.getString("regionName"));
					// 渠道所在的省，选商品区域时从这一级往下选
					row.put("remark", regionName(s, c.getString("regionId").substring(0, 2)));
					row.put("address", c.getString("address"));
					row.put("contact", c.getString("contact"));
					row.put("mob", c.getString("mob"));
					out.add(row);
				}
			}
			return out;
		});

		// 给某渠道商授权时可选的商品（result 为分类 id，空则全部），带各规格的批发价
		s.route("/channel/contractselectitemforaddcc.html", req -> {
			JSONObject channel = channel(s, req.p("contract.buyer"));
			if (channel == null) {
				return "error";
			}
			JSONObject wholesale = s.data.getJSONObject("wholesale");
			JSONArray out = new JSONArray();
			for (Object o : s.data.getJSONArray("items")) {
				JSONObject item = (JSONObject) o;
				if (!req.p("result").isEmpty() && !req.p("result").equals(item.getString("categoryId"))) {
					continue;
				}
				JSONObject row = new JSONObject(true);
				row.put("id", item.getString("id"));
				row.put("itemname", item.getString("name"));
				row.put("region", channel.getString("regionId"));
				row.put("defaultImg", item.getString("defaultImg"));
				JSONArray skus = new JSONArray();
				JSONObject price = wholesale.getJSONObject(item.getString("id"));
				// 价格待定的商品没有规格，应用不列
				if (price != null) {
					JSONObject sku = new JSONObject(true);
					sku.put("id", item.getString("skuId"));
					sku.put("skuname", item.getString("skuName"));
					sku.put("skunorm", item.getString("norm"));
					sku.put("units", item.getString("units"));
					sku.putAll(price);
					skus.add(sku);
				}
				row.put("skus", skus);
				out.add(row);
			}
			return out;
		});

		// 保存新授权：每件商品一组 itemIds、itemQtys、itemRegions、skuIds、skuPrices（后三样逗号分隔）
		s.route("/channel/contractsave.html", req -> {
			List<String> ids = req.all("itemIds");
			if (ids.isEmpty()) {
				return "请至少选择添加一件商品";
			}
			String buyer = req.p("contract.buyer");
			String start = req.p("contract.startDate");
			String end = req.p("contract.endDate");
			JSONObject channel = channel(s, buyer);
			if (channel == null || !"0".equals(channel.getString("parentId")) || start.isEmpty() || end.isEmpty()
					|| end.compareTo(start) < 0 || req.all("itemQtys").size() != ids.size()
					|| req.all("skuPrices").size() != ids.size() || req.all("itemRegions").size() != ids.size()) {
				return "操作失败";
			}
			JSONArray items = new JSONArray();
			for (int i = 0; i < ids.size(); i++) {
				String[] prices = req.all("skuPrices").get(i).split(",");
				if (item(s, ids.get(i)) == null || prices.length == 0 || prices[0].isEmpty()) {
					return "操作失败";
				}
				JSONObject row = new JSONObject(true);
				row.put("itemId", ids.get(i));
				row.put("qty", req.all("itemQtys").get(i));
				row.put("price", prices[0]);
				JSONArray regions = new JSONArray();
				for (String r : req.all("itemRegions").get(i).split(",")) {
					if (!r.isEmpty()) {
						regions.add(r);
					}
				}
				row.put("regions", regions);
				items.add(row);
			}
			Date now = new Date();
			JSONObject c = new JSONObject(true);
			c.put("id", "HT" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(now));
			c.put("buyer", buyer);
			c.put("addedTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
			c.put("addedPerson", s.user(req.account).getString("name"));
			c.put("startDate", start);
			c.put("endDate", end);
			// 新授权未提交
			c.put("status", "1");
			c.put("items", items);
			synchronized (contracts) {
				contracts.add(0, c);
			}
			return "操作成功";
		});
	}

	/** 授权详情网页 */
	private static String page(SeedServer s, JSONObject c) {
		JSONObject channel = channel(s, c.getString("buyer"));
		String[] states = { "", "未提交", "待审核", "已审核" };
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>授权详细信息</title></head><body>")
				.append("<table><tr><td>授权编号</td><td>").append(c.getString("id"))
				.append("</td></tr><tr><td>渠道商</td><td>").append(channel.getString("name"))
				.append("</td></tr><tr><td>开始时间</td><td>").append(c.getString("startDate"))
				.append("</td></tr><tr><td>结束时间</td><td>").append(c.getString("endDate"))
				.append("</td></tr><tr><td>提交时间</td><td>").append(c.getString("addedTime"))
				.append("</td></tr><tr><td>提交人</td><td>").append(c.getString("addedPerson"))
				.append("</td></tr><tr><td>地址</td><td>").append(channel.getString("regionName")).append(channel.getString("address"))
				.append("</td></tr><tr><td>状态</td><td>").append(states[c.getIntValue("status")])
				.append("</td></tr></table><table><tr><th></th><th>商品</th><th>规格</th><th>计划销量</th><th>价格</th><th>区域</th></tr>");
		for (Object o : c.getJSONArray("items")) {
			JSONObject row = (JSONObject) o;
			JSONObject item = item(s, row.getString("itemId"));
			StringBuilder regions = new StringBuilder();
			for (Object r : row.getJSONArray("regions")) {
				regions.append(regions.length() == 0 ? "" : "、").append(regionName(s, (String) r));
			}
			html.append("<tr><td><img src=\"http://img.catalog.example/").append(item.getString("defaultImg"))
					.append(".110x110.png\"></td><td>").append(item.getString("name")).append("</td><td>")
					.append(item.getString("norm")).append("</td><td>").append(row.getString("qty"))
					.append(item.getString("units")).append("</td><td>￥").append(row.getString("price")).append("/")
					.append(item.getString("units")).append("</td><td>").append(regions).append("</td></tr>");
		}
		return html.append("</table></body></html>").toString();
	}

	/** 授权的买方：名称、电话、地址，种植规模处为计划总销量，货款为合计，两个时间为授权起止 */
	private static JSONObject buyerInfo(SeedServer s, JSONObject c) {
		JSONObject channel = channel(s, c.getString("buyer"));
		long qty = 0;
		double amount = 0;
		for (Object o : c.getJSONArray("items")) {
			JSONObject row = (JSONObject) o;
			qty += Long.parseLong(row.getString("qty"));
			amount += Long.parseLong(row.getString("qty")) * Double.parseDouble(row.getString("price"));
		}
		JSONObject data = new JSONObject(true);
		data.put("clientName", channel.getString("name"));
		data.put("account", channel.getString("mob"));
		data.put("address", channel.getString("regionName") + channel.getString("address"));
		data.put("plantArea", String.valueOf(qty));
		data.put("amount", String.format("%.2f", amount));
		data.put("buyFirstTimeStr", c.getString("startDate"));
		data.put("buyLastTimeStr", c.getString("endDate"));
		JSONObject reply = new JSONObject(true);
		reply.put("data", data);
		return reply;
	}

	private static JSONObject find(JSONArray contracts, String id) {
		synchronized (contracts) {
			for (Object o : contracts) {
				if (((JSONObject) o).getString("id").equals(id)) {
					return (JSONObject) o;
				}
			}
		}
		return null;
	}

	private static JSONObject channel(SeedServer s, String id) {
		for (Object o : s.data.getJSONArray("channels")) {
			if (((JSONObject) o).getString("id").equals(id)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private static JSONObject item(SeedServer s, String id) {
		return CommodityRoutes.item(s, id);
	}

	private static String regionName(SeedServer s, String id) {
		for (Object o : s.data.getJSONArray("regions")) {
			if (((JSONObject) o).getString("id").equals(id)) {
				return ((JSONObject) o).getString("name");
			}
		}
		return id;
	}
}
