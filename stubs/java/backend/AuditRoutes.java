package backend;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

/**
 * 订单审核：待审核订单的列表与渠道订单的审核详情。订单在 OrderRoutes 的订单库（orders.json）里：
 *   /order/tospauths.html  直采订单，待业务审核（状态 1）
 *   /order/tosmauths.html  直采订单，待区域审核（状态 2）
 *   /order/cospauths.html  渠道订单，待业务审核（状态 1）
 *   /order/cosmauths.html  渠道订单，待区域审核（状态 2）
 *   /order/cospauth.html   渠道订单的审核详情，字段同直采的 /order/tospauth.html（在 OrderRoutes）
 * 列表按编号（含）、买方 id 筛选（to.* 或 co.*），新的在前，按 pageNum 分页，每页 OrderRoutes.PAGE 条。
 * 审核页（AllAuditActivity）的确定键不提交审核，所以没有提交审核的路径。见 SeedServer
 */
final class AuditRoutes {

	static void install(SeedServer s) {
		s.route("/order/tospauths.html", req -> list(s, "directOrders", "1", "to", req));
		s.route("/order/tosmauths.html", req -> list(s, "directOrders", "2", "to", req));
		s.route("/order/cospauths.html", req -> list(s, "channelOrders", "1", "co", req));
		s.route("/order/cosmauths.html", req -> list(s, "channelOrders", "2", "co", req));
		s.route("/order/cospauth.html", req -> OrderRoutes.show(s, OrderRoutes.find(s, "channelOrders", req.p("co.id"))));
	}

	/** {list:[{id, addedTime, buyerName, account}]}：状态为 status 的订单；渠道买方的账号是其手机号 */
	private static Object list(SeedServer s, String store, String status, String p, SeedServer.Req req) {
		String id = req.p(p + ".id").trim();
		String buyer = req.p(p + ".buyer").trim();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		synchronized (s.data) {
			for (JSONObject o : OrderRoutes.orders(s, store)) {
				if (status.equals(o.getString("status")) && o.getString("id").contains(id)
						&& (buyer.isEmpty() || buyer.equals(o.getString("buyer")))) {
					boolean channel = o.containsKey("seller");
					JSONObject b = channel ? OrderRoutes.channel(s, o.getString("buyer"))
							: CustomerRoutes.customer(s, "id", o.getString("buyer"));
					JSONObject row = new JSONObject(true);
					row.put("id", o.getString("id"));
					row.put("addedTime", o.getString("addedTime"));
					row.put("buyerName", b == null ? "" : b.getString(channel ? "name" : "clientName"));
					row.put("account", b == null ? "" : b.getString(channel ? "mob" : "account"));
					rows.add(row);
				}
			}
		}
		rows.sort((a, b) -> b.getString("addedTime").compareTo(a.getString("addedTime")));
		JSONObject reply = new JSONObject(true);
		reply.put("list", SeedServer.page(rows, req, OrderRoutes.PAGE));
		return reply;
	}
}
