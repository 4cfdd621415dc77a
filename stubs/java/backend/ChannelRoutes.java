package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** 渠道：渠道列表（一级、下级）、渠道详情、按名称查公司、添加渠道、渠道订单。见 SeedServer */
final class ChannelRoutes {

	/** 渠道列表每页条数 */
	static final int PAGE = 10;

	static void install(SeedServer s) throws Exception {
		s.data.putAll(SeedServer.load("/channels.json"));
		JSONArray channels = s.data.getJSONArray("channels");
		JSONArray known = s.data.getJSONArray("knownCompanies");

		// 一级渠道，按名称、地域筛选
		s.route("/channel/channellist.html", req -> list(channels, "0", req));
		// 某渠道的下级渠道
		s.route("/channel/channellistById.html", req -> list(channels, req.p("company.id"), req));

		s.route("/channel/showchannel.html", req -> {
			JSONObject c = find(channels, "id", req.p("company.id"));
			if (c == null) {
				c = find(known, "id", req.p("company.id"));
			}
			if (c == null) {
				return "error";
			}
			JSONObject reply = new JSONObject(true);
			reply.put("data", c);
			return reply;
		});

		// 按名称查公司：查到给公司的 JSON；查不到时，渠道新增页要 1 个键（一级）或 3 个键（带上级的地区），
		// 不带 channelId 的添加页要 "nochannel"
		s.route("/channel/addchannel.html", req -> {
			String name = req.p("check_name").trim();
			JSONObject c = find(channels, "name", name);
			if (c == null) {
				c = find(known, "name", name);
			}
			if (c != null) {
				return company(c);
			}
			if (!req.params.containsKey("channelId")) {
				return "nochannel";
			}
			JSONObject reply = new JSONObject(true);
			reply.put("result", "nochannel");
			String parentId = req.p("channelId");
			if (!"0".equals(parentId)) {
				JSONObject parent = find(channels, "id", parentId);
				if (parent == null) {
					return "error";
				}
				reply.put("regionId", parent.getString("regionId"));
				reply.put("regionName", parent.getString("regionName"));
			}
			return reply;
		});

		s.route("/channel/savechannel.html", req -> save(s, req));

		// 某渠道的订单（OrderRoutes 的渠道订单）：该渠道向上级下的单。界面把该渠道作 co.seller、
		// 把上级（一级渠道为公司 "0"）作 co.buyer 发来；按编号（含）、状态查询
		s.route("/order/cochannelorder.html", req -> {
			String id = req.p("co.id").trim();
			String status = req.p("co.status");
			JSONArray out = new JSONArray();
			synchronized (s.data) {
				for (JSONObject order : OrderRoutes.orders(s, "channelOrders")) {
					if (order.getString("buyer").equals(req.p("co.seller"))
							&& (req.p("co.buyer").isEmpty() || order.getString("seller").equals(req.p("co.buyer")))
							&& order.getString("id").contains(id) && (status.isEmpty() || status.equals(order.getString("status")))) {
						out.add(OrderRoutes.row(s, order));
					}
				}
			}
			JSONObject reply = new JSONObject(true);
			reply.put("data", SeedServer.page(out, req, PAGE));
			return reply;
		});
		ContractRoutes.install(s);
	}

	private static Object list(JSONArray channels, String parentId, SeedServer.Req req) {
		String name = req.p("company.name").trim();
		String region = req.p("company.region").trim();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		synchronized (channels) {
			for (Object o : channels) {
				JSONObject c = (JSONObject) o;
				if (c.getString("parentId").equals(parentId) && c.getString("name").contains(name)
						&& (c.getString("regionId").startsWith(region) || c.getString("regionName").startsWith(region))) {
					JSONObject row = new JSONObject(true);
					row.put("id", c.getString("id"));
					row.put("name", c.getString("name"));
					row.put("address", c.getString("regionName"));
					row.put("type", c.getString("types"));
					rows.add(row);
				}
			}
		}
		JSONObject reply = new JSONObject(true);
		reply.put("list", SeedServer.page(rows, req, PAGE));
		return reply;
	}

	/** 查到的公司，按添加页读的键 */
	private static JSONObject company(JSONObject c) {
		JSONObject out = new JSONObject(true);
		for (String k : new String[] { "id", "name", "types", "contact", "mob", "tel", "serviceTel", "email",
				"orgaCode", "businessLicence", "regionId", "address", "registerTime", "enableTime" }) {
			out.put(k, c.getString(k));
		}
		out.put("regionfullname", c.getString("regionName"));
		return out;
	}

