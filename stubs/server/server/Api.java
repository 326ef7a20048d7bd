/*
 * Answers the app's HTTP calls from the in-memory Data. handle resolves the caller's account from
 * the token. route then builds a key from the method and path, with each all-digit segment of up
 * to nine digits replaced by '#' (the first such number becomes id, 0 if none), and switches on
 * that key. Lookups and checks throw Fail, which handle turns into that status. The fields base, r
 * and me are set anew by each handle call and read by every helper; audio is served only for keys
 * in grants, and every payment validation fails.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.Data.Account;
import server.Data.Book;
import server.Data.Bookmark;
import server.Data.Bundle;
import server.Data.Comment;
import server.Data.Danmu;
import server.Data.DmProduct;
import server.Data.Event;
import server.Data.Feedback;
import server.Data.FeedbackReply;
import server.Data.History;
import server.Data.Label;
import server.Data.Level;
import server.Data.Order;
import server.Data.Pack;
import server.Data.Plan;
import server.Data.Product;
import server.Data.Purchase;
import server.Data.Recharge;
import server.Data.Section;
import server.Data.Target;

/**
 * The endpoints the app calls, answered in the shapes its callers read. New paths (/api/v2) answer
 * errors as {"msg"}, the older /account/.../ paths as {"data":{"msg"}}. Callers hold the server's
 * lock, so one request runs at a time.
 */
class Api {
    static final String TIME = "yyyy-MM-dd HH:mm:ss";
    static final String DATE = "yyyy-MM-dd";
    static final int PAGE = 10;
    static final Pattern EMAIL = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

    final Data d;
    /** Audio keys handed out by /download and the live calls: key to seconds of audio. */
    final Map<String, Integer> grants = new HashMap<String, Integer>();
    final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final SecureRandom random = new SecureRandom();

    /** Per request. */
    private String base;
    private Req r;
    private Account me;

    Api(Data d) {
        this.d = d;
        for (Event e : d.events) {
            grants.put("event-" + e.id, e.audio_length);
        }
    }

    static class Req {
        String method, path, base, token, contentType, range;
        Map<String, String> p = new HashMap<String, String>();
        byte[] body;

        int i(String key) {
            try {
                return Integer.parseInt(p.get(key));
            } catch (NumberFormatException e) {
                throw new Fail(400, "参数错误: " + key);
            }
        }
    }

    static class Res {
        int status = 200;
        String type = "application/json;charset=utf-8";
        String range;
        byte[] body;
        Object json;
    }

    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    Res handle(Req req) {
        r = req;
        base = req.base;
        me = req.token == null ? null : d.tokens.get(req.token);
        Res res = new Res();
        try {
            res.json = route(res);
        } catch (Fail f) {
            res.status = f.status;
            Map<String, Object> msg = o("msg", f.getMessage());
            res.json = r.path.startsWith("/account/") ? o("data", msg) : msg;
        }
        return res;
    }

