package backend;

import com.alibaba.fastjson.JSONObject;

/**
 * 见 SeedServer。系统管理：个人资料、修改密码、修改个人信息，读写 seed.json 的用户对象（登录也用它们）
 */
final class SystemRoutes {

	static void install(SeedServer s) throws Exception {
		// 个人资料：账号、姓名、邮箱、办公电话和功能列表
		s.route("/myprofile/myprofile.html", req -> {
			JSONObject user = s.user(req.account);
			JSONObject reply = new JSONObject(true);
			reply.put("account", user.getString("account"));
			reply.put("name", user.getString("name"));
			reply.put("email", user.getString("email"));
			reply.put("officePhone", user.getString("officePhone"));
			reply.put("funcs", user.getJSONArray("funcs"));
			return reply;
		});
		// 修改密码：两个密码都是加密后传来的
		s.route("/myprofile/mysavepwd.html", req -> {
			if (req.p("oldPwd").isEmpty() || req.p("user.password").isEmpty()) {
				return "error";
			}
			JSONObject user = s.user(req.account);
			String old = SeedServer.decrypt(req.p("oldPwd"));
			String pwd = SeedServer.decrypt(req.p("user.password"));
			if (old == null || pwd == null || pwd.isEmpty()) {
				return "个人密码修改失败";
			}
			if (!old.equals(user.getString("password"))) {
				return "个人密码修改错误";
			}
			user.put("password", pwd);
			return "个人密码保存成功";
		});
		// 修改个人信息：先取资料（带用户 id），再按 id 保存邮箱和办公电话
		s.route("/myprofile/modifymy.html", req -> {
			JSONObject user = s.user(req.account);
			JSONObject reply = new JSONObject(true);
			reply.put("accountNo", user.getString("account"));
			reply.put("email", user.getString("email"));
			reply.put("id", user.getString("id"));
			reply.put("name", user.getString("name"));
			reply.put("officePhone", user.getString("officePhone"));
			return reply;
		});
		s.route("/myprofile/savemy.html", req -> {
			JSONObject user = s.user(req.account);
			if (!user.getString("id").equals(req.p("user.id")) || req.p("user.email").isEmpty()) {
				return "个人信息保存失败";
			}
			user.put("email", req.p("user.email"));
			user.put("officePhone", req.p("user.officePhone"));
			return "个人信息保存成功";
		});
	}
}