	/**
	 * 添加渠道：company.id 是一家已知公司（且没有另报名称）就把它加为渠道；否则按表单新建公司。
	 * channelId 为上级渠道，"0" 为一级。
	 */
	private static Object save(SeedServer s, SeedServer.Req req) {
		JSONArray channels = s.data.getJSONArray("channels");
		JSONArray known = s.data.getJSONArray("knownCompanies");
		String parentId = req.p("channelId");
		String name = req.p("company.name").trim();
		synchronized (channels) {
			if (!"0".equals(parentId) && find(channels, "id", parentId) == null) {
				return "error";
			}
			String id = req.p("company.id");
			JSONObject c = find(known, "id", id);
			JSONObject added = find(channels, "id", id);
			if (added != null && (name.isEmpty() || name.equals(added.getString("name")))) {
				return "您已经添加该渠道信息，不能重复添加。";
			}
			if (c != null && (name.isEmpty() || name.equals(c.getString("name")))) {
				if (!inSalesArea(s, c.getString("regionId"))) {
					return "添加失败，该地区没有销售区域！";
				}
				// 添加页一并提交的公司信息照存
				for (String k : new String[] { "types", "contact", "mob", "tel", "serviceTel", "email", "orgaCode",
						"businessLicence" }) {
					if (!req.p("company." + k).isEmpty()) {
						c.put(k, req.p("company." + k));
					}
				}
				known.remove(c);
				c.put("parentId", parentId);
				channels.add(0, c);
				return "添加成功";
			}
			// 新公司
			if (name.isEmpty()) {
				return "error";
			}
			if (find(channels, "name", name) != null || find(known, "name", name) != null) {
				return "添加失败，渠道名称已被使用！";
			}
			String mob = req.p("company.mob");
			if (find(channels, "mob", mob) != null || find(known, "mob", mob) != null) {
				return "添加失败，渠道商手机号已被使用！";
			}
			String region = req.p("company.region");
			String regionName = regionName(s, region);
			if (regionName == null) {
				return "error";
			}
			if (!inSalesArea(s, region)) {
				return "添加失败，该地区没有销售区域！";
			}
			int next = 1;
			for (JSONArray rows : new JSONArray[] { channels, known }) {
				for (Object o : rows) {
					next = Math.max(next, Integer.parseInt(((JSONObject) o).getString("id")) + 1);
				}
			}
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			c = new JSONObject(true);
			c.put("id", String.valueOf(next));
			c.put("parentId", parentId);
			c.put("name", name);
			c.put("types", req.p("company.types"));
			c.put("contact", req.p("company.contact"));
			c.put("mob", mob);
			c.put("tel", req.p("company.tel"));
			c.put("serviceTel", req.p("company.serviceTel"));
			c.put("email", req.p("company.email"));
			c.put("orgaCode", req.p("company.orgaCode"));
			c.put("businessLicence", req.p("company.businessLicence"));
			c.put("regionId", region);
			c.put("regionName", regionName);
			c.put("address", "");
			c.put("registerTime", today);
			c.put("enableTime", today);
			channels.add(0, c);
			return "添加成功";
		}
	}

	/** 地区在公司的某个销售区域之内 */
	private static boolean inSalesArea(SeedServer s, String region) {
		for (Object area : s.data.getJSONArray("channelSalesAreas")) {
			if (region.startsWith((String) area)) {
				return true;
			}
		}
		return false;
	}

	/** 地区全称（省市区……连写），没有这个地区为 null */
	private static String regionName(SeedServer s, String id) {
		JSONArray regions = s.data.getJSONArray("regions");
		String name = "";
		for (String at = id; !"0".equals(at);) {
			JSONObject r = find(regions, "id", at);
			if (r == null) {
				return null;
			}
			name = r.getString("name") + name;
			at = r.getString("parentId");
		}
		return id.isEmpty() ? null : name;
	}

	private static JSONObject find(JSONArray rows, String key, String value) {
		for (Object o : rows) {
			if (value.equals(((JSONObject) o).getString(key))) {
				return (JSONObject) o;
			}
		}
		return null;
	}
}
