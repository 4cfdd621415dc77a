package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 商品：分类与商品（items.json 的 categories、items），渠道的商品（channelItems：渠道 id → 商品 id），
 * 商品详情四页，以及全部 .png/.jpg 图片（按图片名取一种纯色，尺寸取路径里的 宽x高 后缀）。见 SeedServer
 */
final class CommodityRoutes {

	private static final Pattern SIZE = Pattern.compile("(\\d+)x(\\d+)");

	/** 商品页（CommodityFrament1）每页条数 */
	static final int PAGE = 10;

	static void install(SeedServer s) throws Exception {
		s.data.putAll(SeedServer.load("/items.json"));
		// 商品目录：Commdity1Activity 读 data（按分类名），CommodityActivity 读 categorys，同一请求两样都给；
		// CommodityFrament1 的一页按分类（item.companyCategoryId）或名称（item.name）取 items.list，分页
		s.route("/item/itemlist.html", req -> {
			JSONObject reply = new JSONObject(true);
			if (req.params.containsKey("item.companyCategoryId") || req.params.containsKey("item.name")) {
				// 应用发名称前已 URL 编码过一次（CommodityFrament1.encodeName）
				JSONArray rows = rows(s, req.p("item.companyCategoryId"),
						URLDecoder.decode(req.p("item.name"), "UTF-8"), "id", "name", "onlineTitle", "defaultImg");
				JSONObject items = new JSONObject(true);
				items.put("list", SeedServer.page(rows, req, PAGE));
				reply.put("items", items);
				return reply;
			}
			JSONArray categorys = new JSONArray();
			for (Object o : s.data.getJSONArray("categories")) {
				JSONObject c = (JSONObject) o;
				JSONObject row = new JSONObject(true);
				row.put("id", c.getIntValue("id"));
				row.put("name", c.getString("name"));
				categorys.add(row);
			}
			reply.put("categorys", categorys);
			reply.put("data", byCategory(s, s.data.getJSONArray("items"), "name", "id", "categoryName"));
			return reply;
		});
		// 下单选商品：直营按客户（tempint），渠道按地区（region）；都给全部商品与价格。
		// CommodityFrament1 按分类（item.categoryId）取一页，要该类商品的数组
		s.route("/item/itemselectforaddto.html", req -> forOrder(s, req));
		s.route("/item/itemselectforaddco.html", req -> forOrder(s, req));
		// 渠道的商品
		s.route("/channel/getitemschannel.html", req -> {
			JSONArray ids = s.data.getJSONObject("channelItems").getJSONArray(req.p("channelId"));
			if (ids == null) {
				return "error";
			}
			JSONArray rows = new JSONArray();
			for (Object o : s.data.getJSONArray("items")) {
				if (ids.contains(((JSONObject) o).getString("id"))) {
					rows.add(o);
				}
			}
			return reply(perCategory(byCategory(s, rows, "name", "id")));
		});
		// 详情第一页：基本信息
		s.route("/item/itemshowinfo.html", req -> {
			JSONObject item = item(s, req.p("item.id"));
			if (item == null) {
				return missing();
			}
			JSONObject data = pick(item, "name", "adapRegion", "categoryName", "ccName", "prepaidFlag", "onlineOutlet",
					"isOnline", "onlineTitle", "onlineTime");
			JSONArray skus = new JSONArray();
			skus.add(pick(item, "norm", "units", "weight", "moq"));
			data.put("skus", skus);
			JSONObject reply = reply(data);
			reply.put("auditeds", item.getJSONArray("auditeds"));
			return reply;
		});
		// 第二页：图片
		s.route("/item/itemshowimg.html", req -> {
			JSONObject item = item(s, req.p("item.id"));
			if (item == null) {
				return missing();
			}
			JSONArray data = new JSONArray();
			for (Object url : item.getJSONArray("images")) {
				JSONObject row = new JSONObject();
				row.put("url", url);
				data.add(row);
			}
			return reply(data);
		});
		// 第三页：属性
		s.route("/item/itemshowattr.html", req -> {
			JSONObject item = item(s, req.p("item.id"));
			return item == null ? missing() : reply(item.getJSONArray("attrs"));
		});
		// 第四页：图文详情网页
		s.route("/item/itemdetail.html", req -> {
			JSONObject item = item(s, req.p("item.id"));
			if (item == null) {
				return "<html><body><p>商品不存在</p></body></html>";
			}
			StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
					.append(item.getString("name")).append("</title></head><body><h2>").append(item.getString("name"))
					.append("</h2><img src=\"/").append(item.getString("defaultImg")).append(".220x220.png\"><p>")
					.append(item.getString("intro")).append("</p><table>");
			for (Object o : item.getJSONArray("attrs")) {
				JSONObject a = (JSONObject) o;
				html.append("<tr><td>").append(a.getString("attrName")).append("</td><td>")
						.append(a.getString("attrValue")).append("</td></tr>");
			}
			return html.append("</table><p>适宜区域：").append(item.getString("adapRegion"))
					.append("</p></body></html>").toString();
		});
		// 所有图片：同一张图（去掉尺寸后缀的名字）总是同一种颜色
		s.route("image", req -> {
			Matcher m = SIZE.matcher(req.path);
			int w = 100, h = 100;
			String name = req.path;
			if (m.find()) {
				w = Math.min(220, Math.max(1, Integer.parseInt(m.group(1))));
				h = Math.min(220, Math.max(1, Integer.parseInt(m.group(2))));
				name = req.path.substring(0, m.start());
			}
			BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			int rgb = name.hashCode() & 0xffffff | 0x303030;
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					image.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		});
	}

