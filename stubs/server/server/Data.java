package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The replacement server's state: the shape of seed.json (read with Gson), plus what the requests
 * add (tokens, purchases, orders, history...). Image and click paths in the seed start with "/"
 * and are served by the server itself.
 */
class Data {
    List<Account> accounts;
    List<Level> levels;
    List<Label> labels;
    List<Book> books;
    List<Bundle> bundles;
    List<Collection> collections;
    List<Pack> packages;
    List<Event> events;
    List<Banner> banners;
    List<Topic> topics;
    /** Book ids of the radio programmes, played one after the other, round the clock. */
    List<Integer> programmes;
    List<Comment> comments;
    List<Danmu> danmus;
    List<Feedback> feedbacks;
    List<Product> recharge_products;
    List<Product> googleplay_products;
    List<Product> mmiap_products;
    List<Plan> subscriptions;
    DmProducts dm_products;
    Terms terms;
    /** Ad plan per pos_id, in the ad SDK's plan_data shape. */
    Map<String, JsonObject> ads;
    Update update;
    String wechat_appid;

    Map<String, Account> tokens = new HashMap<String, Account>();
    List<Purchase> purchases = new ArrayList<Purchase>();
    List<Recharge> recharges = new ArrayList<Recharge>();
    List<Order> orders = new ArrayList<Order>();
    List<Bookmark> bookmarks = new ArrayList<Bookmark>();
    List<History> histories = new ArrayList<History>();
    Map<Integer, Set<Integer>> eventLikes = new HashMap<Integer, Set<Integer>>();
    /** Redeem codes and their coins; the seed has none, only tests add them. */
    Map<String, Integer> redeemCodes = new HashMap<String, Integer>();
    /** Verification codes by "zone+phone" or e-mail address. */
    Map<String, String> codes = new HashMap<String, String>();
    List<Map<String, String>> adReports = new ArrayList<Map<String, String>>();
    int nextId = 1000;

    static Data load() throws IOException {
        InputStream in = Data.class.getResourceAsStream("seed.json");
        if (in == null) {
            in = new FileInputStream(new File("stubs/server/server/seed.json"));
        }
        try {
            Data data = new Gson().fromJson(new InputStreamReader(in, "UTF-8"), Data.class);
            for (Book book : data.books) {
                for (int i = 0; i < book.sections.size(); i++) {
                    book.sections.get(i).bookId = book.id;
                    book.sections.get(i).number = i;
                }
            }
            return data;
        } finally {
            in.close();
        }
    }

    /** Anything looked up by id. */
    static class Item {
        int id;
    }

    static class Account extends Item {
        String username, password, nickname, email, phone, zone, account_type, head;
        int level, balance;
        /** VIP time ("yyyy-MM-dd HH:mm:ss") and DM subscription ("yyyy-MM-dd"); null = none. */
        String expired_at, dm_expired_at;
        /** Favourite ids and the time each was added. */
        Map<Integer, String> favourite_books = new LinkedHashMap<Integer, String>();
        Map<Integer, String> favourite_events = new LinkedHashMap<Integer, String>();
        List<Integer> dm_purchased = new ArrayList<Integer>();
    }

    static class Level {
        int levelId, levelOrder, price, fullPrice, discount, duration;
        String title, descriptor;
    }

    static class Label extends Item {
        String name, header;
    }

    static class Book extends Item {
        int dialect, price, full_price;
        String title, author, recorder, descriptor, cover;
        List<Section> sections;
    }

    static class Section extends Item {
        int price, length;
        String title, descriptor;
        boolean is_free;
        transient int bookId, number;
    }

    static class Bundle extends Item {
        String title, cover;
        List<Integer> labels, books;
    }

    static class Collection extends Item {
        String title, cover;
        List<Integer> bundles;
    }

    static class Pack extends Item {
        int price, full_price;
        String title, descriptor;
        List<Integer> books;
    }

    static class Event extends Item {
        int audio_length;
        String title, subtitle, detail, cover, creator, event_time, created_at;
    }

    /** What a banner or topic line points at: type "book", "bundle" or "event". */
    static class Target {
        String type;
        int id;
    }

    static class Banner {
        String title, cover;
        Target product;
    }

    static class Topic extends Item {
        String title;
        List<TopicContent> contents;
    }

    static class TopicContent {
        String content;
        Target product;
    }

    /** A book or event comment (root 0), or a reply under comment root to comment reply_to. */
    static class Comment extends Item {
        int target, root, reply_to, account;
        String type, content, created_at;
        Set<Integer> likes = new HashSet<Integer>();
    }

    static class Danmu {
        int section, offset, account;
        String content, created_at;
    }

    static class Feedback extends Item {
        int account;
        String content, contact, created_at;
        List<FeedbackReply> replies = new ArrayList<FeedbackReply>();
    }

    /** account 0 = the service team. */
    static class FeedbackReply {
        int account;
        String content, created_at;
    }

    /** A recharge product (Alipay/WeChat, Google Play or MM billing). */
    static class Product extends Item {
        String title, amount, productId, descriptor, pay_code;
        double price;
    }

    /** A VIP plan, bought with coins (price) for days of VIP time. */
    static class Plan extends Item {
        int days;
        String title, descriptor, amount, productId;
        double price;
    }

    static class DmProduct extends Item {
        int days;
        String title, detail;
        /** in fen (hundredths of a yuan), as the app shows it */
        double price;
    }

    static class DmProducts {
        List<DmProduct> consumables, subscriptions;
    }

    static class Terms {
        String header, content, footer;
    }

    static class Update {
        int version_code;
        String version_name, url;
    }

    static class Purchase {
        int account, id, amount;
        String type, time;
    }

    static class Recharge {
        int account, amount;
        String channel, time;
    }

    /** A payment order; nothing here can pay one, so paid stays false. */
    static class Order {
        String out_trade_no, way;
        int account, product;
        double price;
        boolean paid;
    }

    static class Bookmark extends Item {
        int account, section, offset;
        String comment, last_modified;
    }

    static class History {
        int account, book, section, offset;
        String last_modified;
    }
}