    private Object route(Res res) {
        if (r.path.startsWith("/images/")) {
            return image(res);
        } else if (r.path.startsWith("/audio/")) {
            return audio(res);
        } else if (r.path.startsWith("/pages/")) {
            String name = r.path.substring(7);
            res.type = "text/html;charset=utf-8";
            res.body = ("<html><head><title>" + name + "</title></head><body><h1>" + name + "</h1></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            return null;
        }
        List<Integer> ids = new ArrayList<Integer>();
        StringBuilder key = new StringBuilder(r.method).append(' ');
        String[] segments = r.path.split("/", -1);
        for (int i = 1; i < segments.length; i++) {
            key.append('/');
            if (segments[i].matches("\\d{1,9}")) {
                ids.add(Integer.valueOf(segments[i]));
                key.append('#');
            } else {
                key.append(segments[i]);
            }
        }
        int id = ids.isEmpty() ? 0 : ids.get(0);
        switch (key.toString()) {
            // Books, bundles, the book store
            case "GET /api/v2/bookstore":
                return bookstore();
            case "GET /api/v2/bundles":
                List<Object> bundles = new ArrayList<Object>();
                for (Bundle bundle : d.bundles) {
                    bundles.add(bundle(bundle));
                }
                return o("bundles", bundles);
            case "GET /api/v2/bundles/#":
                return bundle(bundle(id));
            case "GET /api/v2/books/#":
                return bookDetail(book(id));
            case "POST /api/v2/download":
                return download();
            // Discovery and the radio
            case "GET /api/v2/discover":
                return discover();
            case "GET /api/v2/discover/topics/#":
                return topic(find(d.topics, id, "专题不存在"));
            case "GET /api/v2/today":
                return o("headers", banners(), "today", today());
            case "GET /api/v2/today/schedule":
                long day = millis(r.p.get("date") + " 08:00:00", TIME);
                if (day == 0) {
                    throw new Fail(400, "日期错误");
                }
                return o("date", r.p.get("date"), "programs", programs(day, 0, 6));
            case "GET /api/v2/today/current_program":
                return currentProgram();
            case "GET /api/v2/today/current_section":
                return o("url", grant(currentSection()));
            // Events
            case "GET /api/v2/events":
                List<Object> events = new ArrayList<Object>();
                for (Event e : d.events) {
                    events.add(event(e));
                }
                return o("events", events);
            case "GET /api/v2/events/#":
                return eventDetail(event(id));
            case "GET /api/v2/events/#/comments":
                return o("comments", comments("event", event(id).id, r.p.get("timestamp")));
            case "POST /api/v2/events/#/like":
                auth();
                likes(event(id)).add(me.id);
                res.status = 201;
                return o("count_of_likes", likes(event(id)).size());
            case "DELETE /api/v2/events/#/like":
                auth();
                likes(event(id)).remove(me.id);
                res.status = 204;
                return null;
            // Comments, replies, likes
            case "GET /api/v2/books/#/comments":
                return o("comments", comments("book", book(id).id, r.p.get("timestamp")));
            case "POST /api/v2/comments":
                res.status = 201;
                return addComment();
            case "GET /api/v2/comments/#":
                Comment root = comment(id);
                Map<String, Object> view = comment(root);
                view.put("replies", replies(root, null));
                return view;
            case "GET /api/v2/comments/#/replies":
                return o("id", id, "replies", replies(comment(id), r.p.get("timestamp")));
            case "POST /api/v2/comments/#/reply":
                res.status = 201;
                return addReply(comment(id));
            case "POST /api/v2/comments/#/like":
                auth();
                comment(id).likes.add(me.id);
                res.status = 201;
                return o("count_of_likes", comment(id).likes.size());
            case "DELETE /api/v2/comments/#/like":
                auth();
                comment(id).likes.remove(me.id);
                res.status = 204;
                return null;
            case "DELETE /api/v2/comments/#":
            case "DELETE /api/v2/replies/#":
                deleteComment(comment(id), key.indexOf("/replies/") > 0);
                res.status = 204;
                return null;
            case "GET /api/v2/account/comments":
                return myComments();
            // Danmaku
            case "GET /api/v2/danmu":
                return danmus();
            case "POST /api/v2/danmu/add":
                res.status = 201;
                return addDanmu();
            // History and bookmarks
            case "GET /api/v2/books/#/history":
                auth();
                History history = history(book(id).id);
                if (history == null) {
                    res.body = "null".getBytes(StandardCharsets.UTF_8);
                    return null;
                }
                return history(history);
            case "POST /api/v2/books/#/history":
                return saveHistory(book(id));
            case "DELETE /api/v2/books/#/history":
                auth();
                d.histories.remove(history(book(id).id));
                res.status = 204;
                return null;
            case "GET /api/v2/account/history":
                return myHistory();
            case "POST /api/v2/bookmarks":
                res.status = 201;
                return addBookmark();
            case "GET /api/v2/account/bookmarks":
                return myBookmarks();
            // Accounts
            case "POST /api/v2/account/signup/email":
                return signup(r.p.get("username"), r.p.get("nickname"), r.p.get("email"), null, null, "email");
            case "POST /api/v2/account/login":
                return login();
            case "POST /api/v2/account/login/phone":
                return login(byPhone(r.p.get("zone"), r.p.get("phone")), r.p.get("password"));
            case "POST /api/v2/account/request_code":
                return requestCode();
            case "POST /api/v2/account/signup/phone":
                checkCode(r.p.get("zone") + r.p.get("phone"), r.p.get("code"));
                String last4 = r.p.get("phone").substring(Math.max(0, r.p.get("phone").length() - 4));
                return signup(r.p.get("zone") + r.p.get("phone"), "用户" + last4, null, r.p.get("zone"), r.p.get("phone"), "phone");
            case "POST /api/v2/account/forgot/reset/phone":
                Account byPhone = byPhone(r.p.get("zone"), r.p.get("phone"));
                checkCode(r.p.get("zone") + r.p.get("phone"), r.p.get("code"));
                return setPassword(byPhone, r.p.get("password"));
            case "POST /api/v2/account/forgot/request/email":
            case "POST /account/reset/request/":
                return requestEmailCode();
            case "POST /api/v2/account/forgot/reset/email":
                checkCode(r.p.get("email"), r.p.get("code"));
                return setPassword(byEmail(r.p.get("email")), r.p.get("password"));
            case "POST /account/reset/":
                checkCode(r.p.get("email"), r.p.get("resetToken"));
                return o("data", setPassword(byEmail(r.p.get("email")), r.p.get("password")));
            case "POST /api/v2/account/update/password":
                auth();
                if (!me.password.equals(r.p.get("old"))) {
                    throw new Fail(400, "原密码错误");
                }
                return setPassword(me, r.p.get("new"));
            case "POST /api/v2/account/update/phone":
                return updatePhone();
            case "POST /api/v2/account/update/info":
                return updateInfo();
            case "POST /account/update/":
                return o("data", updateInfo());
            case "POST /api/v2/account/update/head":
                return updateHead();
            case "POST /api/v2/account/logout":
                auth();
                d.tokens.remove(r.token);
                return o("msg", "已退出登录");
            case "GET /api/v2/account/sync":
                auth();
                return account(me, r.token);
            case "POST /account/levels/":
                List<Object> levels = new ArrayList<Object>();
                for (Level level : d.levels) {
                    levels.add(o("levelId", level.levelId, "levelOrder", level.levelOrder, "title", level.title,
                            "descriptor", level.descriptor, "price", level.price, "fullPrice", level.fullPrice,
                            "discount", level.discount, "duration", level.duration));
                }
                return levels;
            case "POST /account/bookfavorites/":
                return bookFavourites();
            case "POST /account/eventfavorites/":
                return eventFavourites();
            // Buying, balances, products, orders
            case "POST /api/v2/account/buy":
                return buy();
            case "POST /api/v2/account/redeem":
                return redeem();
            case "POST /account/redeem/":
                return o("data", redeem());
            case "GET /api/v2/account/books":
                return myBooks();
            case "GET /api/v2/account/purchases":
                return myPurchases();
            case "GET /api/v2/account/recharges":
                auth();
                List<Object> recharges = new ArrayList<Object>();
                for (Recharge recharge : d.recharges) {
                    if (recharge.account == me.id) {
                        recharges.add(0, o("channel", recharge.channel, "amount", recharge.amount, "recharge_time", recharge.time));
                    }
                }
                return o("recharges", recharges);
            case "GET /api/v2/account/recharge/products":
                return o("products", products(d.recharge_products));
            case "GET /api/v2/account/recharge/googleplay/products":
                return o("products", products(d.googleplay_products));
            case "GET /account/recharge/mmiap/products":
                return products(d.mmiap_products);
            case "GET /api/v2/account/subscriptions":
                List<Object> plans = new ArrayList<Object>();
                for (Plan plan : d.subscriptions) {
                    plans.add(plan(plan));
                }
                return o("subscriptions", plans);
            case "GET /api/v2/contract/products":
                return o("consumables", dmProducts(d.dm_products.consumables), "subscriptions", dmProducts(d.dm_products.subscriptions));
            case "GET /api/v2/contract/subscription_status":
                auth();
                if (me.dm_expired_at == null) {
                    throw new Fail(404, "未购买订阅包");
                }
                return o("expired_at", me.dm_expired_at);
            case "POST /api/v2/account/recharge/alipay/order":
                return alipay(order("alipay", find(d.recharge_products, r.i("product_id"), "商品不存在")));
            case "POST /api/v2/account/recharge/weixin/app_order":
                return weixin(order("weixin", find(d.recharge_products, r.i("product_id"), "商品不存在")));
            case "POST /api/v2/contract/order":
                Order dmOrder = order("dm-" + r.p.get("pay_type"), dmProduct(r.i("product_id")));
                return "weixin".equals(r.p.get("pay_type")) ? weixin(dmOrder) : alipay(dmOrder);
            case "POST /api/v2/account/recharge/alipay/validate":
            case "POST /api/v2/contract/validate/alipay":
                Matcher matcher = Pattern.compile("out_trade_no=\\\\?\"?(\\w+)").matcher(String.valueOf(r.p.get("result")));
                return unpaid(matcher.find() ? matcher.group(1) : null);
            case "POST /api/v2/contract/validate/weixin":
                return unpaid(r.p.get("out_trade_no"));
            case "POST /api/v2/account/recharge/googleplay/validate":
            case "POST /account/recharge/mmiap/validate":
                throw new Fail(402, "无法确认支付");
            // Feedback and terms
            case "POST /api/v2/feedbacks/add":
                res.status = 201;
                return addFeedback();
            case "GET /api/v2/feedbacks":
                return myFeedbacks();
            case "GET /api/v2/feedbacks/#/replies":
                List<Object> replies = new ArrayList<Object>();
                for (FeedbackReply reply : feedback(id).replies) {
                    replies.add(o("content", reply.content, "created_at", reply.created_at));
                }
                return replies;
            case "POST /api/v2/feedbacks/#/reply":
                Feedback feedback = feedback(id);
                FeedbackReply reply = new FeedbackReply();
                reply.account = me.id;
                reply.content = text("content");
                reply.created_at = now();
                feedback.replies.add(reply);
                res.status = 201;
                return o("content", reply.content, "created_at", reply.created_at);
            case "GET /api/v2/terms":
                return o("header", d.terms.header, "content", d.terms.content, "footer", d.terms.footer);
            // The ad SDK and the update check
            case "GET /v1/developer/getPlan":
                JsonObject plan = d.ads.get(r.p.get("pos_id"));
                if (plan == null) {
                    return o("code", 404, "msg", "no plan");
                }
                List<Object> planData = new ArrayList<Object>();
                planData.add(absolute(plan.deepCopy()));
                return o("code", 0, "msg", "ok", "data", o("plan_data", planData));
            case "GET /v1/developer/reportAdData":
                d.adReports.add(new LinkedHashMap<String, String>(r.p));
                return o("code", 0, "msg", "ok");
            case "GET /update/latest":
                return o("version_code", d.update.version_code, "version_name", d.update.version_name, "url", url(d.update.url));
            default:
                throw new Fail(404, "not found: " + r.method + " " + r.path);
        }
    }

    // ---------------------------------------------------------------- views

    static Map<String, Object> o(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private String url(String path) {
        return path == null || path.isEmpty() ? "" : path.startsWith("/") ? base + path : path;
    }

    private Map<String, Object> account(Account a, String token) {
        return o("id", a.id, "token", token, "account_type", a.account_type, "username", a.username,
                "nickname", a.nickname, "head", url(a.head), "zone", a.zone, "phone", a.phone, "email", a.email,
                "level", a.level, "subscription", a.expired_at == null ? null : o("expired_at", a.expired_at),
                "balance", a.balance);
    }

    /** Serves as BookSimpleEntity and BookBaseEntity. */
    private Map<String, Object> book(Book b) {
        String bundleTitle = "";
        for (Bundle bundle : d.bundles) {
            if (bundle.books.contains(b.id)) {
                bundleTitle = bundle.title;
            }
        }
        return o("id", b.id, "title", b.title, "cover", url(b.cover), "recorder", b.recorder, "bundle_title", bundleTitle);
    }

    private Map<String, Object> section(Section s) {
        return o("id", s.id, "number", s.number, "title", s.title);
    }

    private Map<String, Object> label(int id) {
        Label label = find(d.labels, id, "标签不存在");
        return o("id", label.id, "name", label.name);
    }

    private Map<String, Object> event(Event e) {
        return o("id", e.id, "title", e.title, "subtitle", e.subtitle, "cover", url(e.cover));
    }

    private Map<String, Object> who(int accountId) {
        Account a = find(d.accounts, accountId, "用户不存在");
        return o("nickname", a.nickname, "head", url(a.head));
    }

    private Object bookstore() {
        Map<String, List<Object>> categories = new LinkedHashMap<String, List<Object>>();
        for (Label label : d.labels) {
            if (!categories.containsKey(label.header)) {
                categories.put(label.header, new ArrayList<Object>());
            }
            categories.get(label.header).add(label(label.id));
        }
        List<Object> headers = new ArrayList<Object>();
        for (Map.Entry<String, List<Object>> category : categories.entrySet()) {
            headers.add(o("header", category.getKey(), "labels", category.getValue()));
        }
        List<Object> collections = new ArrayList<Object>();
        for (Data.Collection collection : d.collections) {
            List<Object> bundles = new ArrayList<Object>();
            for (int bundleId : collection.bundles) {
                Map<String, Object> bundle = bundle(bundle(bundleId));
                List<Object> labels = new ArrayList<Object>();
                for (int labelId : bundle(bundleId).labels) {
                    labels.add(label(labelId));
                }
                bundle.put("labels", labels);
                bundles.add(bundle);
            }
            collections.add(o("id", collection.id, "title", collection.title, "cover", url(collection.cover), "bundles", bundles));
        }
        return o("categories", headers, "collections", collections);
    }

    private Map<String, Object> bundle(Bundle bundle) {
        List<Object> books = new ArrayList<Object>();
        for (int bookId : bundle.books) {
            books.add(book(book(bookId)));
        }
        return o("id", bundle.id, "title", bundle.title, "cover", url(bundle.cover), "books", books);
    }

    private Object bookDetail(Book b) {
        List<Object> sections = new ArrayList<Object>();
        int size = 0;
        for (Section s : b.sections) {
            sections.add(o("id", s.id, "bookId", s.bookId, "number", s.number, "title", s.title, "descriptor", s.descriptor,
                    "price", s.price, "file_size", Media.wavSize(s.length), "length", s.length, "is_free", s.is_free,
                    "has_purchased", hasSection(s)));
            size += Media.wavSize(s.length);
        }
        List<Object> packages = new ArrayList<Object>();
        for (Pack pack : d.packages) {
            if (pack.books.contains(b.id)) {
                List<Object> books = new ArrayList<Object>();
                for (int bookId : pack.books) {
                    Book book = book(bookId);
                    books.add(o("id", book.id, "title", book.title, "cover", url(book.cover), "price", book.price,
                            "has_purchased", ownsBook(book)));
                }
                packages.add(o("id", pack.id, "title", pack.title, "descriptor", pack.descriptor, "price", pack.price,
                        "full_price", pack.full_price, "has_purchased", owns("package", pack.id), "books", books));
            }
        }
        return o("id", b.id, "title", b.title, "cover", url(b.cover), "author", b.author, "recorder", b.recorder,
                "descriptor", b.descriptor, "dialect", label(b.dialect), "price", b.price, "full_price", b.full_price,
                "count_of_sections", b.sections.size(), "total_file_size", size, "has_purchased", ownsBook(b),
                "sections", sections, "comments", comments("book", b.id, null), "packages", packages);
    }

    private Object discover() {
        List<Object> topics = new ArrayList<Object>();
        for (Data.Topic topic : d.topics) {
            topics.add(topic(topic));
        }
        List<Object> events = new ArrayList<Object>();
        for (Event e : d.events) {
            events.add(event(e));
        }
        return o("today", today(), "banners", banners(), "topics", topics, "events", events);
    }

    private List<Object> banners() {
        List<Object> banners = new ArrayList<Object>();
        for (Data.Banner banner : d.banners) {
            banners.add(o("title", banner.title, "cover", url(banner.cover), "product", product(banner.product)));
        }
        return banners;
    }

    private Object product(Target target) {
        if ("book".equals(target.type)) {
            return o("book", book(book(target.id)));
        } else if ("bundle".equals(target.type)) {
            Bundle bundle = bundle(target.id);
            return o("bundle", o("id", bundle.id, "title", bundle.title, "cover", url(bundle.cover)));
        }
        return o("event", event(event(target.id)));
    }

    private Object topic(Data.Topic topic) {
        List<Object> contents = new ArrayList<Object>();
        for (Data.TopicContent content : topic.contents) {
            contents.add(o("content", content.content, "product", product(content.product)));
        }
        return o("id", topic.id, "title", topic.title, "topic_contents", contents);
    }

    // ---------------------------------------------------------------- the radio

    private long length(int programme) {
        long seconds = 0;
        for (Section s : book(d.programmes.get(programme)).sections) {
            seconds += s.length;
        }
        return seconds * 1000;
    }

    /** The programme on at time t and its start: the programmes run in turn from the epoch on. */
    private long[] on(long t) {
        long cycle = 0;
        for (int i = 0; i < d.programmes.size(); i++) {
            cycle += length(i);
        }
        long start = t - Math.floorMod(t, cycle);
        int i = 0;
        while (start + length(i) <= t) {
            start += length(i);
            i++;
        }
        return new long[]{i, start};
    }

    /** count programmes, the first of them `before` programmes ahead of the one on at t. */
    private List<Object> programs(long t, int before, int count) {
        long[] on = on(t);
        int i = (int) on[0];
        long start = on[1];
        int n = d.programmes.size();
        for (int k = 0; k < before; k++) {
            i = (i + n - 1) % n;
            start -= length(i);
        }
        List<Object> programs = new ArrayList<Object>();
        for (int k = 0; k < count; k++) {
            programs.add(program(i, start));
            start += length(i);
            i = (i + 1) % n;
        }
        return programs;
    }

    /** A schedule's index is its section's number, as the player expects. */
    private Map<String, Object> program(int i, long start) {
        Book b = book(d.programmes.get(i));
        List<Object> schedules = new ArrayList<Object>();
        long at = start;
        for (Section s : b.sections) {
            schedules.add(o("start", format(at, TIME), "end", format(at + s.length * 1000L, TIME), "section", section(s)));
            at += s.length * 1000L;
        }
        return o("start", format(start, TIME), "end", format(at, TIME), "book", book(b), "schedules", schedules);
    }

    private Object today() {
        long now = System.currentTimeMillis();
        return o("date", format(now, DATE), "programs", programs(now, 2, 6));
    }

    private Object currentProgram() {
        long[] on = on(System.currentTimeMillis());
        return program((int) on[0], on[1]);
    }

    private Section currentSection() {
        long now = System.currentTimeMillis();
        long[] on = on(now);
        long at = on[1];
        for (Section s : book(d.programmes.get((int) on[0])).sections) {
            at += s.length * 1000L;
            if (at > now) {
                return s;
            }
        }
        throw new IllegalStateException();
    }

    // ---------------------------------------------------------------- audio and images

    private String grant(Section s) {
        String key = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        grants.put(key, s.length);
        return base + "/audio/" + key + ".wav";
    }

    private Object download() {
        Section s = section(r.i("id"));
        if (!s.is_free && !hasSection(s)) {
            throw new Fail(403, me == null ? "请先登录并购买本章节" : "请先购买本章节");
        }
        return o("url", grant(s));
    }

    private Object audio(Res res) {
        String name = r.path.substring(7);
        Integer seconds = grants.get(name.replace(".wav", ""));
        if (seconds == null) {
            throw new Fail(404, "no such audio");
        }
        byte[] wav = Media.wav(seconds);
        int from = 0;
        String range = r.range;
        if (range != null && range.startsWith("bytes=")) {
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            res.status = 206;
            res.range = "bytes " + from + "-" + (wav.length - 1) + "/" + wav.length;
        }
        res.type = "audio/wav";
        res.body = java.util.Arrays.copyOfRange(wav, from, wav.length);
        return null;
    }

    private Object image(Res res) {
        res.body = uploads.get(r.path);
        if (res.body == null) {
            String kind = r.path.split("/")[2];
            int width = "banner".equals(kind) ? 720 : "ad".equals(kind) ? 640 : "head".equals(kind) ? 160 : 240;
            int height = "banner".equals(kind) ? 320 : "ad".equals(kind) ? 360 : width;
            res.body = Media.png(r.path, width, height);
        }
        res.type = "image/png";
        return null;
    }

    private JsonElement absolute(JsonElement element) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                if (("url".equals(entry.getKey()) || "click_url".equals(entry.getKey())) && entry.getValue().isJsonPrimitive()) {
                    entry.setValue(new JsonPrimitive(url(entry.getValue().getAsString())));
                } else {
                    absolute(entry.getValue());
                }
            }
        } else if (element.isJsonArray()) {
            for (JsonElement item : (JsonArray) element) {
                absolute(item);
            }
        }
        return element;
    }

    // ---------------------------------------------------------------- lookups and rights

    private static <T extends Data.Item> T find(List<T> items, int id, String missing) {
        for (T item : items) {
            if (item.id == id) {
                return item;
            }
        }
        throw new Fail(404, missing);
    }

    private Book book(int id) {
        return find(d.books, id, "书籍不存在");
    }

    private Section section(int id) {
        for (Book b : d.books) {
            for (Section s : b.sections) {
                if (s.id == id) {
                    return s;
                }
            }
        }
        throw new Fail(404, "章节不存在");
    }

    private Bundle bundle(int id) {
        return find(d.bundles, id, "专辑不存在");
    }

    private Event event(int id) {
        return find(d.events, id, "活动不存在");
    }

    private Comment comment(int id) {
        return find(d.comments, id, "评论不存在");
    }

    private Feedback feedback(int id) {
        auth();
        Feedback feedback = find(d.feedbacks, id, "反馈不存在");
        if (feedback.account != me.id) {
            throw new Fail(404, "反馈不存在");
        }
        return feedback;
    }

    Account byName(String username) {
        for (Account a : d.accounts) {
            if (a.username.equals(username) || username.equals(a.email)) {
                return a;
            }
        }
        return null;
    }

    private Account byPhone(String zone, String phone) {
        for (Account a : d.accounts) {
            if (phone != null && phone.equals(a.phone) && (zone == null || zone.equals(a.zone))) {
                return a;
            }
        }
        throw new Fail(404, "该手机号未注册");
    }

    private Account byEmail(String email) {
        for (Account a : d.accounts) {
            if (email != null && email.equals(a.email)) {
                return a;
            }
        }
        throw new Fail(404, "该邮箱未注册");
    }

    private void auth() {
        if (me == null) {
            throw new Fail(401, "请先登录");
        }
    }

    private boolean owns(String type, int id) {
        for (Purchase p : d.purchases) {
            if (me != null && p.account == me.id && p.type.equals(type) && p.id == id) {
                return true;
            }
        }
        return false;
    }

    private boolean ownsBook(Book b) {
        for (Pack pack : d.packages) {
            if (pack.books.contains(b.id) && owns("package", pack.id)) {
                return true;
            }
        }
        return owns("book", b.id);
    }

    /** VIP time or a DM subscription opens every section. */
    private boolean member() {
        long now = System.currentTimeMillis();
        return me != null && (millis(me.expired_at, TIME) > now || millis(me.dm_expired_at, DATE) > now);
    }

    private boolean hasSection(Section s) {
        return owns("section", s.id) || ownsBook(book(s.bookId)) || member();
    }

    // ---------------------------------------------------------------- comments and danmaku

    private List<Object> comments(String type, int target, String before) {
        List<Comment> roots = new ArrayList<Comment>();
        for (Comment c : d.comments) {
            if (c.root == 0 && c.type.equals(type) && c.target == target && (before == null || c.created_at.compareTo(before) < 0)) {
                roots.add(c);
            }
        }
        Collections.sort(roots, new Comparator<Comment>() {
            @Override
            public int compare(Comment a, Comment b) {
                int byTime = b.created_at.compareTo(a.created_at);
                return byTime != 0 ? byTime : b.id - a.id;
            }
        });
        List<Object> page = new ArrayList<Object>();
        for (Comment c : roots.subList(0, Math.min(PAGE, roots.size()))) {
            Map<String, Object> view = comment(c);
            List<Object> replies = replies(c, null);
            view.put("replies", replies.subList(0, Math.min(3, replies.size())));
            page.add(view);
        }
        return page;
    }

    private Map<String, Object> comment(Comment c) {
        int replies = 0;
        for (Comment reply : d.comments) {
            if (reply.root == c.id) {
                replies++;
            }
        }
        return o("id", c.id, "account", who(c.account), "content", c.content, "created_at", c.created_at,
                "has_liked", me != null && c.likes.contains(me.id), "count_of_likes", c.likes.size(),
                "count_of_replies", replies, "replies", new ArrayList<Object>());
    }

    /** Replies oldest first; a page after the given time. */
    private List<Object> replies(Comment root, String after) {
        List<Object> replies = new ArrayList<Object>();
        for (Comment c : d.comments) {
            if (c.root == root.id && (after == null || c.created_at.compareTo(after) > 0) && replies.size() < PAGE) {
                int to = root.account;
                for (Comment other : d.comments) {
                    to = other.id == c.reply_to ? other.account : to;
                }
                replies.add(o("id", c.id, "account", who(c.account), "reply_to_whom", who(to),
                        "content", c.content, "created_at", c.created_at));
            }
        }
        return replies;
    }

    private Object addComment() {
        auth();
        Comment c = new Comment();
        c.type = r.p.get("type");
        c.target = "event".equals(c.type) ? event(r.i("id")).id : book(r.i("id")).id;
        c.type = "event".equals(c.type) ? "event" : "book";
        c.content = text("content");
        return save(c);
    }

    private Object addReply(Comment target) {
        auth();
        Comment root = target.root == 0 ? target : comment(target.root);
        Comment c = new Comment();
        c.type = root.type;
        c.target = root.target;
        c.root = root.id;
        int replyId = r.p.containsKey("reply_id") ? r.i("reply_id") : -1;
        c.reply_to = replyId > 0 && comment(replyId).root == root.id ? replyId : 0;
        c.content = text("content");
        return save(c);
    }

    private Object save(Comment c) {
        c.id = d.nextId++;
        c.account = me.id;
        c.created_at = now();
        for (Comment other : d.comments) {
            if (other.type.equals(c.type) && other.target == c.target && other.created_at.compareTo(c.created_at) >= 0) {
                c.created_at = format(millis(other.created_at, TIME) + 1000, TIME);
            }
        }
        d.comments.add(c);
        return comment(c);
    }

    private void deleteComment(Comment c, boolean reply) {
        auth();
        if (c.account != me.id || (c.root != 0) != reply) {
            throw new Fail(403, "只能删除自己的评论");
        }
        List<Comment> gone = new ArrayList<Comment>();
        for (Comment other : d.comments) {
            if (other == c || other.root == c.id) {
                gone.add(other);
            }
        }
        d.comments.removeAll(gone);
    }

    private Object myComments() {
        auth();
        List<Comment> mine = new ArrayList<Comment>();
        for (Comment c : d.comments) {
            if (c.account == me.id) {
                mine.add(0, c);
            }
        }
        List<Object> comments = new ArrayList<Object>();
        for (Comment c : mine) {
            Map<String, Object> view = comment(c);
            if (c.root != 0) {
                Map<String, Object> root = comment(comment(c.root));
                view.put("reply_to", o("root_comment", root));
            } else if ("event".equals(c.type)) {
                view.put("reply_to", o("event", event(event(c.target))));
            } else {
                view.put("reply_to", o("book", book(book(c.target))));
            }
            if (c.root == 0) {
                view.put("replies", replies(c, null));
            }
            comments.add(view);
        }
        return o("comments", comments);
    }

    private Set<Integer> likes(Event e) {
        if (!d.eventLikes.containsKey(e.id)) {
            d.eventLikes.put(e.id, new HashSet<Integer>());
        }
        return d.eventLikes.get(e.id);
    }

    private Object eventDetail(Event e) {
        return o("id", e.id, "title", e.title, "subtitle", e.subtitle, "detail", e.detail, "cover", url(e.cover),
                "creator", e.creator, "event_time", e.event_time, "audio_file", base + "/audio/event-" + e.id + ".wav",
                "has_liked", me != null && likes(e).contains(me.id), "count_of_likes", likes(e).size(),
                "comments", comments("event", e.id, null));
    }

    /** In the AcFun form the danmaku parser reads: "c" = "time,color,mode,size,user,sent", "m" = text. */
    private Object danmus() {
        List<Danmu> list = new ArrayList<Danmu>();
        for (Danmu danmu : d.danmus) {
            if (danmu.section == section(r.i("section_id")).id) {
                list.add(danmu);
            }
        }
        Collections.sort(list, new Comparator<Danmu>() {
            @Override
            public int compare(Danmu a, Danmu b) {
                return a.offset - b.offset;
            }
        });
        List<Object> danmus = new ArrayList<Object>();
        for (Danmu danmu : list) {
            danmus.add(danmu(danmu));
        }
        return o("danmus", danmus);
    }

    private Object danmu(Danmu danmu) {
        return o("c", danmu.offset + ",16777215,1,25," + danmu.account + "," + millis(danmu.created_at, TIME) / 1000,
                "m", danmu.content);
    }

    private Object addDanmu() {
        auth();
        Danmu danmu = new Danmu();
        danmu.section = section(r.i("section_id")).id;
        danmu.offset = Math.max(0, r.i("offset"));
        danmu.account = me.id;
        danmu.content = text("content");
        danmu.created_at = now();
        d.danmus.add(danmu);
        return danmu(danmu);
    }

    // ---------------------------------------------------------------- history, bookmarks, favourites

    private History history(int bookId) {
        for (History h : d.histories) {
            if (h.account == me.id && h.book == bookId) {
                return h;
            }
        }
        return null;
    }

    private Object history(History h) {
        Book b = book(h.book);
        long done = h.offset;
        long total = 0;
        Section current = null;
        for (Section s : b.sections) {
            if (s.id == h.section) {
                current = s;
            } else if (current == null) {
                done += s.length;
            }
            total += s.length;
        }
        return o("book", book(b), "section", section(current), "offset", h.offset,
                "progress", Math.min(1.0, done / (double) total), "last_modified", h.last_modified);
    }

    private Object saveHistory(Book b) {
        auth();
        Section s = section(r.i("section_id"));
        if (s.bookId != b.id) {
            throw new Fail(400, "章节不属于本书");
        }
        History h = history(b.id);
        if (h == null) {
            h = new History();
            h.account = me.id;
            h.book = b.id;
            d.histories.add(h);
        }
        h.section = s.id;
        h.offset = Math.max(0, r.i("offset"));
        h.last_modified = now();
        return history(h);
    }

    private Object myHistory() {
        auth();
        List<History> mine = new ArrayList<History>();
        for (History h : d.histories) {
            if (h.account == me.id) {
                mine.add(h);
            }
        }
        Collections.sort(mine, new Comparator<History>() {
            @Override
            public int compare(History a, History b) {
                return b.last_modified.compareTo(a.last_modified);
            }
        });
        List<Object> histories = new ArrayList<Object>();
        for (History h : mine) {
            histories.add(history(h));
        }
        return o("histories", histories);
    }

    private Object addBookmark() {
        auth();
        Bookmark bookmark = new Bookmark();
        bookmark.id = d.nextId++;
        bookmark.account = me.id;
        bookmark.section = section(r.i("section_id")).id;
        bookmark.offset = Math.max(0, r.i("offset"));
        bookmark.comment = r.p.get("comment");
        bookmark.last_modified = now();
        d.bookmarks.add(bookmark);
        return bookmark(bookmark);
    }

    private Object bookmark(Bookmark bookmark) {
        return o("id", bookmark.id, "offset", bookmark.offset, "last_modified", bookmark.last_modified,
                "section", section(section(bookmark.section)));
    }

    private Object myBookmarks() {
        auth();
        Map<Integer, List<Object>> byBook = new LinkedHashMap<Integer, List<Object>>();
        for (Bookmark bookmark : d.bookmarks) {
            if (bookmark.account == me.id) {
                int bookId = section(bookmark.section).bookId;
                if (!byBook.containsKey(bookId)) {
                    byBook.put(bookId, new ArrayList<Object>());
                }
                byBook.get(bookId).add(bookmark(bookmark));
            }
        }
        List<Object> books = new ArrayList<Object>();
        for (Map.Entry<Integer, List<Object>> entry : byBook.entrySet()) {
            Book b = book(entry.getKey());
            books.add(o("id", b.id, "title", b.title, "cover", url(b.cover), "bookmarks", entry.getValue()));
        }
        return o("books", books);
    }

    /** The older API's favourites, in the camelCase keys DBHelper's Book and Favorite tables read. */
    private Object bookFavourites() {
        auth();
        List<Object> favourites = new ArrayList<Object>();
        for (Map.Entry<Integer, String> favourite : me.favourite_books.entrySet()) {
            Book b = book(favourite.getKey());
            Map<String, Object> dialect = label(b.dialect);
            favourites.add(o("book", o("bookId", b.id, "title", b.title, "volumeTitle", b.title, "coverImage", url(b.cover),
                    "author", b.author, "recorder", b.recorder, "descriptor", b.descriptor, "dialect", dialect,
                    "price", b.price, "countOfSections", b.sections.size(), "isFavorite", true,
                    "hasPurchased", ownsBook(b)), "createdAt", favourite.getValue()));
        }
        return favourites;
    }

    private Object eventFavourites() {
        auth();
        List<Object> favourites = new ArrayList<Object>();
        for (Map.Entry<Integer, String> favourite : me.favourite_events.entrySet()) {
            Event e = event(favourite.getKey());
            favourites.add(o("event", o("eventId", e.id, "title", e.title, "subtitle", e.subtitle, "detail", e.detail,
                    "cover", url(e.cover), "creator", e.creator, "eventTime", e.event_time, "createdAt", e.created_at,
                    "audioFile", base + "/audio/event-" + e.id + ".wav", "audioLength", e.audio_length,
                    "countOfLikes", likes(e).size(), "isFavorite", true, "hasLiked", likes(e).contains(me.id)),
                    "createdAt", favourite.getValue()));
        }
        return favourites;
    }

    // ---------------------------------------------------------------- accounts

    private Object signup(String username, String nickname, String email, String zone, String phone, String type) {
        String password = r.p.get("password");
        if (username == null || username.trim().isEmpty() || byName(username) != null) {
            throw new Fail(400, "用户名已存在");
        }
        if (nickname == null || nickname.trim().isEmpty()) {
            throw new Fail(400, "请输入昵称");
        }
        if (password == null || password.length() < 6) {
            throw new Fail(400, "密码至少6位");
        }
        checkEmail(email, null);
        if (phone != null && hasPhone(phone, null)) {
            throw new Fail(400, "该手机号已注册");
        }
        Account a = new Account();
        a.id = d.nextId++;
        a.username = username;
        a.password = password;
        a.nickname = nickname;
        a.email = email == null || email.isEmpty() ? null : email;
        a.zone = zone;
        a.phone = phone;
        a.account_type = type;
        a.head = "";
        a.level = d.levels.get(0).levelId;
        d.accounts.add(a);
        return account(a, token(a));
    }

    private Object login() {
        Account a = byName(String.valueOf(r.p.get("username")));
        if (a == null) {
            throw new Fail(400, "用户名或密码错误");
        }
        return login(a, r.p.get("password"));
    }

    private Object login(Account a, String password) {
        if (!a.password.equals(password)) {
            throw new Fail(400, "用户名或密码错误");
        }
        return account(a, token(a));
    }

    private String token(Account a) {
        String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        d.tokens.put(token, a);
        return token;
    }

    private boolean hasPhone(String phone, Account except) {
        for (Account a : d.accounts) {
            if (phone.equals(a.phone) && a != except) {
                return true;
            }
        }
        return false;
    }

    private void checkEmail(String email, Account except) {
        if (email == null || email.isEmpty()) {
            return;
        }
        if (!EMAIL.matcher(email).matches()) {
            throw new Fail(400, "邮箱格式不正确");
        }
        for (Account a : d.accounts) {
            if (email.equals(a.email) && a != except) {
                throw new Fail(400, "该邮箱已被使用");
            }
        }
    }

    /** No SMS or mail goes out: the code is printed with its receiver, as the SMSSDK stand-in logs its own. */
    private String newCode(String to, String receiver) {
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        d.codes.put(to, code);
        System.out.println("server: verification code for " + receiver + ": " + code);
        return code;
    }

    private void checkCode(String to, String code) {
        if (code == null || !code.equals(d.codes.get(to))) {
            throw new Fail(400, "验证码错误");
        }
        d.codes.remove(to);
    }

    private Object requestCode() {
        String phone = text("phone");
        String type = r.p.get("sms_type");
        boolean known = hasPhone(phone, null);
        if ("reset_password".equals(type) && !known) {
            throw new Fail(404, "该手机号未注册");
        } else if (("sign_up".equals(type) || "update_phone".equals(type)) && known) {
            throw new Fail(400, "该手机号已注册");
        } else if (!"reset_password".equals(type) && !"sign_up".equals(type) && !"update_phone".equals(type)) {
            throw new Fail(400, "短信类型错误");
        }
        newCode(r.p.get("zone") + phone, "+" + r.p.get("zone") + " " + phone);
        return o("service", "sms");
    }

    private Object requestEmailCode() {
        String email = String.valueOf(r.p.get("email"));
        byEmail(email);
        newCode(email, email);
        return o("msg", "验证码已发送至邮箱");
    }

    private Object setPassword(Account a, String password) {
        if (password == null || password.length() < 6) {
            throw new Fail(400, "密码至少6位");
        }
        a.password = password;
        return o("msg", "密码已修改");
    }

    private Object updatePhone() {
        auth();
        String phone = text("phone");
        if (hasPhone(phone, me)) {
            throw new Fail(400, "该手机号已注册");
        }
        checkCode(r.p.get("zone") + phone, r.p.get("code"));
        me.phone = phone;
        me.zone = r.p.get("zone");
        return account(me, r.token);
    }

    private Object updateInfo() {
        auth();
        String nickname = text("nickname").trim();
        String email = r.p.get("email");
        checkEmail(email, me);
        me.nickname = nickname;
        me.email = email == null || email.isEmpty() ? null : email;
        return account(me, r.token);
    }

    private Object updateHead() {
        auth();
        byte[] image = r.contentType == null || !r.contentType.startsWith("multipart/") ? null
                : Media.part(r.body, r.contentType, "head");
        if (image == null || image.length == 0) {
            throw new Fail(400, "请选择头像");
        }
        me.head = "/images/head/" + me.id + "-" + (d.nextId++) + ".png";
        uploads.put(me.head, image);
        return account(me, r.token);
    }

    // ---------------------------------------------------------------- buying

    private Object buy() {
        auth();
        String type = String.valueOf(r.p.get("product_type"));
        int id = r.i("product_id");
        int price;
        if ("section".equals(type)) {
            Section s = section(id);
            if (s.is_free || hasSection(s)) {
                throw new Fail(400, "无需购买本章节");
            }
            price = s.price;
        } else if ("book".equals(type)) {
            Book b = book(id);
            if (ownsBook(b)) {
                throw new Fail(400, "已购买本书");
            }
            price = b.price;
        } else if ("package".equals(type)) {
            Pack pack = pack(id);
            if (owns("package", id)) {
                throw new Fail(400, "已购买本套餐");
            }
            price = pack.price;
        } else if ("subscription".equals(type)) {
            price = (int) plan(id).price;
        } else {
            throw new Fail(400, "商品类型错误");
        }
        if (me.balance < price) {
            throw new Fail(402, "朗币余额不足，请先充值");
        }
        me.balance -= price;
        if ("subscription".equals(type)) {
            long from = Math.max(System.currentTimeMillis(), millis(me.expired_at, TIME));
            me.expired_at = format(from + plan(id).days * 86400000L, TIME);
        }
        Purchase p = new Purchase();
        p.account = me.id;
        p.type = type;
        p.id = id;
        p.amount = price;
        p.time = now();
        d.purchases.add(p);
        return account(me, r.token);
    }

    private Pack pack(int id) {
        return find(d.packages, id, "套餐不存在");
    }

    private Plan plan(int id) {
        return find(d.subscriptions, id, "会员套餐不存在");
    }

    private Map<String, Object> plan(Plan plan) {
        return o("id", plan.id, "title", plan.title, "descriptor", plan.descriptor, "amount", plan.amount,
                "price", plan.price, "productId", plan.productId);
    }

    private Object redeem() {
        auth();
        Integer coins = d.redeemCodes.remove(String.valueOf(r.p.get("code")));
        if (coins == null) {
            throw new Fail(400, "兑换码无效");
        }
        credit(me, "兑换码", coins);
        return account(me, r.token);
    }

    void credit(Account a, String channel, int coins) {
        a.balance += coins;
        Recharge recharge = new Recharge();
        recharge.account = a.id;
        recharge.channel = channel;
        recharge.amount = coins;
        recharge.time = now();
        d.recharges.add(recharge);
    }

    private Object myBooks() {
        auth();
        List<Object> books = new ArrayList<Object>();
        for (Book b : d.books) {
            boolean any = ownsBook(b);
            for (Section s : b.sections) {
                any |= owns("section", s.id);
            }
            if (any) {
                books.add(book(b));
            }
        }
        return o("purchased_books", books);
    }

    private Object myPurchases() {
        auth();
        List<Object> purchases = new ArrayList<Object>();
        for (Purchase p : d.purchases) {
            if (p.account == me.id) {
                Object product;
                if ("section".equals(p.type)) {
                    product = o("section", section(section(p.id)));
                } else if ("book".equals(p.type)) {
                    product = o("book", book(book(p.id)));
                } else if ("package".equals(p.type)) {
                    product = o("package", o("id", p.id, "title", pack(p.id).title));
                } else {
                    product = o("subscription", plan(plan(p.id)));
                }
                purchases.add(0, o("amount", p.amount, "transaction_time", p.time, "product", product));
            }
        }
        return o("purchases", purchases);
    }

    private List<Object> products(List<Product> products) {
        List<Object> list = new ArrayList<Object>();
        for (Product p : products) {
            list.add(o("id", p.id, "title", p.title, "amount", p.amount, "productId", p.productId,
                    "descriptor", p.descriptor, "price", p.price, "pay_code", p.pay_code));
        }
        return list;
    }

    private List<Object> dmProducts(List<DmProduct> products) {
        List<Object> list = new ArrayList<Object>();
        for (DmProduct p : products) {
            list.add(o("id", p.id, "title", p.title, "detail", p.detail, "price", p.price,
                    "has_purchased", me != null && me.dm_purchased.contains(p.id)));
        }
        return list;
    }

    private DmProduct dmProduct(int id) {
        List<DmProduct> all = new ArrayList<DmProduct>(d.dm_products.consumables);
        all.addAll(d.dm_products.subscriptions);
        return find(all, id, "商品不存在");
    }

    private Order order(String way, Object product) {
        auth();
        Order order = new Order();
        order.out_trade_no = "T" + System.currentTimeMillis() + (d.nextId++);
        order.way = way;
        order.account = me.id;
        order.product = product instanceof Product ? ((Product) product).id : ((DmProduct) product).id;
        order.price = product instanceof Product ? ((Product) product).price : ((DmProduct) product).price / 100;
        d.orders.add(order);
        return order;
    }

    private Object alipay(Order order) {
        return o("order_info", "partner=\"2088000000000000\"&out_trade_no=\"" + order.out_trade_no
                + "\"&subject=\"" + order.way + "-" + order.product + "\"&total_fee=\""
                + String.format(Locale.US, "%.2f", order.price) + "\"&notify_url=\"" + base
                + "/pages/notify.html\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"");
    }

    private Object weixin(Order order) {
        return o("appid", d.wechat_appid, "partnerid", "1900000000", "prepayid", "wx" + order.out_trade_no,
                "noncestr", Long.toHexString(random.nextLong() & Long.MAX_VALUE),
                "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay",
                "sign", "", "out_trade_no", order.out_trade_no);
    }

    /** No payment can be confirmed here: a known order stays unpaid. */
    private Object unpaid(String outTradeNo) {
        for (Order order : d.orders) {
            if (order.out_trade_no.equals(outTradeNo)) {
                throw new Fail(402, "订单未支付");
            }
        }
        throw new Fail(404, "订单不存在");
    }

    // ---------------------------------------------------------------- feedback

    private Object addFeedback() {
        Feedback feedback = new Feedback();
        feedback.id = d.nextId++;
        feedback.account = me == null ? 0 : me.id;
        feedback.content = text("content");
        feedback.contact = r.p.get("contact");
        feedback.created_at = now();
        d.feedbacks.add(feedback);
        return o("id", feedback.id, "content", feedback.content, "created_at", feedback.created_at);
    }

    private Object myFeedbacks() {
        auth();
        List<Object> mine = new ArrayList<Object>();
        for (Feedback feedback : d.feedbacks) {
            if (feedback.account == me.id) {
                mine.add(0, o("id", feedback.id, "content", feedback.content, "created_at", feedback.created_at));
            }
        }
        int num = r.p.containsKey("num") ? r.i("num") : PAGE;
        int from = Math.min(mine.size(), (Math.max(1, r.p.containsKey("page") ? r.i("page") : 1) - 1) * num);
        return new ArrayList<Object>(mine.subList(from, Math.min(mine.size(), from + num)));
    }

    // ---------------------------------------------------------------- small helpers

    private String text(String key) {
        String text = r.p.get(key);
        if (text == null || text.trim().isEmpty()) {
            throw new Fail(400, "内容不能为空");
        }
        return text;
    }

    static String now() {
        return format(System.currentTimeMillis(), TIME);
    }

    static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(millis);
    }

    static long millis(String time, String pattern) {
        try {
            return time == null ? 0 : new SimpleDateFormat(pattern, Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
