/*
 * Builds and sends the app's HTTP calls to one backend. Most public methods assemble a request
 * with HttpBuilder from a base URL, a path, the current token and named parameters. They then
 * either pass it to the private send method or return it unsent for the caller to execute. send
 * runs each request on a fresh DefaultHttpClient inside an AsyncTask and reports to the nested
 * Callback on the main thread, where status codes above 300 and any thrown exception (as a
 * synthetic 404) go to onFailure. Shared state is the host constants, the mutable deviceUUID and
 * LIVEURL, and the token fetched through MyApplication.getToken each time a request is built, so
 * setDeviceUUID must run before the calls that send it.
 */
package com.garveto.jinyong.helper;

import android.os.AsyncTask;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;

import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.rawentity.AddFeedbackEntity;
import com.garveto.jinyong.rawentity.ReplyFeedbackEntity;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.AbsCallback;
import com.lzy.okhttputils.callback.FileCallback;
import com.lzy.okhttputils.model.HttpHeaders;

import java.io.File;
import java.util.Arrays;

import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Holds only static members. Two URL families coexist: baseHost paths such as /bookmark/ with
 * camelCase keys, and apiBase paths under /api/v2 such as /bookmarks. A feature can therefore have
 * an old and a v2 method that differ only in path and key spelling.
 */
public class HttpHelper {
    /**
     * Alternative root to productionHost. Pointing host at it would move baseHost and apiBase with
     * it, because both are built from host.
     */
    public static final String devHost = "http://dev-admin.example";
    public static final String productionHost = ServerAddress.of("https://api.example");

    /**
     * DOMAIN and DOMAIN1 are not derived from host, so changing host does not change them. DOMAIN1
     * holds the same text as apiBase does today.
     */
    public static final String DOMAIN = ServerAddress.of("https://api.example");
    public static final String DOMAIN1 = ServerAddress.of("https://api.example/api/v2");
    /**
     * The single root for baseHost and apiBase. Their initializers read host, so their
     * declarations must stay below this one, since Java rejects a forward reference by simple name
     * inside a static initializer.
     */
    public static final String host = productionHost;
    /**
     * Path prefix joined to host to form apiBase. Some methods instead write /api/v2 literally
     * after baseHost, which yields the same URL only while baseHost equals host.
     */
    public static final String api = "/api/v2";
    public static final String baseHost = host;
    /**
     * With host at h, apiBase is h + "/api/v2", so deleteComment(12, cb) targets
     * h/api/v2/comments/12 and getSections2(3) targets h/api/v2/books/3/sections.
     */
    public static final String apiBase = host + api;
    /**
     * Not final and not derived from host. It keeps pointing at the dev host (or jinyong.server)
     * whatever host is set to.
     */
    public static String LIVEURL = ServerAddress.of("ws://dev-admin.example/live/danmu");

    /**
     * Empty until setDeviceUUID runs. Signup, login, phone login and registration, logout, and the
     * ad, exchange, device and validate builders copy its value when the request is built, so a
     * later change does not reach requests already built.
     */
    public static String deviceUUID = "";

    /**
     * Delegates to DateHelper.getDateString. The builders call it while chaining, so each request
     * carries the moment it was constructed, not the moment it is executed.
     */
    public static String getTimestamp() {
        return DateHelper.getDateString();
    }

    /**
     * Must run before any builder that puts deviceUUID or device_uuid; otherwise those requests
     * carry the initial empty string.
     */
    public static void setDeviceUUID(String deviceUUID) {
        HttpHelper.deviceUUID = deviceUUID;
    }

    /**
     * Called once per builder chain and not cached here. A request returned as HttpRequestBase
     * keeps the token it was built with, even if the session token changes before the caller
     * executes it.
     */
    public static String getToken() {
        return MyApplication.getToken();
    }

    // 书店
    public static void getbBookStore(Callback callback) {
        // baseHost + "/api/v2/bookstore" is the same text as apiBase + "/bookstore" while baseHost
        // equals host, so this reaches the v2 API despite the baseHost prefix.
        send(new HttpBuilder(baseHost + "/api/v2/bookstore")
                .setToken(getToken())
                .setMethod(0)
                .builder(), callback);
    }

    public static void getBookBundles(Callback callback) {
        // buyer is a fixed literal that DMProducts also sends; callers cannot choose another
        // value.
        send(new HttpBuilder(baseHost + "/api/v2/bundles")
                .setToken(getToken())
                .putParameter("buyer", "dianming")
                .setMethod(0)
                .builder(), callback);
    }

    public static HttpRequestBase getbBooks() {
        // Returned unsent: the caller must execute it, and its response bypasses Callback and the
        // status split in send. The same holds for every method here that returns HttpRequestBase.
        return new HttpBuilder(baseHost + "/books/")
                .setToken(getToken())
                .builder();
    }

    //中国移动mm计费
    public static void mmiap(Callback callback) {
        // No setMethod call, so the request uses HttpBuilder's default method code, as getComment,
        // terms and getbookImages also do.
        send(new HttpBuilder(host + "/account/recharge/mmiap/products")
                .setToken(getToken())
                .builder(), callback);
    }

    //中国移动mmiap支付验证
    public static void mmiapValidate(String order_id, int order_type, String pay_code, Callback callback) {
        // order_type travels as an int and the two ids as strings; all three are required by this
        // builder chain, and null strings are passed to putParameter unchanged.
        send(new HttpBuilder(host + "/account/recharge/mmiap/validate")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("order_id", order_id)
                .putParameter("order_type", order_type)
                .putParameter("pay_code", pay_code)
                .builder(), callback);
    }

    //获取某一本书
    public static HttpRequestBase getBook(int bookId) {
        // Builds host/book/<id> without the /api/v2 prefix, so bookId 7 gives host + "/book/7".
        // The Callback overload below uses the plural v2 path instead.
        String base = host + "/book/";
        String url = base + bookId;
        return new HttpBuilder(url)
                .setToken(getToken())
                .builder();
    }

    public static void getBook(int bookId, HttpHelper.Callback callback) {
        // For bookId 7 this is apiBase + "/books/7". Only the presence of the Callback argument
        // selects this overload instead of the unsent one.
        String base = apiBase + "/books/";
        String url = base + bookId;
        send(new HttpBuilder(url)
                .setToken(getToken())
                .builder(), callback);
    }

    //获取活动评论
    public static void getEventComment(int commentId, HttpHelper.Callback callback) {
        String base = apiBase + "/events/";
        // The argument fills the event slot of the path, so 5 gives apiBase/events/5/comments;
        // getEventCommentByT builds the same URL and adds a timestamp.
        String url = base + commentId + "/comments";
        send(new HttpBuilder(url)
                .setToken(getToken())
                .builder(), callback);
    }

    public static void getEventCommentByT(int commentId, String timestamp, HttpHelper.Callback callback) {
        String base = apiBase + "/events/";
        String url = base + commentId + "/comments";
        // Logs the timestamp glued onto the URL, but the request itself carries the timestamp as a
        // parameter, not in the path.
        Log.e("=========", url + timestamp);
        send(new HttpBuilder(url)
                .setToken(getToken())
                .putParameter("timestamp", timestamp)
                .builder(), callback);
    }

    // 获取专栏列表
    public static HttpRequestBase getPackages() {
        return new HttpBuilder(baseHost + "/packages/")
                .setToken(getToken())
                .builder();
    }