	/** {data:[{分类名:[商品…]},…]}（每个分类一个对象），商品带价格与规格；带 item.categoryId 时只是该类商品的数组 */
	private static Object forOrder(SeedServer s, SeedServer.Req req) {
		String[] fields = { "id", "name", "categoryName", "defaultImg", "norm", "retailPrice", "retailPromotionPrice",
				"skuId", "skuName", "skuUnits" };
		if (req.params.containsKey("item.categoryId")) {
			return rows(s, req.p("item.categoryId"), "", fields);
		}
		return reply(perCategory(byCategory(s, s.data.getJSONArray("items"), fields)));
	}

	/** data 数组里每个分类一个对象：[{分类1:[…]},{分类2:[…]}] */
	private static JSONArray perCategory(JSONObject byCategory) {
		JSONArray data = new JSONArray();
		for (String category : byCategory.keySet()) {
			JSONObject one = new JSONObject(true);
			one.put(category, byCategory.get(category));
			data.add(one);
		}
		return data;
	}

	/** 分类 id 为 category、名称含 name 的商品（只取 fields）；空的条件不筛 */
	private static JSONArray rows(SeedServer s, String category, String name, String... fields) {
		JSONArray rows = new JSONArray();
		for (Object o : s.data.getJSONArray("items")) {
			JSONObject item = (JSONObject) o;
			if ((category.isEmpty() || category.equals(item.getString("categoryId")))
					&& item.getString("name").contains(name)) {
				rows.add(pick(item, fields));
			}
		}
		return rows;
	}

	/** 分类名 → 该类商品（只取 fields），按 categories 的顺序，没有商品的分类不列 */
	private static JSONObject byCategory(SeedServer s, JSONArray items, String... fields) {
		JSONObject out = new JSONObject(true);
		for (Object c : s.data.getJSONArray("categories")) {
			String category = ((JSONObject) c).getString("name");
			JSONArray rows = new JSONArray();
			for (Object o : items) {
				JSONObject item = (JSONObject) o;
				if (category.equals(item.getString("categoryName"))) {
					rows.add(pick(item, fields));
				}
			}
			if (!rows.isEmpty()) {
				out.put(category, rows);
			}
		}
		return out;
	}

	private static JSONObject pick(JSONObject item, String... fields) {
		JSONObject row = new JSONObject(true);
		for (String f : fields) {
			// 回复里的 skuUnits 就是种子数据的 units
			row.put(f, item.get("skuUnits".equals(f) ? "units" : f));
		}
		return row;
	}

	static JSONObject item(SeedServer s, String id) {
		for (Object o : s.data.getJSONArray("items")) {
			if (((JSONObject) o).getString("id").equals(id)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private static JSONObject reply(Object data) {
		JSONObject reply = new JSONObject(true);
		JSONObject result = new JSONObject(true);
		result.put("code", "200");
		result.put("message", "成功");
		reply.put("result", result);
		reply.put("data", data);
		return reply;
	}

	private static JSONObject missing() {
		JSONObject reply = new JSONObject(true);
		JSONObject result = new JSONObject(true);
		result.put("code", "404");
		result.put("message", "商品不存在");
		reply.put("result", result);
		return reply;
	}
}
