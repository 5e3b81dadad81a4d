// Stand-in server (replacement for the app's HTTP backend): the Cas, Base and Store endpoints
// (accounts, regions, addresses, stores and menus, seats, orders, comments, the More tab).
// Browsing data comes from seed/store.txt; everything the app creates is kept in memory for the run.
package stubserver;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class Store {
	/** A delivery address of a user. */
	static final class Address {
		String id, userid, name, mobile, address, region_id, zipcode;
		boolean isDefault;
	}

	/** A comment on a store, written on one of its orders. */
	static final class Comment {
		String id, store_id, userid, body, rank, ctime;
		List<String> images = new ArrayList<>();
	}

	/** A placed order (dine-in "1" or takeaway "2"). */
	static final class Order {
		String id, number, type, userid, store_id, ctime, remark = "";
		String pre_seat_id = "", pre_seat_name = "", pre_day = "", pre_mealtime = "";
		String consignee_address = "";
		String pay_status = "0", pay_time = "", is_comment = "0";
		BigDecimal total;
		List<Map<String, Object>> items = new ArrayList<>();
		boolean deleted;
	}

	private final StubServer s;
	private final List<Map<String, String>> regions, cuisines, stores, categories, foods, seatCategories, seats,
			mealtimes, versions;
	private final List<Address> addresses = new ArrayList<>();
	private final List<Comment> comments = new ArrayList<>();
	private final List<Order> orders = new ArrayList<>();
	private final Map<String, String> attachments = new HashMap<>();
	private final List<String[]> feedback = new ArrayList<>();
	private final Map<String, String> regCodes = new HashMap<>(), forgetCodes = new HashMap<>();
	private final Set<String> regVerified = new HashSet<>(), forgetVerified = new HashSet<>();
	private final Random random = new Random();
	private int nextId = 1000;

	Store(StubServer s) {
		this.s = s;
		Seed seed = s.seed();
		regions = seed.table("regions");
		cuisines = seed.table("cuisines");
		stores = seed.table("stores");
		categories = seed.table("categories");
		foods = seed.table("foods");
		seatCategories = seed.table("seat_categories");
		seats = seed.table("seats");
		mealtimes = seed.table("mealtimes");
		versions = seed.table("versions");
		for (Map<String, String> r : seed.table("addresses")) {
			Address a = new Address();
			a.id = r.get("consignee_id");
			a.userid = r.get("user_id");
			a.name = r.get("name");
			a.mobile = r.get("mobile");
			a.address = r.get("address");
			a.region_id = r.get("region_id");
			a.zipcode = r.get("zipcode");
			a.isDefault = "1".equals(r.get("is_default"));
			addresses.add(a);
		}
		for (Map<String, String> r : seed.table("comments")) {
			Comment c = new Comment();
			c.id = r.get("comment_id");
			c.store_id = r.get("store_id");
			c.userid = r.get("user_id");
			c.rank = r.get("rank");
			c.body = r.get("body");
			c.ctime = r.get("ctime");
			for (String img : r.get("images").split(","))
				if (!img.trim().isEmpty())
					c.images.add(s.image(img.trim()));
			comments.add(c);
		}
		for (Map<String, String> r : seed.table("orders"))
			orders.add(seedOrder(r));

		s.on("Cas/Login", this::login);
		s.on("Cas/ResetPassword", this::resetPassword);
		s.on("Base/GetAreaByGps", this::areaByGps);
		s.on("Store/Cate_WM_UserRegOne", this::regOne);
		s.on("Store/Cate_WM_UserRegTwo", this::regTwo);
		s.on("Store/Cate_WM_UserRegThree", this::regThree);
		s.on("Store/Cate_WM_ForgetPasswordOne", this::forgetOne);
		s.on("Store/Cate_WM_ForgetPasswordTwo", this::forgetTwo);
		s.on("Store/Cate_WM_ForgetPasswordThree", this::forgetThree);
		s.on("Store/Cate_UploadAvatar", this::uploadAvatar);
		s.on("Store/Cate_WM_GetAddressList", this::addressList);
		s.on("Store/Cate_WM_DelAddress", this::delAddress);
		s.on("Store/Cate_WM_SetDefaultAddress", this::setDefaultAddress);
		s.on("Store/Cate_WM_AddAddress", this::addAddress);
		s.on("Store/Cate_WM_EditAddress", this::editAddress);
		s.on("Store/GetMyOrder", this::myOrders);
		s.on("Store/Cate_DeleteOrder", this::deleteOrder);
		s.on("Store/Cate_GetOrderDetail", this::orderDetail);
		s.on("Store/Cate_WM_AddOrder", this::addTakeawayOrder);
		s.on("Store/Cate_DC_AddOrder", this::addDineInOrder);
		s.on("Store/Cate_GetCuisine", q -> cuisines);
		s.on("Store/Cate_DC_GetStroeList", this::dineInStores);
		s.on("Store/Cate_WM_StoreList", this::takeawayStores);
		s.on("Store/Cate_DC_GetStroeDetail", this::storeDetail);
		s.on("Store/Cate_DC_Comments", this::storeComments);
		s.on("Store/Cate_DC_GetSeats", this::seats);
		s.on("Store/Cate_DC_GetMealtimes", this::mealtimes);
		s.on("Store/Cate_DC_GetFoodCuisine", this::menu);
		s.on("Store/Cate_UploadPhoto", this::uploadPhoto);
		s.on("Store/Cate_WM_Comment", this::comment);
		s.on("Store/Cate_Feedback", this::feedback);
		s.on("Store/Cate_More_CheckVersion", this::checkVersion);
		s.on("Store/Cate_More_SingleArticle", this::article);
	}

	// ---- accounts ----

	private Object login(Req q) throws Fail {
		StubServer.User u = s.userByPhone(q.p("phone"));
		if (u == null || !u.password.equals(q.p("password")))
			throw new Fail("用户名或密码错误");
		return StubServer.map("userid", u.id, "phone", u.phone, "avatar", u.avatar, "nickname", u.nickname);
	}

	private Object resetPassword(Req q) throws Fail {
		StubServer.User u = q.user();
		if (!u.password.equals(q.p("password")))
			throw new Fail("原密码错误");
		if (q.p("password_new").isEmpty())
			throw new Fail("请输入新密码");
		u.password = q.p("password_new");
		return StubServer.map("password_new", u.password);
	}

	private Object regOne(Req q) throws Fail {
		String mobile = q.p("mobile");
		if (mobile.isEmpty())
			throw new Fail("请输入手机号");
		if (s.userByPhone(mobile) != null)
			throw new Fail("该手机号已注册");
		String code = code();
		regCodes.put(mobile, code);
		regVerified.remove(mobile);
		s.text(mobile, code);
		return "";
	}

	private Object regTwo(Req q) throws Fail {
		String code = regCodes.get(q.p("mobile"));
		if (code == null || !code.equals(q.p("code")))
			throw new Fail("验证码错误");
		regVerified.add(q.p("mobile"));
		return "";
	}

	private Object regThree(Req q) throws Fail {
		String phone = q.p("username");
		if (s.userByPhone(phone) != null)
			throw new Fail("该手机号已注册");
		if (!regVerified.contains(phone))
			throw new Fail("请先验证手机号");
		if (q.p("password").isEmpty())
			throw new Fail("请输入密码");
		s.addUser(phone, q.p("password"), q.p("nick"));
		regVerified.remove(phone);
		regCodes.remove(phone);
		return new Ok("注册成功", "");
	}

	private Object forgetOne(Req q) throws Fail {
		String mobile = q.p("mobile");
		if (s.userByPhone(mobile) == null)
			throw new Fail("该手机号未注册");
		String code = code();
		forgetCodes.put(mobile, code);
		forgetVerified.remove(mobile);
		s.text(mobile, code);
		return "";
	}

	private Object forgetTwo(Req q) throws Fail {
		String code = forgetCodes.get(q.p("mobile"));
		if (code == null || !code.equals(q.p("code")))
			throw new Fail("验证码错误");
		forgetVerified.add(q.p("mobile"));
		return "";
	}

	private Object forgetThree(Req q) throws Fail {
		String phone = q.p("phone");
		StubServer.User u = s.userByPhone(phone);
		if (u == null)
			throw new Fail("该手机号未注册");
		if (!forgetVerified.contains(phone))
			throw new Fail("请先验证手机号");
		if (q.p("password").isEmpty())
			throw new Fail("请输入密码");
		u.password = q.p("password");
		forgetVerified.remove(phone);
		forgetCodes.remove(phone);
		return new Ok("密码已重置", "");
	}

	private String code() {
		return String.valueOf(100000 + random.nextInt(900000));
	}

	private Object uploadAvatar(Req q) throws Fail {
		StubServer.User u = q.user();
		Req.Upload f = q.file("file");
		if (f == null || f.data.length == 0)
			throw new Fail("请选择图片");
		u.avatar = s.saveFile(f);
		return u.avatar;
	}

	// ---- regions ----

	private Object areaByGps(Req q) {
		double[] at = StubServer.position(q);
		Map<String, String> nearest = null;
		double best = Double.MAX_VALUE;
		for (Map<String, String> r : regions) {
			double d = distance(r, at);
			if (d < best) {
				best = d;
				nearest = r;
			}
		}
		List<Object> out = new ArrayList<>();
		for (Map<String, String> r : regions)
			out.add(StubServer.map("region_id", r.get("region_id"), "region_name", r.get("region_name"), "pid",
					r.get("pid"), "is_area_now", r == nearest ? "true" : "false"));
		return out;
	}

	// ---- addresses ----

	private Map<String, Object> addressRow(Address a) {
		return StubServer.map("consignee_id", a.id, "name", a.name, "mobile", a.mobile, "address", a.address,
				"is_default", a.isDefault ? "1" : "0", "region_id", a.region_id, "zipcode", a.zipcode);
	}

	private Object addressList(Req q) throws Fail {
		StubServer.User u = s.needUser(q.p("user_id"));
		// the default comes first: the client takes row 0 for the default when it edits
		List<Object> out = new ArrayList<>();
		for (Address a : addresses)
			if (a.userid.equals(u.id))
				out.add(a.isDefault ? 0 : out.size(), addressRow(a));
		return out;
	}

	private Address address(StubServer.User u, String id) throws Fail {
		for (Address a : addresses)
			if (a.id.equals(id) && a.userid.equals(u.id))
				return a;
		throw new Fail("地址不存在");
	}

	private Object delAddress(Req q) throws Fail {
		StubServer.User u = q.user();
		Address a = address(u, q.p("consignee_id"));
		addresses.remove(a);
		if (a.isDefault)
			for (Address b : addresses)
				if (b.userid.equals(u.id)) {
					b.isDefault = true;
					break;
				}
		return new Ok("删除成功", "");
	}

	private Object setDefaultAddress(Req q) throws Fail {
		StubServer.User u = q.user();
		Address a = address(u, q.p("consignee_id"));
		for (Address b : addresses)
			if (b.userid.equals(u.id))
				b.isDefault = b == a;
		return new Ok("设置成功", "");
	}

	private void fill(Address a, Req q) throws Fail {
		if (q.p("name").trim().isEmpty() || q.p("mobile").trim().isEmpty() || q.p("address").trim().isEmpty())
			throw new Fail("请填写联系人、电话和地址");
		a.name = q.p("name");
		a.mobile = q.p("mobile");
		a.address = q.p("address");
		a.region_id = q.p("region_id");
	}

	private Object addAddress(Req q) throws Fail {
		StubServer.User u = q.user();
		Address a = new Address();
		fill(a, q);
		a.id = String.valueOf(nextId++);
		a.userid = u.id;
		a.zipcode = "";
		a.isDefault = true;
		for (Address b : addresses)
			if (b.userid.equals(u.id))
				a.isDefault = false;
		addresses.add(a);
		return new Ok("添加成功", "");
	}

	private Object editAddress(Req q) throws Fail {
		StubServer.User u = q.user();
		Address a = address(u, q.p("consignee_id"));
		fill(a, q);
		return new Ok("修改成功", "");
	}

	// ---- stores ----

	private Map<String, String> store(String id) throws Fail {
		Map<String, String> st = storeOrNull(id);
		if (st == null)
			throw new Fail("店铺不存在");
		return st;
	}

	private Map<String, String> storeOrNull(String id) {
		for (Map<String, String> r : stores)
			if (r.get("store_id").equals(id))
				return r;
		return null;
	}

	private static double distance(Map<String, String> r, double[] at) {
		return StubServer.distance(at[0], at[1], Double.parseDouble(r.get("latitude")),
				Double.parseDouble(r.get("longitude")));
	}

	private List<Comment> commentsOf(String storeId) {
		List<Comment> out = new ArrayList<>();
		for (int i = comments.size() - 1; i >= 0; i--)
			if (comments.get(i).store_id.equals(storeId))
				out.add(comments.get(i));
		return out;
	}

	/** The mean rank of the store's comments (one decimal), or the seed's score while it has none. */
	private String avgPoint(Map<String, String> st) {
		List<Comment> cs = commentsOf(st.get("store_id"));
		if (cs.isEmpty())
			return st.get("avg_point");
		double sum = 0;
		for (Comment c : cs)
			sum += Double.parseDouble(c.rank);
		return String.format("%.1f", sum / cs.size());
	}

	private String sales(Map<String, String> st) {
		int n = Integer.parseInt(st.get("sales"));
		for (Order o : orders)
			if (o.store_id.equals(st.get("store_id")))
				n++;
		return String.valueOf(n);
	}

	/** The list fields both store lists send. */
	private Map<String, Object> storeRow(Map<String, String> st, double distance) {
		return StubServer.map("store_id", st.get("store_id"), "store_name", st.get("store_name"), "address",
				st.get("address"), "avg_price", st.get("avg_price"), "avg_point", avgPoint(st), "image_url",
				s.image(st.get("image")), "image_default", s.image(st.get("image")), "distance",
				String.valueOf(Math.round(distance)), "is_dingcan", st.get("is_dingcan"), "is_waimai",
				st.get("is_waimai"), "is_activity", st.get("is_activity"), "memo", st.get("memo"), "longitude",
				st.get("longitude"), "latitude", st.get("latitude"));
	}

	/** Sorts the stores nearest first. */
	private static void nearest(List<Map<String, String>> picked, double[] at) {
		picked.sort((a, b) -> Double.compare(distance(a, at), distance(b, at)));
	}

	private Object dineInStores(Req q) {
		double[] at = StubServer.position(q);
		double[] radius = { 0, 1000, 3000, 5000, 10000 };
		int dv = q.i("distance_val", 0);
		List<Map<String, String>> picked = new ArrayList<>();
		for (Map<String, String> st : stores) {
			if (!"1".equals(st.get("is_dingcan")))
				continue;
			if (!q.p("area_val").isEmpty() && !q.p("area_val").equals(st.get("region_id")))
				continue;
			if (!q.p("taste").isEmpty() && !q.p("taste").equals(st.get("cuisine_id")))
				continue;
			if (dv > 0 && dv < radius.length && distance(st, at) > radius[dv])
				continue;
			if ("1".equals(q.p("is_activity")) && !"1".equals(st.get("is_activity")))
				continue;
			picked.add(st);
		}
		nearest(picked, at);
		List<Object> rows = new ArrayList<>();
		for (Map<String, String> st : picked)
			rows.add(storeRow(st, distance(st, at)));
		return StubServer.map("storelist", StubServer.page(rows, q.i("p", 1), q.i("psize", 10)));
	}

	/** Whether value lies in band n of the bounds: band 0 = any, band n = [bounds[n-1], bounds[n]), last = open. */
	private static boolean inBand(double value, int n, double[] bounds) {
		if (n <= 0 || n > bounds.length)
			return true;
		double lo = bounds[n - 1];
		return value >= lo && (n == bounds.length || value < bounds[n]);
	}

	private Object takeawayStores(Req q) {
		double[] at = StubServer.position(q);
		List<Map<String, String>> picked = new ArrayList<>();
		for (Map<String, String> st : stores) {
			if (!"1".equals(st.get("is_waimai")))
				continue;
			if (!q.p("taste").isEmpty() && !q.p("taste").equals(st.get("cuisine_id")))
				continue;
			// shipping_fee bands: 1 = 0-5, 2 = 5-10, 3 = 10-15, 4 = 15-20, 5 = 20 and up
			if (!inBand(Double.parseDouble(st.get("shipping_fee")), q.i("shipping_fee", 0), new double[] { 0, 5, 10, 15, 20 }))
				continue;
			// avg_price bands: 1 = 20-40, 2 = 40-60, 3 = 60-100, 4 = 100 and up
			if (!inBand(Double.parseDouble(st.get("avg_price")), q.i("avg_price", 0), new double[] { 20, 40, 60, 100 }))
				continue;
			if (!q.p("keywords").isEmpty() && !st.get("store_name").contains(q.p("keywords")))
				continue;
			picked.add(st);
		}
		nearest(picked, at);
		List<Object> rows = new ArrayList<>();
		for (Map<String, String> st : picked) {
			Map<String, Object> row = storeRow(st, distance(st, at));
			row.put("shipping_fee", st.get("shipping_fee"));
			row.put("consumption_min", st.get("consumption_min"));
			row.put("open_time_start", st.get("open_time_start"));
			row.put("open_time_end", st.get("open_time_end"));
			row.put("sales", sales(st));
			rows.add(row);
		}
		// the app sends the page size under the key "psize " (with a trailing space)
		return StubServer.map("storelist", StubServer.page(rows, q.i("p", 1), q.i("psize ", 10)));
	}

	private Map<String, Object> commentRow(Comment c) {
		StubServer.User u = s.user(c.userid);
		return StubServer.map("id", c.id, "userid", c.userid, "nickname", u == null ? "" : u.nickname, "body",
				c.body, "rank", c.rank, "ctime", c.ctime, "images", c.images);
	}

	private Object storeDetail(Req q) throws Fail {
		Map<String, String> st = store(q.p("store_id"));
		double[] at = StubServer.position(q);
		List<Comment> cs = commentsOf(st.get("store_id"));
		Map<String, Object> info = StubServer.map("store_name", st.get("store_name"),
				"tel", st.get("tel"), "address", st.get("address"), "avg_price", st.get("avg_price"), "open_time",
				st.get("open_time_start") + "-" + st.get("open_time_end"), "consumption_min",
				st.get("consumption_min"), "shipping_fee", st.get("shipping_fee"), "comment_count",
				String.valueOf(cs.size()), "avg_point", avgPoint(st), "image_default", s.image(st.get("image")),
				"is_waimai", st.get("is_waimai"), "is_dingcan", st.get("is_dingcan"), "body", st.get("body"),
				"distance", String.valueOf(Math.round(distance(st, at))));
		Object latest = "";
		if (!cs.isEmpty()) {
			List<Object> rows = new ArrayList<>();
			for (Comment c : cs.subList(0, Math.min(3, cs.size())))
				rows.add(commentRow(c));
			latest = rows;
		}
		return StubServer.map("info", info, "comments", latest);
	}

	private Object storeComments(Req q) throws Fail {
		Map<String, String> st = store(q.p("store_id"));
		List<Object> rows = new ArrayList<>();
		for (Comment c : commentsOf(st.get("store_id")))
			rows.add(commentRow(c));
		return StubServer.page(rows, q.i("p", 1), q.i("psize", 20));
	}

	// ---- seats, meal times, menus ----

	/** The meal times still free for a seat of a store on a day. */
	private List<Map<String, String>> freeMealtimes(String storeId, String seatId, String day) {
		List<Map<String, String>> out = new ArrayList<>();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		if (day.compareTo(today) < 0)
			return out;
		for (Map<String, String> m : mealtimes) {
			boolean taken = false;
			for (Order o : orders)
				if (!o.deleted && "1".equals(o.type) && o.store_id.equals(storeId) && o.pre_seat_id.equals(seatId)
						&& o.pre_day.equals(day) && o.pre_mealtime.equals(m.get("mealtime")))
					taken = true;
			if (!taken)
				out.add(m);
		}
		return out;
	}

	private Map<String, String> seat(Map<String, String> st, String seatId) throws Fail {
		for (Map<String, String> c : seatCategories)
			if (c.get("seating").equals(st.get("seating")))
				for (Map<String, String> seat : seats)
					if (seat.get("category_id").equals(c.get("category_id")) && seat.get("seat_id").equals(seatId))
						return seat;
		throw new Fail("座位不存在");
	}

	private Object seats(Req q) throws Fail {
		Map<String, String> st = store(q.p("store_id"));
		if (!"1".equals(st.get("is_dingcan")))
			throw new Fail("该店铺不接受订座");
		List<Object> out = new ArrayList<>();
		for (Map<String, String> c : seatCategories) {
			if (!c.get("seating").equals(st.get("seating")))
				continue;
			List<Object> list = new ArrayList<>();
			for (Map<String, String> seat : seats)
				if (seat.get("category_id").equals(c.get("category_id")))
					list.add(StubServer.map("seat_id", seat.get("seat_id"), "alias", seat.get("alias"), "allow_book",
							freeMealtimes(st.get("store_id"), seat.get("seat_id"), q.p("pre_day")).isEmpty() ? "0" : "1"));
			out.add(StubServer.map("category_id", c.get("category_id"), "title", c.get("title"), "consumption_min",
					c.get("consumption_min"), "seats", list));
		}
		return out;
	}

	private Object mealtimes(Req q) throws Fail {
		Map<String, String> st = store(q.p("store_id"));
		seat(st, q.p("seat_id"));
		List<Map<String, String>> free = freeMealtimes(st.get("store_id"), q.p("seat_id"), q.p("pre_day"));
		if (free.isEmpty())
			throw new Fail("该座位当天已订满");
		return free;
	}

	private List<Map<String, String>> menuFoods(Map<String, String> st) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> f : foods)
			if (f.get("menu").equals(st.get("menu")))
				out.add(f);
		return out;
	}

	private Object menu(Req q) throws Fail {
		Map<String, String> st = store(q.p("store_id"));
		List<Object> cats = new ArrayList<>();
		for (Map<String, String> c : categories)
			if (c.get("menu").equals(st.get("menu")))
				cats.add(StubServer.map("category_id", c.get("category_id"), "title", c.get("title")));
		List<Object> dishes = new ArrayList<>();
		for (Map<String, String> f : menuFoods(st))
			dishes.add(StubServer.map("food_id", f.get("food_id"), "category_id", f.get("category_id"), "title",
					f.get("title"), "price", f.get("price"), "memo", f.get("memo"), "image_default",
					s.image(f.get("image")), "body", f.get("body")));
		List<Object> info = new ArrayList<>();
		info.add(StubServer.map("tel", st.get("tel"), "address", st.get("address")));
		return StubServer.map("categories", cats, "foods", dishes, "store_info", info);
	}

	// ---- orders ----

	/** Fills the order's items from "food_id:count,food_id:count" with the store's own prices; returns their sum. */
	private BigDecimal items(Order o, Map<String, String> st, String spec) throws Fail {
		BigDecimal sum = BigDecimal.ZERO;
		for (String part : spec.split(",")) {
			if (part.trim().isEmpty())
				continue;
			String[] kv = part.trim().split(":");
			int count;
			try {
				count = kv.length > 1 ? Integer.parseInt(kv[1].trim()) : 1;
			} catch (NumberFormatException e) {
				throw new Fail("菜品数量错误");
			}
			if (count < 1)
				throw new Fail("菜品数量错误");
			Map<String, String> food = null;
			for (Map<String, String> f : menuFoods(st))
				if (f.get("food_id").equals(kv[0].trim()))
					food = f;
			if (food == null)
				throw new Fail("菜品不存在");
			BigDecimal price = new BigDecimal(food.get("price"));
			sum = sum.add(price.multiply(BigDecimal.valueOf(count)));
			o.items.add(StubServer.map("food_id", food.get("food_id"), "title", food.get("title"), "quantity",
					String.valueOf(count), "price", food.get("price")));
		}
		return sum;
	}

	private Order newOrder(StubServer.User u, Map<String, String> st, String type, Req q) {
		Order o = new Order();
		o.id = String.valueOf(nextId++);
		o.number = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.id;
		o.type = type;
		o.userid = u.id;
		o.store_id = st.get("store_id");
		o.ctime = StubServer.now();
		o.remark = q.p("remark");
		return o;
	}

	/** A seeded order: items and total from the store's menu (plus shipping for takeaway), seat name from the seats. */
	private Order seedOrder(Map<String, String> r) {
		Order o = new Order();
		o.id = r.get("order_id");
		o.number = r.get("order_number");
		o.type = r.get("order_type");
		o.userid = r.get("user_id");
		o.store_id = r.get("store_id");
		o.ctime = r.get("ctime");
		o.pay_status = r.get("pay_status");
		o.pay_time = r.get("pay_time");
		o.is_comment = r.get("is_comment");
		try {
			Map<String, String> st = store(o.store_id);
			o.total = items(o, st, r.get("foods"));
			if ("2".equals(o.type))
				deliver(o, st, o.total, address(s.user(o.userid), r.get("consignee_id")));
			else
				reserve(o, seat(st, r.get("pre_seat_id")), r.get("pre_day"), r.get("pre_mealtime"));
		} catch (Fail e) {
			throw new IllegalStateException("seed order " + o.id + ": " + e.getMessage());
		}
		return o;
	}

	/** Takeaway: the food plus the store's shipping fee, delivered to the address. */
	private static void deliver(Order o, Map<String, String> st, BigDecimal food, Address a) {
		o.total = food.add(new BigDecimal(st.get("shipping_fee")));
		o.consignee_address = a.address;
	}

	/** Dine-in: the reserved seat (named by its category and alias), day and meal time. */
	private void reserve(Order o, Map<String, String> seat, String day, String mealtime) {
		o.pre_seat_id = seat.get("seat_id");
		for (Map<String, String> c : seatCategories)
			if (c.get("category_id").equals(seat.get("category_id")))
				o.pre_seat_name = c.get("title") + " " + seat.get("alias");
		o.pre_day = day;
		o.pre_mealtime = mealtime;
	}

	private static String money(BigDecimal v) {
		return v.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
	}

	private Object addTakeawayOrder(Req q) throws Fail {
		StubServer.User u = q.user();
		Map<String, String> st = store(q.p("store_id"));
		if (!"1".equals(st.get("is_waimai")))
			throw new Fail("该店铺不提供外卖");
		Address a = address(u, q.p("consignee_id"));
		Order o = newOrder(u, st, "2", q);
		BigDecimal food = items(o, st, q.p("foods"));
		if (o.items.isEmpty())
			throw new Fail("请选择菜品");
		if (food.compareTo(new BigDecimal(st.get("consumption_min"))) < 0)
			throw new Fail("未达到起送价￥" + st.get("consumption_min"));
		deliver(o, st, food, a);
		orders.add(o);
		return new Ok("下单成功", StubServer.map("order_number", o.number, "total_amount", money(o.total)));
	}

	private Object addDineInOrder(Req q) throws Fail {
		StubServer.User u = q.user();
		Map<String, String> st = store(q.p("store_id"));
		if (!"1".equals(st.get("is_dingcan")))
			throw new Fail("该店铺不接受订座");
		Map<String, String> seat = seat(st, q.p("pre_seat_id"));
		boolean free = false;
		for (Map<String, String> m : freeMealtimes(st.get("store_id"), q.p("pre_seat_id"), q.p("pre_day")))
			if (m.get("mealtime").equals(q.p("pre_mealtime")))
				free = true;
		if (!free)
			throw new Fail("该时段已被预订");
		Order o = newOrder(u, st, "1", q);
		o.total = items(o, st, q.p("foods"));
		reserve(o, seat, q.p("pre_day"), q.p("pre_mealtime"));
		orders.add(o);
		return new Ok("预订成功", StubServer.map("order_number", o.number, "total_amount", money(o.total)));
	}

	private Map<String, Object> orderRow(Order o) {
		return StubServer.map("order_id", o.id, "order_number", o.number, "order_type", o.type, "store_id",
				o.store_id, "store_name", storeOrNull(o.store_id).get("store_name"), "is_comment", o.is_comment,
				"allow_refund", "0", "pre_seat_id", o.pre_seat_id, "pre_seat_name", o.pre_seat_name, "pre_day",
				o.pre_day, "pre_mealtime", o.pre_mealtime, "total_amount", money(o.total), "order_status",
				"0", "pay_status", o.pay_status, "pay_time", o.pay_time, "ctime", o.ctime, "items",
				o.items);
	}

	private Object myOrders(Req q) throws Fail {
		StubServer.User u = q.user();
		List<Order> mine = new ArrayList<>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			Order o = orders.get(i);
			if (o.deleted || !o.userid.equals(u.id))
				continue;
			if (!q.p("pay_status").isEmpty() && !q.p("pay_status").equals(o.pay_status))
				continue;
			mine.add(o);
		}
		mine.sort(Comparator.comparing((Order o) -> o.ctime).reversed()); // newest first; same time: latest placed first
		List<Object> out = new ArrayList<>();
		for (Order o : mine)
			out.add(orderRow(o));
		return out;
	}

	/** The user's order by order number or order id. */
	private Order order(StubServer.User u, String key) throws Fail {
		for (Order o : orders)
			if (!o.deleted && o.userid.equals(u.id) && (o.number.equals(key) || o.id.equals(key)))
				return o;
		throw new Fail("订单不存在");
	}

	private Object deleteOrder(Req q) throws Fail {
		StubServer.User u = q.user();
		List<Order> picked = new ArrayList<>();
		for (String key : q.p("order_number").split(","))
			if (!key.trim().isEmpty())
				picked.add(order(u, key.trim()));
		if (picked.isEmpty())
			throw new Fail("请选择订单");
		for (Order o : picked)
			o.deleted = true;
		return new Ok("删除成功", "");
	}

	private Object orderDetail(Req q) throws Fail {
		Order o = order(q.user(), q.p("order_number"));
		Map<String, Object> row = orderRow(o);
		Map<String, String> st = storeOrNull(o.store_id);
		row.put("tel", st.get("tel"));
		row.put("address", st.get("address"));
		row.put("remark", o.remark);
		row.put("consignee_address", o.consignee_address);
		return row;
	}

	// ---- comments ----

	private Object uploadPhoto(Req q) throws Fail {
		q.user();
		Req.Upload f = q.file("file");
		if (f == null || f.data.length == 0)
			throw new Fail("请选择图片");
		String id = String.valueOf(nextId++);
		String url = s.saveFile(f);
		attachments.put(id, url);
		return StubServer.map("attach_id", id, "filepath", url);
	}

	private Object comment(Req q) throws Fail {
		StubServer.User u = q.user();
		Order o = order(u, q.p("to_id"));
		if ("1".equals(o.is_comment))
			throw new Fail("该订单已评价");
		if (q.p("body").trim().isEmpty())
			throw new Fail("请输入评论内容");
		double rank;
		try {
			rank = Double.parseDouble(q.p("rank"));
		} catch (NumberFormatException e) {
			throw new Fail("请评分");
		}
		Comment c = new Comment();
		c.id = String.valueOf(nextId++);
		c.store_id = o.store_id;
		c.userid = u.id;
		c.body = q.p("body");
		c.rank = String.format("%.1f", Math.max(1, Math.min(5, rank)));
		c.ctime = StubServer.now();
		for (String id : q.p("share_photo_ids").split(","))
			if (attachments.containsKey(id.trim()))
				c.images.add(attachments.get(id.trim()));
		comments.add(c);
		o.is_comment = "1";
		return new Ok("评论成功", "");
	}

	// ---- More tab ----

	private Object feedback(Req q) throws Fail {
		StubServer.User u = q.user();
		if (q.p("body").trim().isEmpty())
			throw new Fail("请输入反馈内容");
		feedback.add(new String[] { u.id, q.p("body"), StubServer.now() });
		return new Ok("提交成功", "");
	}

	/** Compares dotted version names numerically ("1.10" > "1.9"). */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? num(x[i]) : 0, r = i < y.length ? num(y[i]) : 0;
			if (p != r)
				return Integer.compare(p, r);
		}
		return 0;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.replaceAll("\\D", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private Object checkVersion(Req q) throws Fail {
		for (Map<String, String> v : versions)
			if (v.get("platform").equals(q.p("platform"))) {
				if (compareVersions(v.get("version"), q.p("curr_code")) > 0)
					return new Ok("发现新版本 " + v.get("version"), StubServer.map("filepath",
							s.url(v.get("filepath"))));
				throw new Fail("已是最新版本");
			}
		throw new Fail("已是最新版本");
	}

	private Object article(Req q) throws Fail {
		if (s.article(q.p("article_id")) == null)
			throw new Fail("文章不存在");
		return s.url("/articlemobile/index/detail?content_id=" + q.p("article_id"));
	}
}