    //获取某一个专栏
    public static HttpRequestBase getPackage(String packageId) {
        // The package id travels as a parameter, not in the path, so every package shares the
        // single URL baseHost/package/.
        return new HttpBuilder(baseHost + "/package/")
                .setToken(getToken())
                .putParameter("packageId", packageId)
                .builder();
    }

    // 获取某本书章节列表
    public static HttpRequestBase getSections(int bookId) {
        // Older form with bookId as a parameter; the getSections2 variants below put the id into
        // the path instead.
        return new HttpBuilder(baseHost + "/sections/")
                .setToken(getToken())
                .putParameter("bookId", String.valueOf(bookId))
                .builder();
    }

    // 获取某本书章节列表
    public static HttpRequestBase getSections2(int bookId) {
        // Same URL as the Callback overload below, returned unsent for the caller to execute.
        String base = apiBase + "/books/";
        String url = base + bookId + "/sections";
        return new HttpBuilder(url)
                .setToken(getToken())
                .builder();
    }

    // 获取某本书章节列表
    public static void getSections2(int bookId, Callback callback) {
        String base = apiBase + "/books/";
        String url = base + bookId + "/sections";
        send(new HttpBuilder(url)
                .setToken(getToken())
                .builder(), callback);
    }

    // 获取文本内容下载地址
    public static void getDownload(int sectionId, Callback callback) {
        // Older download lookup keyed only by sectionId; the v2 variants below also send a type.
        send(new HttpBuilder(baseHost + "/download/")
                .setToken(getToken())
                .putParameter("sectionId", sectionId)
                .builder(), callback);
    }

    // 今日有声
    public static void today(Callback callback) {
        send(new HttpBuilder(apiBase + "/today")
                .setMethod(0)
                .setToken(getToken())
                .builder(), callback);
    }

    // 预告
    public static void foreshowToday(String strDate, Callback callback) {
        // Same endpoint as foreshow, but the date goes through putParameter rather than being
        // spliced into the URL text.
        send(new HttpBuilder(apiBase + "/today/schedule")
                .setMethod(0)
                .setToken(getToken())
                .putParameter("date", strDate)
                .builder(), callback);
    }

    // 获取文本内容下载地址
    public static void getDownload2(String type, int sectionId, Callback callback) {
        // The caller chooses type. getDownload3 is this request with type fixed to "section", with
        // the two parameters added in the opposite order.
        send(new HttpBuilder(apiBase + "/download")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("type", type)
                .putParameter("id", sectionId)
                .builder(), callback);
    }

    // 获取文本内容下载地址
    public static void getDownload3(int sectionId, Callback callback) {
        send(new HttpBuilder(apiBase + "/download")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("id", sectionId)
                .putParameter("type", "section")
                .builder(), callback);
    }

    // 获取某一本书的评论
    public static void getBookcomments(int bookId, int bookCommentOrder, String timestamp, Callback callback) {
        // Both ints are converted with String.valueOf before being added, and the timestamp is
        // passed through as given.
        send(new HttpBuilder(baseHost + "/bookcomments/")
                .setToken(getToken())
                .putParameter("bookId", String.valueOf(bookId))
                .putParameter("bookCommentOrder", String.valueOf(bookCommentOrder))
                .putParameter("timestamp", timestamp)
                .builder(), callback);
    }

    //删除评论
    public static void deleteComment(int Id, Callback callback) {
        // Id is joined straight into the path, so 12 gives apiBase/comments/12. The older API
        // removes comments through getBookcomment(int, Callback) instead.
        String base = apiBase + "/comments/";
        String url = base + Id;
        send(new HttpBuilder(url)
                .setMethod(2)
                .setToken(getToken())
                .builder(), callback);
    }

    //删除回复
    public static void deleteReply(int Id, Callback callback) {
        String base = apiBase + "/replies/";
        String url = base + Id;
        send(new HttpBuilder(url)
                .setMethod(2)
                .setToken(getToken())
                .builder(), callback);
    }

    // 获取某一本书的评论
    public static void getBookcommentsByT(int bookId, Callback callback, String timestamp) {
        // The Callback comes before timestamp in this signature, unlike getEventCommentByT and
        // getMoreRepliesByT, so arguments cannot be reordered between them.
        String base = apiBase + "/books/";
        String commentUrl = "/comments";
        String url = base + bookId + commentUrl;
        send(new HttpBuilder(url)
                .setToken(getToken())
                .putParameter("timestamp", timestamp)
                .builder(), callback);
    }

    // 给一本书添加评论
    public static void getBookcomment(int bookId, String content, int sectionId, int offset, Callback callback) {
        // Sends content with its position to apiBase /comments with method code 1. addBookComment
        // and addEventComment hit the same path but send type and id instead of bookId, sectionId
        // and offset.
        send(new HttpBuilder(apiBase + "/comments")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("bookId", bookId)
                .putParameter("content", content)
                .putParameter("offset", offset)
                .putParameter("sectionId", sectionId)
                .builder(), callback);
    }

    public static void getBookcomment(int bookId, String content, Callback callback) {
        // Delegates with -1 for both sectionId and offset, so the server receives those literal
        // values rather than missing keys.
        getBookcomment(bookId, content, -1, -1, callback);
    }

    // 删除某个评论
    public static void getBookcomment(int commentId, Callback callback) {
        // Shares its name with the overloads above but targets baseHost /bookcomment/ with method
        // code 2 and only commentId. Overload resolution by argument count decides the endpoint,
        // so dropping the content argument changes the operation entirely.
        send(new HttpBuilder(baseHost + "/bookcomment/")
                .setToken(getToken())
                .setMethod(2)
                .putParameter("commentId", commentId)
                .builder(), callback);
    }

    // 获取书签列表
    public static HttpRequestBase bookmarks(int bookId) {
        // bookId is sent as text, and the timestamp is fixed when this request is built, not when
        // it is executed.
        return new HttpBuilder(baseHost + "/bookmarks/")
                .setToken(getToken())
                .putParameter("bookId", String.valueOf(bookId))
                .putParameter("timestamp", getTimestamp())
                .builder();
    }

