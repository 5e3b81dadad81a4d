// Stand-in server (replacement for the app's HTTP backend): the StoreCommunity endpoints.
// Residential communities (小区) by region with residents, their adverts, tickets (type "1" repair/complaint,
// type "2" owner proposal) with replies and the owner's verdict, and property notices (公告) with supporters
// and comments. Browsing data comes from the seed (seed/community.txt); what users do is kept in memory for the run.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Community {
	/** Rows on one page of every StoreCommunity list (the app sends no page size and assumes 10). */
	static final int PSIZE = 10;
	/** Adverts the detail screen can show (it has five thumbnail slots). */
	static final int MAX_ADVERTS = 5;
	/** Latest proposals shown on a community's detail. */
	static final int DETAIL_TICKETS = 5;
	/** Latest replies shown on a proposal's detail (the rest are on the reply list). */
	static final int DETAIL_REPLIES = 5;
	/** Latest comments and supporters shown on a notice's detail. */
	static final int DETAIL_COMMENTS = 5, DETAIL_SUPPORTERS = 10;

	static final class Estate {
		String id, region, name, category, address, company, tel, image, support, against, body, latitude, longitude;
		final List<String[]> adverts = new ArrayList<>(); // {image url, link url}
		final Set<String> residents = new LinkedHashSet<>();
	}

	static final class Ticket {
		String id, storeId, userid, type, status = "0", evaluate = "0", body, ctime;
		final List<String> attachments = new ArrayList<>();
		final List<Reply> replies = new ArrayList<>();
	}

	static final class Reply {
		String id, toId, userid, group, nickname, avatar, body, ctime;
	}

	static final class Notice {
		String id, storeId, title, memo, image, ctime, body;
		final Set<String> supporters = new LinkedHashSet<>();
		final List<Comment> comments = new ArrayList<>();
	}

	static final class Comment {
		String id, userid, body, ctime;
	}

	private final StubServer s;
	private final Map<String, String> categories = new LinkedHashMap<>();
	private final Map<String, Estate> estates = new LinkedHashMap<>();
	private final Map<String, Ticket> tickets = new LinkedHashMap<>();
	private final Map<String, Notice> notices = new LinkedHashMap<>();
	private int nextTicket = 1, nextReply = 1, nextComment = 1;

	Community(StubServer s) {
		this.s = s;
		load(s.seed());
		on("GetListing", this::getListing);
		on("GetDetail", this::getDetail);
		on("GetAdvert", this::getAdvert);
		on("RequestResident", this::requestResident);
		on("RequestMoveAway", this::requestMoveAway);
		on("GetTicketListingTwo", this::getTicketListingTwo);
		on("GetTicketDetailTwo", this::getTicketDetailTwo);
		on("GetTicketReplyListingTwo", this::getTicketReplyListingTwo);
		on("GetTicketListing", this::getTicketListing);
		on("GetTicketDetailOne", this::getTicketDetailOne);
		on("GetTicketReplyListingOne", this::getTicketReplyListingOne);
		on("ReplyTicket", this::replyTicket);
		on("EvaluateTicket", this::evaluateTicket);
		on("AddFeedback", this::addFeedback);
		on("AddProposal", this::addProposal);
		on("GetEstateListing", this::getEstateListing);
		on("GetEstateDetail", this::getEstateDetail);
		on("AddComment", this::addComment);
		on("EvaluateEstate", this::evaluateEstate);
		on("GetCommentListing", this::getCommentListing);
	}

	private void on(String name, Handler h) {
		s.on("StoreCommunity/" + name, h);
	}

	// ---- seed ----

	private void load(Seed seed) {
		for (Map<String, String> r : seed.table("community_categories"))
			categories.put(r.get("category_id"), r.get("category_name"));
		for (Map<String, String> r : seed.table("communities")) {
			Estate e = new Estate();
			e.id = r.get("store_id");
			e.region = r.get("region_id");
			e.name = r.get("store_name");
			e.category = r.get("category_id");
			e.address = r.get("address");
			e.company = r.get("company_name");
			e.tel = r.get("tel");
			e.latitude = r.get("latitude");
			e.longitude = r.get("longitude");
			e.image = s.image(r.get("image"));
			e.support = r.get("nums_support");
			e.against = r.get("nums_against");
			e.body = r.get("body");
			estates.put(e.id, e);
		}
		for (Map<String, String> r : seed.table("community_residents"))
			estates.get(r.get("store_id")).residents.add(r.get("user_id"));
		for (Map<String, String> r : seed.table("community_adverts")) {
			String link = r.get("link");
			estates.get(r.get("store_id")).adverts.add(new String[] { s.image(r.get("image")), link.startsWith("/") ? s.url(link) : link });
		}
		for (Map<String, String> r : seed.table("community_tickets")) {
			Ticket t = new Ticket();
			t.id = r.get("ticket_id");
			t.storeId = r.get("store_id");
			t.userid = r.get("user_id");
			t.type = r.get("type");
			t.status = r.get("status");
			t.evaluate = r.get("evaluate_result");
			t.ctime = r.get("ctime");
			t.body = r.get("body");
			for (String a : r.get("attachments").split(","))
				if (!a.trim().isEmpty())
					t.attachments.add(s.image(a.trim()));
			tickets.put(t.id, t);
			nextTicket = Math.max(nextTicket, Integer.parseInt(t.id) + 1);
		}
		for (Map<String, String> r : seed.table("community_ticket_replies")) {
			Reply p = new Reply();
			p.id = String.valueOf(nextReply++);
			p.toId = r.get("ticket_id");
			p.userid = r.get("user_id");
			p.group = r.get("user_group_id");
			p.nickname = r.get("nickname");
			p.avatar = s.image(r.get("avatar"));
			p.ctime = r.get("ctime");
			p.body = r.get("body");
			tickets.get(p.toId).replies.add(p);
		}
		for (Map<String, String> r : seed.table("community_notices")) {
			Notice n = new Notice();
			n.id = r.get("content_id");
			n.storeId = r.get("store_id");
			n.title = r.get("title");
			n.memo = r.get("memo");
			n.image = s.image(r.get("image"));
			n.ctime = r.get("ctime");
			n.body = r.get("body");
			notices.put(n.id, n);
		}
		for (Map<String, String> r : seed.table("community_notice_supporters"))
			notices.get(r.get("content_id")).supporters.add(r.get("user_id"));
		for (Map<String, String> r : seed.table("community_notice_comments")) {
			Comment c = new Comment();
			c.id = String.valueOf(nextComment++);
			c.userid = r.get("user_id");
			c.ctime = r.get("ctime");
			c.body = r.get("body");
			notices.get(r.get("content_id")).comments.add(c);
		}
	}

	// ---- lookups ----

	private Estate estate(String storeId) throws Fail {
		Estate e = estates.get(storeId);
		if (e == null)
			throw new Fail("社区不存在");
		return e;
	}

	/** The community a ticket goes to: the one sent, or (none sent) the first the user lives in. */
	private Estate estateFor(String storeId, StubServer.User u) throws Fail {
		if (!storeId.isEmpty())
			return estate(storeId);
		for (Estate e : estates.values())
			if (e.residents.contains(u.id))
				return e;
		throw new Fail("请先入住社区");
	}

	private Ticket ticket(String id, String type) throws Fail {
		Ticket t = tickets.get(id);
		if (t == null || (type != null && !t.type.equals(type)))
			throw new Fail("2".equals(type) ? "该提议不存在" : "该业务不存在");
		return t;
	}

	private Notice notice(String id) throws Fail {
		Notice n = notices.get(id);
		if (n == null)
			throw new Fail("该公告不存在");
		return n;
	}

	private String storeName(String storeId) {
		Estate e = estates.get(storeId);
		return e == null ? "" : e.name;
	}

	private String nickname(String userid) {
		StubServer.User u = s.user(userid);
		if (u == null)
			return "";
		return u.nickname.isEmpty() ? u.phone : u.nickname;
	}

	private String avatar(String userid) {
		StubServer.User u = s.user(userid);
		return u == null ? "" : u.avatar;
	}

	/** Newest first: by ctime, then by id. */
	private static <T> Comparator<T> newestFirst(java.util.function.Function<T, String> ctime, java.util.function.Function<T, String> id) {
		Comparator<T> c = Comparator.comparing(ctime);
		c = c.thenComparing(x -> Integer.parseInt(id.apply(x)));
		return c.reversed();
	}

	private static final Comparator<Ticket> TICKETS = newestFirst(t -> t.ctime, t -> t.id);
	private static final Comparator<Reply> REPLIES = newestFirst(p -> p.ctime, p -> p.id);
	private static final Comparator<Comment> COMMENTS = newestFirst(c -> c.ctime, c -> c.id);
	private static final Comparator<Notice> NOTICES = newestFirst(n -> n.ctime, n -> n.id);

	/** The tickets the filter accepts, newest first. */
	private List<Ticket> tickets(java.util.function.Predicate<Ticket> filter) {
		List<Ticket> list = new ArrayList<>();
		for (Ticket t : tickets.values())
			if (filter.test(t))
				list.add(t);
		list.sort(TICKETS);
		return list;
	}

	/** The community's proposals (type-2 tickets), newest first. */
	private List<Ticket> proposals(Estate e) {
		return tickets(t -> t.storeId.equals(e.id) && t.type.equals("2"));
	}

	private static String statusName(String status) {
		switch (status) {
		case "0": return "待处理";
		case "1": return "已解决";
		case "2": return "处理中";
		default: return "";
		}
	}

	// ---- communities ----

	/** The communities of a region (all when area_val is empty), nearest first, with this user's residency. */
	private Object getListing(Req q) {
		double[] at = StubServer.position(q);
		String area = q.p("area_val"), userid = q.p("userid");
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Estate e : estates.values()) {
			if (!area.isEmpty() && !area.equals(e.region))
				continue;
			rows.add(StubServer.map("store_id", e.id, "store_name", e.name, "address", e.address, "category", e.category,
					"category_name", categories.getOrDefault(e.category, ""), "company_name", e.company, "image_default", e.image,
					"nums_support", e.support, "nums_against", e.against,
					"is_resident", e.residents.contains(userid) ? "1" : "0",
					"distance", String.valueOf(Math.round(StubServer.distance(at[0], at[1],
							Double.parseDouble(e.latitude), Double.parseDouble(e.longitude)))),
					"longitude", e.longitude, "latitude", e.latitude));
		}
		rows.sort(Comparator.comparingLong(m -> Long.parseLong((String) m.get("distance"))));
		return StubServer.map("storelist", StubServer.page(rows, q.i("page", 1), PSIZE));
	}

	/** The community's info with its latest proposals. */
	private Object getDetail(Req q) throws Fail {
		Estate e = estate(q.p("store_id"));
		List<Ticket> list = proposals(e);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Ticket t : list.subList(0, Math.min(DETAIL_TICKETS, list.size())))
			rows.add(StubServer.map("id", t.id, "nickname", nickname(t.userid), "ctime", t.ctime, "body", t.body, "avatar", avatar(t.userid)));
		return StubServer.map("store_name", e.name, "category_name", categories.getOrDefault(e.category, ""),
				"tel", e.tel, "address", e.address, "body", e.body, "tickets", rows);
	}

	/** The community's banner adverts; "" when it has none (the app hides the carousel on ""). */
	private Object getAdvert(Req q) throws Fail {
		Estate e = estate(q.p("store_id"));
		if (e.adverts.isEmpty())
			return "";
		List<Map<String, Object>> rows = new ArrayList<>();
		for (String[] a : e.adverts.subList(0, Math.min(MAX_ADVERTS, e.adverts.size())))
			rows.add(StubServer.map("image", a[0], "link_url", a[1]));
		return rows;
	}

	private Object requestResident(Req q) throws Fail {
		StubServer.User u = q.user();
		Estate e = estate(q.p("store_id"));
		if (e.residents.contains(u.id))
			throw new Fail("您已入住该社区");
		e.residents.add(u.id);
		return new Ok("入住成功，欢迎入住" + e.name, "");
	}

	private Object requestMoveAway(Req q) throws Fail {
		StubServer.User u = q.user();
		Estate e = estate(q.p("store_id"));
		if (!e.residents.remove(u.id))
			throw new Fail("您尚未入住该社区");
		return new Ok("您已迁出" + e.name, "");
	}

	// ---- tickets ----

	private Map<String, Object> ticketRow(Ticket t) {
		return StubServer.map("id", t.id, "type", t.type, "store_id", t.storeId, "userid", t.userid, "body", t.body,
				"ctime", t.ctime, "status", t.status, "status_name", statusName(t.status));
	}

	private Map<String, Object> replyRow(Ticket t, Reply p) {
		boolean user = p.group.equals("1");
		return StubServer.map("id", p.id, "to_id", p.toId, "userid", p.userid, "user_group_id", p.group,
				"nickname", user ? nickname(p.userid) : p.nickname, "avatar", user ? avatar(p.userid) : p.avatar,
				"body", p.body, "ctime", p.ctime, "is_author", user && p.userid.equals(t.userid) ? "true" : "false");
	}

	private List<Reply> replies(Ticket t) {
		List<Reply> list = new ArrayList<>(t.replies);
		list.sort(REPLIES);
		return list;
	}

	private List<Map<String, Object>> attachments(Ticket t) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (String a : t.attachments)
			rows.add(StubServer.map("filepath", a));
		return rows;
	}

	/** A guest sees no reply box; nobody replies to a finished ticket. */
	private String allowReply(Ticket t, String userid) {
		return s.user(userid) != null && !t.status.equals("1") ? "true" : "false";
	}

	/** The community's proposals, newest first. */
	private Object getTicketListingTwo(Req q) throws Fail {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Ticket t : proposals(estate(q.p("store_id"))))
			rows.add(ticketRow(t));
		return StubServer.map("tickets", StubServer.page(rows, q.i("page", 1), PSIZE));
	}

	private Object getTicketDetailTwo(Req q) throws Fail {
		Ticket t = ticket(q.p("ticket_id"), "2");
		List<Map<String, Object>> reply = new ArrayList<>();
		List<Reply> list = replies(t);
		for (Reply p : list.subList(0, Math.min(DETAIL_REPLIES, list.size())))
			reply.add(replyRow(t, p));
		return StubServer.map("id", t.id, "store_name", storeName(t.storeId), "userid", t.userid, "ctime", t.ctime,
				"body", t.body, "status", t.status, "evaluate_result", t.evaluate,
				"is_show_status", "true", "is_allow_reply", allowReply(t, q.p("userid")),
				"nums_reply", String.valueOf(t.replies.size()), "reply", reply, "attachments", attachments(t));
	}

	private Object getTicketReplyListingTwo(Req q) throws Fail {
		Ticket t = ticket(q.p("to_id"), "2");
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Reply p : replies(t))
			rows.add(replyRow(t, p));
		return StubServer.map("store_name", storeName(t.storeId), "ticket_ctime", t.ctime, "ticket_body", t.body,
				"ticket_status", t.status, "is_show_status", "true", "is_allow_reply", allowReply(t, q.p("userid")),
				"ticket_reply", StubServer.page(rows, q.i("page", 1), PSIZE));
	}

	/** All tickets the user made (both types, every community), newest first. */
	private Object getTicketListing(Req q) throws Fail {
		StubServer.User u = q.user();
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Ticket t : tickets(t -> t.userid.equals(u.id)))
			rows.add(ticketRow(t));
		return StubServer.map("tickets", StubServer.page(rows, q.i("page", 1), PSIZE));
	}

	private Object getTicketDetailOne(Req q) throws Fail {
		Ticket t = ticket(q.p("ticket_id"), "1");
		List<Map<String, Object>> reply = new ArrayList<>();
		for (Reply p : replies(t))
			reply.add(replyRow(t, p));
		return StubServer.map("id", t.id, "store_name", storeName(t.storeId), "ctime", t.ctime, "body", t.body,
				"status", t.status, "evaluate_result", t.evaluate, "reply", reply, "attachments", attachments(t));
	}

	private Object getTicketReplyListingOne(Req q) throws Fail {
		Ticket t = ticket(q.p("to_id"), null);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Reply p : replies(t))
			rows.add(replyRow(t, p));
		return StubServer.map("ticket_reply", StubServer.page(rows, q.i("page", 1), PSIZE));
	}

	/** A reply by a user (group "1"); a repair ticket is between its owner and the property office. */
	private Object replyTicket(Req q) throws Fail {
		StubServer.User u = q.user();
		Ticket t = ticket(q.p("to_id"), null);
		if (t.type.equals("1") && !t.userid.equals(u.id))
			throw new Fail("只能回复自己的业务");
		if (t.status.equals("1"))
			throw new Fail("该业务已完成，不能再回复");
		String body = q.p("body").trim();
		if (body.isEmpty())
			throw new Fail("请输入回复内容");
		Reply p = new Reply();
		p.id = String.valueOf(nextReply++);
		p.toId = t.id;
		p.userid = u.id;
		p.group = "1";
		p.nickname = "";
		p.avatar = "";
		p.body = body;
		p.ctime = StubServer.now();
		t.replies.add(p);
		return new Ok("回复成功", "");
	}

	/** The owner's verdict on a finished ticket, once: "1" 赞, "2" 踩. */
	private Object evaluateTicket(Req q) throws Fail {
		StubServer.User u = q.user();
		Ticket t = ticket(q.p("ticket_id"), null);
		if (!t.userid.equals(u.id))
			throw new Fail("只能评价自己的业务");
		if (!t.status.equals("1"))
			throw new Fail("该业务尚未完成，不能评价");
		if (!t.evaluate.equals("0"))
			throw new Fail("您已评价过了");
		String r = q.p("evaluate_result");
		if (!r.equals("1") && !r.equals("2"))
			throw new Fail("评价结果无效");
		t.evaluate = r;
		return new Ok("评价成功", "");
	}

	private Ticket newTicket(String type, Estate e, StubServer.User u, String body) {
		Ticket t = new Ticket();
		t.id = String.valueOf(nextTicket++);
		t.type = type;
		t.storeId = e.id;
		t.userid = u.id;
		t.body = body;
		t.ctime = StubServer.now();
		tickets.put(t.id, t);
		return t;
	}

	/** A repair/complaint request to the community's property office (a type-1 ticket). */
	private Object addFeedback(Req q) throws Fail {
		StubServer.User u = q.user();
		Estate e = estateFor(q.p("store_id"), u);
		String body = q.p("body").trim();
		if (body.isEmpty())
			throw new Fail("请输入您的意见");
		newTicket("1", e, u, body);
		return new Ok("提交成功", "");
	}

	/** An owner's proposal to the community (a type-2 ticket). */
	private Object addProposal(Req q) throws Fail {
		StubServer.User u = q.user();
		Estate e = estateFor(q.p("store_id"), u);
		String body = q.p("body").trim();
		if (body.isEmpty())
			throw new Fail("请输入提议内容");
		newTicket("2", e, u, body);
		return new Ok("提交成功", "");
	}

	// ---- property notices ----

	private Map<String, Object> commentRow(Comment c) {
		return StubServer.map("nickname", nickname(c.userid), "avatar", avatar(c.userid), "ctime", c.ctime, "body", c.body);
	}

	private List<Comment> comments(Notice n) {
		List<Comment> list = new ArrayList<>(n.comments);
		list.sort(COMMENTS);
		return list;
	}

	/** The community's notices, newest first. */
	private Object getEstateListing(Req q) throws Fail {
		Estate e = estate(q.p("store_id"));
		List<Notice> list = new ArrayList<>();
		for (Notice n : notices.values())
			if (n.storeId.equals(e.id))
				list.add(n);
		list.sort(NOTICES);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Notice n : list)
			rows.add(StubServer.map("content_id", n.id, "title", n.title, "memo", n.memo, "image", n.image, "ctime", n.ctime,
					"nums_comment", String.valueOf(n.comments.size()), "nums_support", String.valueOf(n.supporters.size())));
		return StubServer.page(rows, q.i("page", 1), PSIZE);
	}

	/** The notice with its latest supporters and latest comments. */
	private Object getEstateDetail(Req q) throws Fail {
		Notice n = notice(q.p("content_id"));
		List<String> ids = new ArrayList<>(n.supporters);
		List<Map<String, Object>> users = new ArrayList<>();
		for (int i = ids.size() - 1; i >= 0 && users.size() < DETAIL_SUPPORTERS; i--)
			users.add(StubServer.map("avatar", avatar(ids.get(i))));
		List<Map<String, Object>> rows = new ArrayList<>();
		List<Comment> list = comments(n);
		for (Comment c : list.subList(0, Math.min(DETAIL_COMMENTS, list.size())))
			rows.add(commentRow(c));
		return StubServer.map("title", n.title, "ctime", n.ctime, "body", n.body, "image", n.image,
				"nums_support", String.valueOf(n.supporters.size()), "nums_comment", String.valueOf(n.comments.size()),
				"support_users", users, "comments", rows);
	}

	private Object addComment(Req q) throws Fail {
		StubServer.User u = q.user();
		Notice n = notice(q.p("to_id"));
		String body = q.p("body").trim();
		if (body.isEmpty())
			throw new Fail("请输入要评论的内容");
		Comment c = new Comment();
		c.id = String.valueOf(nextComment++);
		c.userid = u.id;
		c.body = body;
		c.ctime = StubServer.now();
		n.comments.add(c);
		return new Ok("发表成功", "");
	}

	/** The user's support (关注) of a notice, once. */
	private Object evaluateEstate(Req q) throws Fail {
		StubServer.User u = q.user();
		Notice n = notice(q.p("to_id"));
		if (!n.supporters.add(u.id))
			throw new Fail("您已关注过了");
		return new Ok("关注成功", "");
	}

	private Object getCommentListing(Req q) throws Fail {
		Notice n = notice(q.p("to_id"));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Comment c : comments(n))
			rows.add(commentRow(c));
		return StubServer.map("store_name", storeName(n.storeId), "article_ctime", n.ctime, "article_title", n.title,
				"comments", StubServer.page(rows, q.i("page", 1), PSIZE));
	}
}