    // 添加书签
    public static void bookmark(int sectionId, int offset, Callback callback) {
        // comment is always the empty string here. addBookmark below sends a fixed note under the
        // v2 key section_id.
        send(new HttpBuilder(baseHost + "/bookmark/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("sectionId", sectionId)
                .putParameter("comment", "")
                .putParameter("offset", offset)
                .builder(), callback);
    }

    // 添加书签
    public static void addBookmark(int sectionId, int offset, Callback callback) {
        // The note text is a literal, so every bookmark created through this method carries the
        // same comment.
        send(new HttpBuilder(apiBase + "/bookmarks")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("section_id", sectionId)
                .putParameter("offset", offset)
                .putParameter("comment", "bookmark note")
                .builder(), callback);
    }

    //个人获取电台书签
    public static void AccountBookmark(Callback callback) {
        // Plain listing call with method code 0 and the token as its only input.
        send(new HttpBuilder(apiBase + "/account/bookmarks")
                .setToken(getToken())
                .setMethod(0)
                .builder(), callback);
    }

    /**
     * 获取个人评论列表
     */
    public static void Accountcomments(Callback callback) {
        send(new HttpBuilder(apiBase + "/account/comments")
                .setToken(getToken())
                .setMethod(0)
                .builder(), callback);
    }

    // 删除书签
    public static void bookmark(int bookmarkId, Callback callback) {
        // Differs from bookmark(sectionId, offset, cb) only by arity. Here the single int is a
        // bookmark id, sent with method code 2.
        send(new HttpBuilder(baseHost + "/bookmark/")
                .setToken(getToken())
                .setMethod(2)
                .putParameter("bookmarkId", bookmarkId)
                .builder(), callback);
    }

    // 删除书签
    public static void deleteBookmark(int bookmarkId, Callback callback) {
        // v2 form of the bookmark removal, with the id in the path; 8 gives apiBase/bookmarks/8.
        String base = apiBase + "/bookmarks/";
        String url = base + bookmarkId;
        send(new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(2)
                .builder(), callback);
    }

    // 收藏一本书
    public static void addBookfavorite(int bookId, Callback callback) {
        // Same URL and parameter as delBookfavorite; the two differ only in method code, 1 here
        // and 2 there.
        send(new HttpBuilder(baseHost + "/bookfavorite/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("bookId", bookId)
                .builder(), callback);
    }

    // 取消收藏一本书
    public static void delBookfavorite(int bookId, Callback callback) {
        send(new HttpBuilder(baseHost + "/bookfavorite/")
                .setToken(getToken())
                .setMethod(2)
                .putParameter("bookId", bookId)
                .builder(), callback);
    }

    // 分享某一本书
    public static void shares(int bookId, Callback callback) {
        // Older share call with a fixed path and bookId parameter; shares2 sends the caller's type
        // plus the id under key id.
        send(new HttpBuilder(baseHost + "/book/shares/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("bookId", bookId)
                .builder(), callback);
    }

    // 分享某一本书
    public static void shares2(int bookId, String type, Callback callback) {
        send(new HttpBuilder(apiBase + "/share")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("type", type)
                .putParameter("id", bookId)
                .builder(), callback);
    }


    // 赞评论
    public static void addCommentlike(String commentId, Callback callback) {
        // commentId is a String joined as given, so a null argument produces the path segment
        // "null" (apiBase/comments/null/like).
        String base = apiBase + "/comments/";
        String url = base + commentId + "/like";
        send(new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(1)
                .builder(), callback);
    }

    // 取消赞评论
    public static void delCommentlike(String commentId, Callback callback) {
        // Same URL as addCommentlike; only method code 2 distinguishes the removal.
        String base = apiBase + "/comments/";
        String url = base + commentId + "/like";
        send(new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(2)
                .builder(), callback);
    }

    // 获取对评论的回复
    public static void replies(int rootCommentId, Callback callback) {
        // The timestamp is taken when the call is made and sent with the root comment id as text.
        send(new HttpBuilder(baseHost + "/replies/")
                .setToken(getToken())
                .putParameter("rootCommentId", String.valueOf(rootCommentId))
                .putParameter("timestamp", getTimestamp())
                .builder(), callback);
    }

    // 获取一个评论
    public static void getComment(int commentId, Callback callback) {
        // No method code and no parameters: the comment id in the path is the only input.
        String base = apiBase + "/comments/";
        String url = base + commentId;
        send(new HttpBuilder(url)
                .setToken(getToken())
                .builder(), callback);
    }

    // 回复一个评论
    public static void reply(int rootCommentId, int commentId, String content, Callback callback) {
        // Older reply call carrying both the root and the target comment ids; the v2 equivalent is
        // addReplay.
        send(new HttpBuilder(baseHost + "/reply/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("rootCommentId", rootCommentId)
                .putParameter("commentId", commentId)
                .putParameter("content", content)
                .builder(), callback);
    }

    // 删除一个回复
    public static void reply(int commentId, Callback callback) {
        // Differs from the reply creation above only by arity; with one int it sends method code 2
        // and just commentId.
        send(new HttpBuilder(baseHost + "/reply/")
                .setToken(getToken())
                .setMethod(2)
                .putParameter("commentId", commentId)
                .builder(), callback);
    }

    // 广播列表
    public static HttpRequestBase events() {
        // The timestamp is frozen when this request is built, so executing it later still sends
        // the construction time.
        return new HttpBuilder(baseHost + "/events/")
                .setToken(getToken())
                .putParameter("timestamp", getTimestamp())
                .builder();
    }

    // 广播列表
    public static void events(Callback callback) {
        // Same listing as the unsent overload but on the apiBase path, sent straight away through
        // send.
        send(new HttpBuilder(apiBase + "/events")
                .setToken(getToken())
                .putParameter("timestamp", getTimestamp())
                .builder(), callback);
    }

    // 戳开广播
    public static HttpRequestBase event(int eventId) {
        // Singular /event/ under host with no /api/v2, so 9 gives host/event/9; event(String,
        // Callback) uses apiBase/events/9.
        String base = host + "/event/";
        String url = base + eventId;
        return new HttpBuilder(url)
                .setToken(getToken())
                .builder();
    }

    // 得到广播的评论列表
    public static void eventcomments(String eventId, String eventCommentOrder, Callback callback) {
        // Both eventId and eventCommentOrder are Strings passed through unchanged, next to a
        // timestamp taken now.
        send(new HttpBuilder(baseHost + "/eventcomments/")
                .setToken(getToken())
                .putParameter("eventId", eventId)
                .putParameter("timestamp", getTimestamp())
                .putParameter("eventCommentOrder", eventCommentOrder)
                .builder(), callback);
    }

    // 广播详情
    public static void event(String eventId, Callback callback) {
        // eventId appears twice, once in the path and again as a parameter; "9" gives apiBase +
        // "/events/9".
        String base = apiBase + "/events/";
        String url = base + eventId;
        Log.e("请求网络", "" + url);
        send(new HttpBuilder(url)
                .setToken(getToken())
                .putParameter("eventId", eventId)
                .putParameter("timestamp", getTimestamp())
                .builder(), callback);
    }

    // 添加广播收藏
    public static void addEventfavorite(int eventId, Callback callback) {
        // Pairs with delEventfavorite: same URL and key, method code 1 here and 2 there.
        send(new HttpBuilder(baseHost + "/eventfavorite/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("eventId", eventId)
                .builder(), callback);
    }

    // 删除一条广播收藏
    public static void delEventfavorite(int eventId, Callback callback) {
        send(new HttpBuilder(baseHost + "/eventfavorite/")
                .setToken(getToken())
                .setMethod(2)
                .putParameter("eventId", eventId)
                .builder(), callback);
    }

    // 点赞一个广播
    public static void addEventlike(int eventId, Callback callback) {
        // Pairs with delEventlike on the same URL; only the method code differs.
        send(new HttpBuilder(baseHost + "/eventlike/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("eventId", eventId)
                .builder(), callback);
    }

    // 取消点赞一个广播
    public static void delEventlike(int eventId, Callback callback) {
        send(new HttpBuilder(baseHost + "/eventlike/")
                .setToken(getToken())
                .setMethod(2)
                .putParameter("eventId", eventId)
                .builder(), callback);
    }

    // 点赞一个广播
    public static void addEventlike2(int eventId, Callback callback) {
        // v2 like with the id in the path, so 4 gives apiBase/events/4/like; delEventlike2 builds
        // the identical URL with method code 2.
        String base = apiBase + "/events/";
        String commentUrl = "/like";
        String url = base + eventId + commentUrl;
        send(new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(1)
                .builder(), callback);
    }

    // 取消点赞一个广播
    public static void delEventlike2(int eventId, Callback callback) {
        String base = apiBase + "/events/";
        String commentUrl = "/like";
        String url = base + eventId + commentUrl;
        send(new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(2)
                .builder(), callback);
    }

    // 评论一条广播
    public static void eventcomment(int eventId, String content, Callback callback) {
        // Two-argument creation; the one-int overload below removes a comment through the same URL
        // with method code 2.
        send(new HttpBuilder(baseHost + "/eventcomment/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("eventId", eventId)
                .putParameter("content", content)
                .builder(), callback);
    }

    // 删除一条广播评论
    public static void eventcomment(int commentId, Callback callback) {
        send(new HttpBuilder(baseHost + "/eventcomment/")
                .setToken(getToken())
                .setMethod(2)
                .putParameter("commentId", commentId)
                .builder(), callback);
    }


    /*
     * account
     */
    // 注册1
    public static void signup(String username, String nickname, String email, String password, boolean is_raw, Callback callback) {
        // Sent without a token. is_raw becomes "true" or "false" through String.valueOf, and the
        // device id uses the camelCase key deviceUUID.
        send(new HttpBuilder(baseHost + "/account/signup/")
                .setMethod(1)
                .putParameter("deviceUUID", deviceUUID)
                .putParameter("username", username)
                .putParameter("nickname", nickname)
                .putParameter("password", password)
                .putParameter("is_raw", String.valueOf(is_raw))
                .putParameter("email", email)
                .builder(), callback);
    }

    // 邮箱注册2
    public static void emailSignup(String username, String nickname, String email, String password, Callback callback) {
        // v2 signup spells the device key device_uuid and sends no token, since no account exists
        // yet.
        send(new HttpBuilder(apiBase + "/account/signup/email")
                .setMethod(1)
                .putParameter("username", username)
                .putParameter("nickname", nickname)
                .putParameter("password", password)
                .putParameter("email", email)
                .putParameter("device_uuid", deviceUUID)
                .builder(), callback);
    }

    // 登录2
    public static void login(String username, String password, Callback callback) {
        // source is a fixed literal, and no token is attached because this call is what obtains
        // one.
        send(new HttpBuilder(apiBase + "/account/login")
                .setMethod(1)
                .putParameter("username", username)
                .putParameter("password", password)
                .putParameter("device_uuid", deviceUUID)
                .putParameter("source", "huawei")
                .builder(), callback);
    }

    /**
     * 手机登录
     * @param phone 手机号
     * @param zone 电话区
     * @param password 密码
     */
    public static void phoneLogin(String phone, String zone, String password, Callback callback) {
        // Both log lines print the endpoint and the phone details before the request is sent.
        Log.e("url", "-----" + apiBase + "/account/login/phone");
        Log.e("====", "手机号" + zone + phone + deviceUUID);
        send(new HttpBuilder(apiBase + "/account/login/phone")
                .setMethod(1)
                .putParameter("phone", phone)
                .putParameter("zone", zone)
                .putParameter("password", password)
                .putParameter("source", "huawei")
                .putParameter("device_uuid", deviceUUID)
                .builder(), callback);
    }

    /**
     * 注册
     * @param zone 电话区
     */
    public static void phoneRegister(String phone, String zone, String checkcode, String password, String service, Callback callback) {
        Log.e("====phoneRegister===", phone + zone + checkcode);
        // platform is the fixed "Android" and the checkcode argument travels under key code; no
        // token is attached.
        send(new HttpBuilder(apiBase + "/account/signup/phone")
                .setMethod(1)
                .putParameter("service", service)
                .putParameter("platform", "Android")
                .putParameter("phone", phone)
                .putParameter("zone", zone)
                .putParameter("code", checkcode)
                .putParameter("source", "huawei")
                .putParameter("password", password)
                .putParameter("device_uuid", deviceUUID)
                .builder(), callback);
    }

    /**
     * 獲取短信验证码
     * @param phone 手机号
     */
    public static void requestCode(String phone, String zone, String sms_type, Callback callback) {
        // Requests a code without a token; the caller's sms_type selects the purpose and is passed
        // through unchanged.
        send(new HttpBuilder(apiBase + "/account/request_code")
                .setMethod(1)
                .putParameter("phone", phone)
                .putParameter("zone", zone)
                .putParameter("sms_type", sms_type)
                .builder(), callback);
    }

    /**
     * 忘记密码 重置密码 3
     */
    public static void resetPhoneLoginPwd(String phone, String zone, String checkcode, String password, String service, Callback callback) {
        Log.e("=resetPhoneLoginPwd==", phone + zone + checkcode);
        Log.e("TAG", "url ==== " + apiBase + "/account/forgot/reset/phone");
        // Unlike emailResetPwd and request2, this reset attaches the token.
        send(new HttpBuilder(apiBase + "/account/forgot/reset/phone")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("service", service)
                .putParameter("platform", "Android")
                .putParameter("phone", phone)
                .putParameter("zone", zone)
                .putParameter("code", checkcode)
                .putParameter("password", password)
                .builder(), callback);
    }

    public static void phoneUpdate(String phone, String zone, String code, String service, Callback callback) {
        Log.e("url", "-----" + apiBase + "/account/update/phone");
        Log.e("==phoneUpdate==", "手机号" + zone + phone + "code" + code);
        // Requires a token and sends the verification code without a password; platform is fixed
        // to "Android".
        send(new HttpBuilder(apiBase + "/account/update/phone")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("service", service)
                .putParameter("platform", "Android")
                .putParameter("phone", phone)
                .putParameter("zone", zone)
                .putParameter("code", code)
                .builder(), callback);
    }

    //删除历史记录
    public static void deleteHistory(int id, Callback callback) {
        // deleteHistory, updateHistory and getHistory share apiBase/books/<id>/history and differ
        // by method code: 2 here, 1 for update, none for get.
        String base = apiBase + "/books/";
        String commentUrl = "/history";
        String url = base + id + commentUrl;
        send(new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(2)
                .builder(), callback);
    }

    //更新历史记录
    public static void updateHistory(int bookId, int section_id, int offset, Callback callback) {
        // Progress keys are snake_case here, whereas the older bookprogress sends sectionId and
        // offset in camelCase.
        String base = apiBase + "/books/";
        String commentUrl = "/history";
        String url = base + bookId + commentUrl;
        send(new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(1)
                .putParameter("section_id", section_id)
                .putParameter("offset", offset)
                .builder(), callback);
    }

    //获取历史记录
    public static void getHistory(int bookId, Callback callback) {
        String base = apiBase + "/books/";
        String commentUrl = "/history";
        String url = base + bookId + commentUrl;
        send(new HttpBuilder(url)
                .setToken(getToken())
                .builder(), callback);
    }

    // 同步数据
    public static HttpRequestBase sync() {
        // Returned unsent with method code 0; the caller runs it and reads the raw response
        // itself.
        return new HttpBuilder(apiBase + "/account/sync")
                .setToken(getToken())
                .setMethod(0)
                .builder();
    }

    // 重置密码1
    public static void request(String email, Callback callback) {
        // Old-API reset step that attaches a token; request2 is the v2 counterpart and sends only
        // the email.
        send(new HttpBuilder(baseHost + "/account/reset/request/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("email", email)
                .builder(), callback);
    }

    // 重置密码2
    public static void request2(String email, Callback callback) {
        send(new HttpBuilder(apiBase + "/account/forgot/request/email")
                .setMethod(1)
                .putParameter("email", email)
                .builder(), callback);
    }

    // 重置密码3
    public static void reset(String email, String resetToken, String password, Callback callback) {
        // resetToken is a request parameter and is separate from the Authorization token that
        // setToken adds.
        send(new HttpBuilder(baseHost + "/account/reset/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("email", email)
                .putParameter("resetToken", resetToken)
                .putParameter("password", password)
                .builder(), callback);
    }

    // 重置密码3
    public static void emailResetPwd(String email, String code, String password, Callback callback) {
        Log.e("邮箱找回密码", email + "code---" + code);
        // v2 email reset: code, email and password, with no token because the user is logged out.
        send(new HttpBuilder(apiBase + "/account/forgot/reset/email")
                .setMethod(1)
                .putParameter("code", code)
                .putParameter("email", email)
                .putParameter("password", password)
                .builder(), callback);
    }

    // 修改密码
    public static void changepassword(String oldPassword, String newPassword, Callback callback) {
        // The old API uses keys oldPassword and newPassword; changepassword2 sends the same values
        // under old and new.
        send(new HttpBuilder(baseHost + "/account/changepassword/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("oldPassword", oldPassword)
                .putParameter("newPassword", newPassword)
                .builder(), callback);
    }

    // 修改密码
    public static void changepassword2(String oldPassword, String newPassword, Callback callback) {
        send(new HttpBuilder(apiBase + "/account/update/password")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("old", oldPassword)
                .putParameter("new", newPassword)
                .builder(), callback);
    }

    // 登出
    public static void logout(Callback callback) {
        Log.e("url", apiBase + "/account/logout" + deviceUUID);
        // Logs the endpoint with the device id appended, then sends the device id under
        // device_uuid along with the token.
        send(new HttpBuilder(apiBase + "/account/logout")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("device_uuid", deviceUUID).builder(), callback);
    }

    // 获取个人评论列表
    public static HttpRequestBase comments() {
        // This and the account list builders down to levels each send method code 1 with a
        // timestamp taken at build time, and return the request unsent.
        return new HttpBuilder(baseHost + "/account/comments/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("timestamp", getTimestamp())
                .builder();
    }

    // 获取个人回复列表
    public static HttpRequestBase replies() {
        return new HttpBuilder(baseHost + "/account/replies/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("timestamp", getTimestamp())
                .builder();
    }

    // 获取个人购买历史
    public static void getAccountPurchases(Callback callback) {
        // Same path as purchasedbooks2, but sent now with method code 0 and no timestamp.
        send(new HttpBuilder(apiBase + "/account/purchases")
                .setToken(getToken())
                .setMethod(0)
                .builder(), callback);
    }

    // 得到个人充值历史
    public static void getAccountRecharges(Callback callback) {
        send(new HttpBuilder(apiBase + "/account/recharges")
                .setToken(getToken())
                .setMethod(0)
                .builder(), callback);
    }

    // 获取个人交易历史
    public static HttpRequestBase transactions() {
        return new HttpBuilder(baseHost + "/account/transactions/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("timestamp", getTimestamp())
                .builder();
    }

    // 个人已购买书籍列表
    public static HttpRequestBase purchasedbooks() {
        return new HttpBuilder(baseHost + "/account/purchasedbooks/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("timestamp", getTimestamp())
                .builder();
    }

    // 我的个人购买列表
    public static HttpRequestBase purchasedbooks2() {
        // Shares apiBase /account/purchases with getAccountPurchases but uses method code 1, a
        // build-time timestamp, and leaves execution to the caller.
        return new HttpBuilder(apiBase + "/account/purchases")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("timestamp", getTimestamp())
                .builder();
    }

    // 得到个人收藏书籍
    public static HttpRequestBase bookfavorites() {
        return new HttpBuilder(baseHost + "/account/bookfavorites/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("timestamp", getTimestamp())
                .builder();
    }

    // 得到个人收藏广播
    public static HttpRequestBase eventfavorites() {
        return new HttpBuilder(baseHost + "/account/eventfavorites/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("timestamp", getTimestamp())
                .builder();
    }

    // 得到个人充值记录
    public static HttpRequestBase recharges() {
        return new HttpBuilder(baseHost + "/account/recharges/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("timestamp", getTimestamp())
                .builder();
    }

    // 充值可选商品列表
    public static HttpRequestBase products() {
        return new HttpBuilder(baseHost + "/account/recharge/products/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("timestamp", getTimestamp())
                .builder();
    }

    // 获取当前个人level
    public static HttpRequestBase levels() {
        return new HttpBuilder(baseHost + "/account/levels/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("timestamp", getTimestamp())
                .builder();
    }

    // 更新个人昵称或邮箱
    public static void account_update(String nickname, String email, Callback callback) {
        // Sends both fields every time, so a caller that changes only one must still pass the
        // current value of the other.
        send(new HttpBuilder(baseHost + "/account/update/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("nickname", nickname)
                .putParameter("email", email)
                .builder(), callback);
    }

    // 更新个人昵称或邮箱
    public static void account_update2(String nickname, String email, Callback callback) {
        send(new HttpBuilder(apiBase + "/account/update/info")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("nickname", nickname)
                .putParameter("email", email)
                .builder(), callback);
    }

    // 更换头像
    public static void photo(File headImage, Callback callback) {
        // Uploads the file as multipart outside HttpBuilder and send, delivering the result
        // through the same AsyncTask pattern.
        new AsyncTask<Void, Object, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The Authorization header is formatted by hand as "Token " plus the token, so
                // token abc gives "Token abc".
                HttpPost request = new HttpPost(baseHost + "/account/update/photo/");
                request.addHeader("Authorization", String.format("Token %s", getToken()));
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                // The part name is headImage. headerPhoto2 sends the file under head to the v2
                // path, so the two uploads are not interchangeable.
                builder.addBinaryBody("headImage", headImage);
                request.setEntity(builder.build());
                try {
                    // A fresh client per upload, executed on the background thread of
                    // doInBackground.
                    HttpResponse response = new DefaultHttpClient().
                            execute(request);
                    int statusCode = response.getStatusLine().getStatusCode();
                    String result = EntityUtils.toString(response.getEntity());

                    // Delivers status and body through publishProgress so that onProgressUpdate
                    // can call back on the main thread.
                    publishProgress(statusCode, result);
                } catch (Exception e) {
                    // Any exception, including a missing file, becomes 404 with the raw exception
                    // message rather than send's JSON-like text, and getMessage may be null.
                    publishProgress(404, e.getMessage());
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Object... values) {
                super.onProgressUpdate(values);
                int statusCode = (int) values[0];
                String result = (String) values[1];
                // 300 counts as success and 301 as failure. callback is used without a null check,
                // so it must be non-null.
                if (statusCode > 300) {
                    callback.onFailure(statusCode, result);
                } else {
                    callback.onSuccess(statusCode, result);
                }
            }
        }.execute();
    }

    /**
     * 上传照片 跟新头像
     */
    public static void headerPhoto2(File headImage, AbsCallback callback) {
        // Uses OkHttpUtils instead of send, so success and failure follow AbsCallback's own
        // handling rather than the above-300 rule.
        HttpHeaders headers = new HttpHeaders();
        headers.put("Authorization", String.format("Token %s", getToken()));
        // The header is set on this request only, so later requests do not carry it.
        OkHttpUtils.post(apiBase + "/account/update/head")
                .params("head", headImage)
                .headers(headers)
                .execute(callback);
    }

    //保存下载书籍图片
    public static void saveBookImage(String url, final int bookId) {
        // Covers are named by id alone: bookId 42 maps to 42.png under Jinyong/image on external
        // storage, and once that file exists a different url for the same id is not fetched.
        String bookCoverName = bookId + ".png";
        // Full path of the cover, used only when the file is already on disk and the database
        // lacks an entry.
        String filePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "Jinyong" + File.separator + "image" + File.separator + bookCoverName;
        File bookfile = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "Jinyong" + File.separator + "image" + File.separator, bookCoverName);
        // Checks the disk, not the database, so a missing file triggers a download even when
        // DBHelper already holds a path.
        if (!bookfile.exists()) {
            OkHttpUtils.get(url)
                    .execute(new FileCallback(Environment.getExternalStorageDirectory()
                            .getPath() + File.separator + "Jinyong" + File.separator + "image" + File.separator, bookCoverName) {

                        @Override
                        public void onResponse(boolean isFromCache, File file, Request request, @Nullable Response response) {
                            // Records the path only after FileCallback has written the file,
                            // linking bookId to the saved cover.
                            if (file.getAbsolutePath() != null) {
                                DBHelper.saveBookImagePath(bookId, file.getAbsolutePath());
                            }
                        }
                    });
        } else {
            // The file is present, so the path is recorded only when none is stored; an existing
            // database entry is left as it is.
            String BookImagePath = DBHelper.getBookImagePath(bookId);
            if (BookImagePath == null) {
                DBHelper.saveBookImagePath(bookId, filePath);
            }
        }

    }

    // 更换头像
    public static void headerPhoto(File headImage, Callback callback) {
        // Same structure as photo but posting to apiBase /account/update/head, still with the part
        // name headImage.
        new AsyncTask<Void, Object, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                HttpPost request = new HttpPost(apiBase + "/account/update/head");
                request.addHeader("Authorization", String.format("Token %s", getToken()));
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                builder.addBinaryBody("headImage", headImage);
                request.setEntity(builder.build());
                try {
                    HttpResponse response = new DefaultHttpClient().
                            execute(request);
                    int statusCode = response.getStatusLine().getStatusCode();
                    String result = EntityUtils.toString(response.getEntity());

                    publishProgress(statusCode, result);
                } catch (Exception e) {
                    // As in photo, failures reach the callback as 404 with the bare exception
                    // message.
                    publishProgress(404, e.getMessage());
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Object... values) {
                super.onProgressUpdate(values);
                int statusCode = (int) values[0];
                String result = (String) values[1];
                // Logs only the status code on failure before handing status and body to the
                // callback, which must be non-null.
                if (statusCode > 300) {
                    Log.e("上传照片", "" + statusCode);
                    callback.onFailure(statusCode, result);
                } else {
                    callback.onSuccess(statusCode, result);
                }
            }
        }.execute();
    }

    // 购买
    public static void buy(String product_type, int product_id, Callback callback) {
        // product_type and product_id keep snake_case even on the older path, with the same keys
        // as buy2.
        send(new HttpBuilder(baseHost + "/account/buy/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("product_type", product_type)
                .putParameter("product_id", product_id)
                .builder(), callback);
    }

    // 购买
    public static void buy2(String product_type, int product_id, Callback callback) {
        send(new HttpBuilder(apiBase + "/account/buy")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("product_type", product_type)
                .putParameter("product_id", product_id)
                .builder(), callback);
    }

    // 个人订阅列表
    public static void getSubscriptions(Callback callback) {
        // Token-only listing with method code 0; getGoogleSubscriptions uses the same pattern on a
        // narrower path.
        send(new HttpBuilder(apiBase + "/account/subscriptions") //我的课程
                .setToken(getToken())
                .setMethod(0)
                .builder(), callback);
    }

    /**
     * 个人谷歌订阅课程列表
     * @param callback 回调
     */
    public static void getGoogleSubscriptions(Callback callback) {
        send(new HttpBuilder(apiBase + "/account/subscriptions/googleplay") //我的課程
                .setToken(getToken())
                .setMethod(0)
                .builder(), callback);
    }

    /**
     * Builds the receipt check unsent. The key receipt-data contains a hyphen, and isJailBroken
     * becomes "true" or "false".
     */
    public static HttpRequestBase validate(String iap_id, String transactionId, String transactionDate, String receipt_data, boolean isJailBroken) {
        return new HttpBuilder(baseHost + "/account/recharge/validate/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("deviceUUID", deviceUUID)
                .putParameter("iap_id", iap_id)
                .putParameter("receipt-data", receipt_data)
                .putParameter("transactionId", transactionId)
                .putParameter("transactionDate", transactionDate)
                .putParameter("isJailBroken", String.valueOf(isJailBroken))
                .builder();
    }

    // 兑换码验证
    public static void redeem(String code, Callback callback) {
        // Old-API redemption; redeem2 sends the same code to the v2 path without the trailing
        // slash.
        send(new HttpBuilder(baseHost + "/account/redeem/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("code", code)
                .builder(), callback);
    }

    // 兑换码验证
    public static void redeem2(String code, Callback callback) {
        send(new HttpBuilder(apiBase + "/account/redeem")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("code", code)
                .builder(), callback);
    }

    // app广告
    public static HttpRequestBase ad() {
        return new HttpBuilder(baseHost + "/ad/")
                .setToken(getToken())
                .builder();
    }

    // app广告
    public static HttpRequestBase ad_shown(String adId) {
        // ad_shown and ad_visited send the same two keys and differ only by path; both carry
        // deviceUUID as it stood at build time.
        return new HttpBuilder(baseHost + "/ad/shown/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("adId", adId)
                .putParameter("deviceUUID", deviceUUID)
                .builder();
    }

    // 点击之后的广告
    public static HttpRequestBase ad_visited(String adId) {
        return new HttpBuilder(baseHost + "/ad/visited/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("adId", adId)
                .putParameter("deviceUUID", deviceUUID)
                .builder();
    }

    // 获取可见的exchanges广告
    public static HttpRequestBase exchanges(String adId) {
        return new HttpBuilder(baseHost + "/exchanges/")
                .setToken(getToken())
                .builder();
    }

    // 获取可见的exchanges后的更新
    public static HttpRequestBase exchange_shown(int[] exchanges) {
        // Arrays.toString flattens the ids, so {3, 5} is sent as "[3, 5]", an empty array as "[]"
        // and a null array as "null".
        return new HttpBuilder(baseHost + "/exchange/shown/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("exchanges", Arrays.toString(exchanges))
                .putParameter("deviceUUID", deviceUUID)
                .builder();
    }

    // 获取可见的exchanges后的更新
    public static HttpRequestBase exchange_visited(String exchangeId) {
        return new HttpBuilder(baseHost + "/exchange/visited/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("exchangeId", exchangeId)
                .putParameter("deviceUUID", deviceUUID)
                .builder();
    }

    // 设备更新apns
    public static HttpRequestBase device_update(String apns) {
        // apns is passed through as given, alongside deviceUUID read at build time.
        return new HttpBuilder(baseHost + "/device/update/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("apns", apns)
                .putParameter("deviceUUID", deviceUUID)
                .builder();
    }

    // 获取app update
    public static HttpRequestBase app() {
        return new HttpBuilder(baseHost + "/app/")
                .setToken(getToken())
                .builder();
    }

    public static void terms(Callback callback) {
        send(new HttpBuilder(apiBase + "/terms")
                .setToken(getToken())
                .builder(), callback);
    }

    public static void feedback(String content, Callback callback) {
        // Old feedback with content only; feedback2 adds a contact field on the v2 path.
        send(new HttpBuilder(baseHost + "/feedback/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("content", content)
                .builder(), callback);
    }

    public static void feedback2(String content, String contact, Callback callback) {
        send(new HttpBuilder(apiBase + "/feedback")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("content", content)
                .putParameter("contact", contact)
                .builder(), callback);
    }

    public static void addFeedback(AddFeedbackEntity addFeedbackEntity, Callback callback) {
        // The entity is read through its getters before anything is sent, so a null entity throws
        // on the caller's thread. This and addFeedbackReply are the only builders here that pass
        // setJson(true).
        send(new HttpBuilder(apiBase + "/feedbacks/add")
                .setToken(getToken())
                .setJson(true)
                .setMethod(1)
                .putParameter("content", addFeedbackEntity.getContent())
                .putParameter("contact", addFeedbackEntity.getContact())
                .putParameter("device_model", addFeedbackEntity.getDevice_model())
                .putParameter("os_version", addFeedbackEntity.getOs_version())
                .putParameter("app_version", addFeedbackEntity.getApp_version())
                .builder(), callback);
    }

    public static void getFeedbacks(int page, int num, Callback callback) {
        // page and num are sent as given, with no range checks here.
        send(new HttpBuilder(apiBase + "/feedbacks")
                .setToken(getToken())
                .setMethod(0)
                .putParameter("page", page)
                .putParameter("num", num)
                .builder(), callback);
    }

    public static void getFeedbackReply(int feedback_id, Callback callback) {
        String base = apiBase + "/feedbacks/";
        String commentUrl = "/replies";
        // Listing uses the plural /replies while addFeedbackReply posts to the singular /reply; 6
        // gives apiBase/feedbacks/6/replies.
        String url = base + feedback_id + commentUrl;
        send(new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(0)
                .builder(), callback);
    }

    public static void addFeedbackReply(int feedback_id, ReplyFeedbackEntity content, Callback callback) {
        String base = apiBase + "/feedbacks/";
        String commentUrl = "/reply";
        String url = base + feedback_id + commentUrl;
        // Only the entity's content is sent, with setJson(true) and method code 1.
        send(new HttpBuilder(url)
                .setToken(getToken())
                .setJson(true)
                .setMethod(1)
                .putParameter("content", content.getContent())
                .builder(), callback);
    }

    public static void alipay(Callback callback) {
        // Sends no token and no method code, unlike the neighbouring order and validate calls.
        send(new HttpBuilder(baseHost + "/account/recharge/alipay/")
                .putParameter("type", "android")
                .builder(), callback);
    }

    public static void alipayProducts(Callback callback) {
        send(new HttpBuilder(apiBase + "/account/recharge/products")//商店课程
                .setToken(getToken())
                .setMethod(0)
                .builder(), callback);
    }

    public static void DMProducts(Callback callback) {
        send(new HttpBuilder(apiBase + "/contract/products")
                .setToken(getToken())
                .setMethod(0)
                .putParameter("buyer", "dianming")
                .builder(), callback);
    }

    public static void dmSubscription_status(Callback callback) {
        send(new HttpBuilder(apiBase + "/contract/subscription_status")
                .setToken(getToken())
                .setMethod(0)
                .builder(), callback);
    }

    public static void alipayOrder(int productId, Callback callback) {
        // The older order call uses key productId; alipayOrder2 sends the same id under
        // product_id.
        send(new HttpBuilder(baseHost + "/account/recharge/alipay/order/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("productId", productId)
                .builder(), callback);
    }

    public static void alipayOrder2(int productId, Callback callback) {
        send(new HttpBuilder(apiBase + "/account/recharge/alipay/order")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("product_id", productId)
                .builder(), callback);
    }

    public static void orderDianming(int productId, String pay_type, Callback callback) {
        // pay_type is passed through unchanged and selects nothing in this class.
        send(new HttpBuilder(apiBase + "/contract/order")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("product_id", productId)
                .putParameter("pay_type", pay_type)
                .builder(), callback);
    }

    public static void dmValidateWeixin(String out_trade_no, Callback callback) {
        send(new HttpBuilder(apiBase + "/contract/validate/weixin")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("out_trade_no", out_trade_no)
                .builder(), callback);
    }

    public static void wxpayOrder(int productId, Callback callback) {
        send(new HttpBuilder(apiBase + "/account/recharge/weixin/app_order")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("product_id", productId)
                .builder(), callback);
    }

    public static void alipayValidate2(String result, String sign_type, String sign, Callback callback) {
        // alipayValidate2, alipayValidateDianming and alipayValidate send the same three keys and
        // differ only in path.
        send(new HttpBuilder(apiBase + "/account/recharge/alipay/validate")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("result", result)
                .putParameter("sign_type", sign_type)
                .putParameter("sign", sign)
                .builder(), callback);
    }

    public static void alipayValidateDianming(String result, String sign_type, String sign, Callback callback) {
        send(new HttpBuilder(apiBase + "/contract/validate/alipay")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("result", result)
                .putParameter("sign_type", sign_type)
                .putParameter("sign", sign)
                .builder(), callback);
    }

    public static void alipayValidate(String result, String sign_type, String sign, Callback callback) {
        send(new HttpBuilder(baseHost + "/account/recharge/alipay/validate/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("result", result)
                .putParameter("sign_type", sign_type)
                .putParameter("sign", sign)
                .builder(), callback);
    }

    public static HttpRequestBase bookprogress() {
        // Calls DateHelper.getDateString directly, the same source getTimestamp uses, so the
        // timestamp is fixed at build time.
        return new HttpBuilder(baseHost + "/account/bookprogresses/")
                .setToken(getToken())
                .putParameter("timestamp", DateHelper.getDateString())
                .builder();
    }

    // 收听历史
    public static HttpRequestBase history() {
        // Same path as accountHistory, but returned unsent with a timestamp rather than sent with
        // method code 0.
        return new HttpBuilder(apiBase + "/account/history")
                .setToken(getToken())
                .putParameter("timestamp", DateHelper.getDateString())
                .builder();
    }

    // 扫描
    public static void scaning(String result, Callback callback) {
        send(new HttpBuilder(apiBase + "/scanning")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("result", result)
                .builder(), callback);
    }

    // 个人购买历史2
    public static void purchasedBook(Callback callback) {
        send(new HttpBuilder(apiBase + "/account/books")
                .setToken(getToken())
                .setMethod(0)
                .builder(), callback);
    }

    //个人的电台收听列表
    public static void accountHistory(Callback callback) {
        send(new HttpBuilder(apiBase + "/account/history")
                .setToken(getToken())
                .setMethod(0)
                .builder(), callback);
    }

    public static void googleplayProducts(Callback callback) {//谷歌支付  购买书籍列表
        // No method code is set here, whereas googleplayProducts2 sets 0 on the v2 path.
        send(new HttpBuilder(baseHost + "/account/recharge/googleplay/products/")
                .setToken(getToken())
                .builder(), callback);
    }

    public static void googleplayProducts2(Callback callback) {
        send(new HttpBuilder(apiBase + "/account/recharge/googleplay/products")
                .setMethod(0)
                .setToken(getToken())
                .builder(), callback);
    }

    public static void googleplayValidate(String purchaseDate, String signature, Callback callback) {
        // purchaseDate fills INAPP_PURCHASE_DATA and signature fills INAPP_DATA_SIGNATURE. The
        // keys are uppercase literals shared with googleplayValidate2.
        send(new HttpBuilder(baseHost + "/account/recharge/googleplay/validate/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("INAPP_PURCHASE_DATA", purchaseDate)
                .putParameter("INAPP_DATA_SIGNATURE", signature)
                .builder(), callback);
    }

    public static void googleplayValidate2(String purchaseDate, String signature, Callback callback) {
        send(new HttpBuilder(apiBase + "/account/recharge/googleplay/validate")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("INAPP_PURCHASE_DATA", purchaseDate)
                .putParameter("INAPP_DATA_SIGNATURE", signature)
                .builder(), callback);
    }

    public static void editorPicks(Callback callback) {
        send(new HttpBuilder(apiBase + "/discover/editors_picks")
                .setToken(getToken())
                .setMethod(0)
                .builder(), callback);
    }

    public static void topic(int id, Callback callback) {
        String base = apiBase + "/discover/topics/";
        String url = base + id;
        send(new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(0)
                .builder(), callback);
    }

    //电台
    public static void currentSection(int id, Callback callback) {
        // Same endpoint as getCurrentUrl, but this version attaches the token and method code 0.
        send(new HttpBuilder(apiBase + "/today/current_section")
                .setToken(getToken())
                .setMethod(0)
                .builder(), callback);
    }

    public static void foreshow(String date, Callback callback) {
        // date is appended to the query text without escaping, so it must contain only URL-safe
        // characters; foreshowToday passes it as a parameter instead.
        String url = apiBase + "/today/schedule?date=" + date;
        send(new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(0)
                .builder(), callback);
    }

    public static void bundle(int id, Callback callback) {
        String base = apiBase + "/bundles/";
        String url = base + id;
        send(new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(0)
                .builder(), callback);
    }

    public static void bookprogress(int sectionId, int offset, Callback callback) {
        // The older progress save keys the position by section, while the one-int overload below
        // removes progress by bookId with method code 2.
        send(new HttpBuilder(baseHost + "/account/bookprogress/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("sectionId", sectionId)
                .putParameter("offset", offset)
                .builder(), callback);
    }

    public static void bookprogress(int bookId, Callback callback) {
        send(new HttpBuilder(baseHost + "/account/bookprogress/")
                .setToken(getToken())
                .setMethod(2)
                .putParameter("bookId", bookId)
                .builder(), callback);
    }

    public static void getDiscovery(Callback callback) {
        // Sent without a token, as getCurrentProgram and getCurrentUrl also are.
        send(new HttpBuilder(apiBase + "/discover")
                .setMethod(0)
                .builder(), callback);
    }

    /**
     * Every sending method funnels through here; requests built elsewhere are only executed once
     * passed in.
     */
    private static void send(final HttpRequestBase request, final Callback callback) {
        // Prints the full URI of every request to standard output before it runs.
        System.out.println("url = " + request.getURI());
        // The task is created and executed on the caller's thread, and the network work happens in
        // doInBackground.
        new AsyncTask<Void, Object, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // A new DefaultHttpClient per request, so no connection pool or cookie store
                    // carries over between calls.
                    HttpResponse response = new DefaultHttpClient().execute(request);
                    int statusCode = response.getStatusLine().getStatusCode();
                    HttpEntity httpEntity = response.getEntity();
                    // Starts empty so that a response with no entity, such as a 204, reaches the
                    // callback as "" rather than null.
                    String result = "";
                    if (httpEntity != null) {
                        result = EntityUtils.toString(httpEntity);
                    }
                    // publishProgress is the only delivery step, so the callback runs on the main
                    // thread through onProgressUpdate.
                    publishProgress(statusCode, result);
                } catch (Exception e) {
                    // The failure text that follows uses single quotes, so callers must parse it
                    // leniently. A timeout message "timeout" yields {'msg':'timeout','code':1},
                    // and a null message yields 'msg':'null'.
                    e.printStackTrace();
                    // 网络异常时以404和错误JSON回调
                    publishProgress(404, String.format("{'msg':'%s','code':1}", e.getMessage()));
                }
                // Nothing is returned because the result has already been delivered through
                // onProgressUpdate.
                return null;
            }

            @Override
            protected void onProgressUpdate(Object... values) {
                super.onProgressUpdate(values);
                // The Object values unbox to the int status and the String body that
                // doInBackground published.
                int statusCode = (int) values[0];
                String result = (String) values[1];
                // A null callback makes the request fire-and-forget; the response is read and then
                // dropped.
                if (callback != null) {
                    // Redirect codes of 301 and up also go to onFailure, exactly like the
                    // synthetic 404 used for exceptions.
                    if (statusCode > 300) {
                        callback.onFailure(statusCode, result);
                    } else {
                        callback.onSuccess(statusCode, result);
                    }
                }
            }
        }.execute();
    }

    public static void addBookComment(int bookId, String content, Callback callback) {

        // v2 comment creation keyed by type "book" and id; addEventComment is the same request
        // with type "event".
        send(new HttpBuilder(apiBase + "/comments")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("type", "book")
                .putParameter("id", bookId)
                .putParameter("content", content)
                .builder(), callback);
    }

    public static void addBookBarrage(int sectionId, int offset, String barrage, Callback callback) {
        // Posts the danmu text at a section and offset; getBookBarrage reads from the same
        // position keys.
        send(new HttpBuilder(apiBase + "/danmu/add")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("section_id", sectionId)
                .putParameter("offset", offset)
                .putParameter("content", barrage)
                .builder(), callback);
    }

    public static HttpRequestBase getBookBarrage(int sectionId, int offset) {
        // Returned unsent with method code 0, so the caller executes it and handles the raw
        // response.
        return new HttpBuilder(apiBase + "/danmu")
                .setMethod(0)
                .setToken(getToken())
                .putParameter("section_id", sectionId)
                .putParameter("offset", offset)
                .builder();
    }

    public static void addEventComment(int eventId, String content, Callback callback) {
        Log.e("添加活动评论", eventId + "content=======" + content);
        // Same endpoint and keys as addBookComment, with type fixed to "event".
        send(new HttpBuilder(apiBase + "/comments")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("type", "event")
                .putParameter("id", eventId)
                .putParameter("content", content)
                .builder(), callback);
    }

    public static void addReplay(int commentId, int replayId, String content, Callback callback) {

        String base = apiBase + "/comments/";
        String commentUrl = "/reply";
        // commentId is used twice, in the path and as root_comment_id, so 3 with reply 7 gives
        // apiBase/comments/3/reply carrying reply_id 7.
        String url = base + commentId + commentUrl;
        send(new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(1)
                .putParameter("root_comment_id", commentId)//commentId
                .putParameter("reply_id", replayId)//replyID
                .putParameter("content", content)
                .builder(), callback);
    }

    //获取书籍image
    public static void getbookImages(int bookId, Callback callback) {
        // Token-only lookup with the book id in the path; no method code is set.
        String base = apiBase + "/books/";
        String url = base + bookId + "/images";
        send(new HttpBuilder(url)
                .setToken(getToken())
                .builder(), callback);
    }

    public static void getCurrentProgram(Callback callback) {//today/current_program
        // Sent without a token or method code.
        send(new HttpBuilder(apiBase + "/today/current_program")
                .builder(), callback);
    }

    public static void getCurrentUrl(Callback callback) {
        send(new HttpBuilder(apiBase + "/today/current_section")
                .builder(), callback);
    }

    public static void getMoreRepliesByT(int commentId, String timestamp, Callback callback) {
        // For comment 5 this reads apiBase/comments/5/replies, passing the caller's timestamp
        // unchanged.
        String base = apiBase + "/comments/";
        String commentUrl = "/replies";
        String url = base + commentId + commentUrl;
        send(new HttpBuilder(url)
                .setToken(getToken())
                .putParameter("timestamp", timestamp)
                .builder(), callback);
    }


    /**
     * Receives every result from send and the two AsyncTask uploads, always on the main thread.
     */
    public interface Callback {
        /**
         * Called for status codes above 300 and for any exception, which appears as 404 with error
         * text instead of a response body.
         */
        void onFailure(int statusCode, String result);

        /**
         * Called for status 300 or below. result is the body text, or "" from send when the
         * response has no entity.
         */
        void onSuccess(int statusCode, String result);
    }
}
