/*
 * Stand-in for the book-market server (books.example, apk.bookstore.example, stats.example),
 * which can't be had here. A plain JDK HTTP server on 127.0.0.1 that the app reaches as its HTTP
 * proxy (http.proxyHost / http.proxyPort), so it reads absolute request URIs as well as plain
 * paths. Books, chapters, rankings, adverts and software come from market-data.json; users,
 * comments, feedback and orders are kept in memory.
 *
 * Payment answers unpaid: every recharge is refused, a new account has 0 coins, an order the
 * balance doesn't cover is refused, and only credit() (a test's own call, which nothing in the
 * HTTP API reaches) adds coins.
 *
 * Start: java -cp <classes> market.server.MarketServer [port, default 8089] [data file]
 * The data file defaults to the classpath resource market-data.json beside this class, else
 * stubs/market/server/market-data.json under the working directory.
 */
package market.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class MarketServer {
    private static final Charset GBK = Charset.forName("GBK");

    /** One chapter: its bytes are book.gbk[start, start + size). */
    static final class Chapter {
        int id, serial, vip, size;
        long start, time;
        String name, text;
    }

    static final class Book {
        int id, cid, finished, fee, buytype, coop, chapterfee;
        long time;
        String name, author, intro;
        List<String> tags = new ArrayList<>();
        List<Chapter> chapters = new ArrayList<>();
        Map<String, Object> promo;
        byte[] gbk;
    }

    static final class User {
        final String name;
        String password, imsi;
        int coins, vouchers;
        final Set<Integer> books = new HashSet<>(), chapters = new HashSet<>(), soft = new HashSet<>();
        final List<Map<String, Object>> orders = new ArrayList<>(), pays = new ArrayList<>();

        User(String name, String password, String imsi) {
            this.name = name;
            this.password = password;
            this.imsi = imsi;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Object> data;
    private final Map<Integer, Book> books = new LinkedHashMap<>();
    private final Map<Integer, String> categories = new LinkedHashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> verifyCodes = new HashMap<>();
    private final Set<String> pendingImsi = new HashSet<>();
    private final List<Map<String, Object>> comments = new ArrayList<>();
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    private final List<Map<String, String>> outbox = new ArrayList<>();
    private final Map<Integer, Integer> softTotals = new HashMap<>();
    private final Random random = new Random();
    private final byte[] png = placeholderPng();
    private int nextUserId = 10000001;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        MarketServer server = new MarketServer(port, args.length > 1 ? args[1] : null);
        System.out.println("market server on 127.0.0.1:" + server.port());
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static MarketServer start(int port) throws IOException {
        return new MarketServer(port, null);
    }

    @SuppressWarnings("unchecked")
    private MarketServer(int port, String dataFile) throws IOException {
        data = (Map<String, Object>) Json.parse(readData(dataFile));
        load();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Test-only: credits coins to a registered user. Nothing in the HTTP API calls it. */
    public synchronized void credit(String userName, int coins) {
        User u = users.get(userName);
        if (u == null) throw new IllegalArgumentException("no user " + userName);
        u.coins += coins;
        u.pays.add(obj("id", u.pays.size() + 1, "source", "credit", "currency", String.valueOf(coins), "time", today()));
    }

    // ---------------------------------------------------------------- data

    private static String readData(String file) throws IOException {
        if (file == null) {
            file = System.getProperty("market.data");
        }
        if (file == null) {
            try (InputStream in = MarketServer.class.getResourceAsStream("market-data.json")) {
                if (in != null) return new String(in.readAllBytes(), UTF_8);
            }
            file = "stubs/market/server/market-data.json";
        }
        return new String(Files.readAllBytes(Paths.get(file)), UTF_8);
    }

    private void load() {
        for (Map<String, Object> c : maps(data.get("categories"))) {
            categories.put(toInt(c.get("id")), (String) c.get("name"));
        }
        for (Map<String, Object> m : maps(data.get("books"))) {
            Book b = new Book();
            b.id = toInt(m.get("id"));
            b.cid = toInt(m.get("cid"));
            b.name = (String) m.get("name");
            b.author = (String) m.get("author");
            b.intro = (String) m.get("intro");
            b.finished = toInt(m.get("finished"));
            b.fee = toInt(m.get("fee"));
            b.buytype = toInt(m.get("buytype"));
            b.coop = toInt(m.get("coop"));
            b.chapterfee = toInt(m.get("chapterfee"));
            b.time = ((Number) m.get("time")).longValue();
            for (Object t : (List<?>) m.get("tags")) b.tags.add((String) t);
            StringBuilder text = new StringBuilder();
            long pos = 0;
            for (Object o : (List<?>) m.get("chapters")) {
                List<?> c = (List<?>) o;
                Chapter ch = new Chapter();
                ch.serial = b.chapters.size() + 1;
                ch.id = b.id * 100 + ch.serial;
                ch.name = (String) c.get(0);
                ch.vip = toInt(c.get(1));
                ch.text = ch.name + "\n" + c.get(2) + "\n\n";
                ch.start = pos;
                ch.size = ch.text.getBytes(GBK).length;
                ch.time = b.time + ch.serial * 86400L;
                pos += ch.size;
                text.append(ch.text);
                b.chapters.add(ch);
            }
            b.gbk = text.toString().getBytes(GBK);
            books.put(b.id, b);
        }
        for (Map<String, Object> p : maps(data.get("promotions"))) {
            books.get(toInt(p.get("book"))).promo = p;
        }
        for (Map<String, Object> c : maps(data.get("comments"))) {
            comments.add(new LinkedHashMap<>(c));
        }
        for (Map<String, Object> s : maps(data.get("software"))) {
            softTotals.put(toInt(s.get("id")), toInt(s.get("total")));
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath() == null ? "/" : uri.getPath();
            Map<String, String> q = new HashMap<>();
            form(uri.getRawQuery(), q);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                form(new String(ex.getRequestBody().readAllBytes(), UTF_8), q);
            }
            String a = q.getOrDefault("a", "");
            if (path.endsWith(".apk") || a.equals("softwaredl")) {
                apk(ex, path, q);
            } else if (!path.endsWith("/api.php")) {
                send(ex, 200, "image/png", png, 0, png.length);
            } else if (q.containsKey("s")) {
                // s=/index/download/id/<bookId>: the whole book
                String s = q.get("s");
                download(ex, books.get(num(s.substring(s.lastIndexOf('/') + 1), 0)), 0, 0);
            } else if (a.equals("dlchapter")) {
                download(ex, books.get(num(q.get("id"), 0)), num(q.get("begin"), 0), num(q.get("end"), 0));
            } else if ("count".equals(q.get("m")) || a.equals("index")) {
                synchronized (this) {
                    reports.add(q);
                }
                text(ex, 200, "ok");
            } else {
                Object answer = api(a, q);
                if (answer == null) {
                    text(ex, 404, "unknown action " + a);
                } else {
                    byte[] body = Json.write(answer).getBytes(UTF_8);
                    send(ex, 200, "application/json; charset=utf-8", body, 0, body.length);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            text(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static void form(String raw, Map<String, String> q) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
        }
    }

    private static void text(HttpExchange ex, int status, String s) throws IOException {
        byte[] b = s.getBytes(UTF_8);
        send(ex, status, "text/plain; charset=utf-8", b, 0, b.length);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b, int off, int len)
            throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, len == 0 ? -1 : len);
        if (len > 0) ex.getResponseBody().write(b, off, len);
    }

    /** Book bytes [begin, end) (end 0 = to the end), each vip chapter in it sold to someone. */
    private void download(HttpExchange ex, Book b, long begin, long end) throws IOException {
        if (b == null) {
            text(ex, 404, "no such book");
            return;
        }
        int len = b.gbk.length;
        int from = (int) Math.max(0, Math.min(begin, len));
        int to = end <= 0 || end > len ? len : (int) Math.max(end, from);
        synchronized (this) {
            for (Chapter c : b.chapters) {
                if (c.start < to && c.start + c.size > from && !owns(null, b, c)) {
                    text(ex, 403, "not bought: " + c.name);
                    return;
                }
            }
        }
        int total = to - from, off = 0, count = total, status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null && range.startsWith("bytes=")) {
            String[] p = range.substring(6).split("-", -1);
            int s = num(p[0].trim(), 0);
            int e = p.length < 2 || p[1].isBlank() ? total - 1 : Math.min(total - 1, num(p[1].trim(), 0));
            if (s >= total || e < s) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
                send(ex, 416, "text/plain", new byte[0], 0, 0);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + s + "-" + e + "/" + total);
            off = s;
            count = e - s + 1;
            status = 206;
        }
        send(ex, status, "text/plain; charset=GBK", b.gbk, from + off, count);
    }

    /** Software and update packages: a small zip named after what was asked for. */
    private void apk(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        String name = path;
        if (q.containsKey("id")) {
            int id = num(q.get("id"), 0);
            synchronized (this) {
                if (!softTotals.containsKey(id)) {
                    text(ex, 404, "no such software");
                    return;
                }
                softTotals.merge(id, 1, Integer::sum);
            }
            name = "software " + id;
        }
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bo)) {
            z.putNextEntry(new ZipEntry("assets/about.txt"));
            z.write(("stand-in package: " + name + "\n").getBytes(UTF_8));
        }
        byte[] b = bo.toByteArray();
        send(ex, 200, "application/vnd.android.package-archive", b, 0, b.length);
    }

    /** The one cover, banner and icon image: a light card on a blue ground. */
    private static byte[] placeholderPng() {
        BufferedImage img = new BufferedImage(96, 128, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 128; y++) {
            for (int x = 0; x < 96; x++) {
                boolean card = x >= 12 && x < 84 && y >= 16 && y < 112;
                img.setRGB(x, y, card ? 0xE8EEF7 : 0x3F6AA6);
            }
        }
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", bo);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bo.toByteArray();
    }

    // ---------------------------------------------------------------- API

    /** The JSON answer to one action, or null for an unknown action. */
    private synchronized Object api(String a, Map<String, String> q) {
        switch (a) {
            case "bookshop": return bookshop();
            case "books":
                if (!q.containsKey("cid")) return categoryList();
                int cid = num(q.get("cid"), 0);
                return bookPage(q, filter(b -> b.cid == cid));
            case "ranking":
                if (!q.containsKey("topid")) return rankingList();
                Map<String, Object> top = byId("rankings", num(q.get("topid"), 0));
                return bookPage(q, top == null ? List.of() : ids(top.get("books")));
            case "tag":
                if (!q.containsKey("tagname")) {
                    Set<String> tags = new LinkedHashSet<String>();
                    books.values().forEach(b -> tags.addAll(b.tags));
                    return ok("taglist", tags.stream().map(t -> obj("name", t)).collect(Collectors.toList()));
                }
                String tag = q.get("tagname");
                return bookPage(q, filter(b -> b.tags.contains(tag)));
            case "so":
                String key = q.getOrDefault("key", "").trim().toLowerCase();
                return bookPage(q, filter(b -> (b.name + " " + b.author + " " + String.join(" ", b.tags))
                        .toLowerCase().contains(key)));
            case "push":
                Object push = ((Map<?, ?>) data.get("push")).get(q.getOrDefault("type", ""));
                return bookPage(q, push == null ? List.of() : ids(push));
            case "ventslist": return event(q);
            case "dislist":
                return ok("freebooklist", bookJsons(promoted(d -> d == 0)),
                        "discountbooklist", bookJsons(promoted(d -> d == 5)),
                        "onsalebooklist", bookJsons(promoted(d -> d != 0 && d != 5)));
            case "dislistmore":
                int dis = num(q.get("discount"), -1);
                return bookPage(q, promoted(d -> d == dis));
            case "show": return show(q);
            case "chapter": return chapterList(q);
            case "conntent": return content(q);
            case "chaptermore": return chapterUpdates(q);
            case "listcomment": return commentList(q);
            case "insertcomment": return insertComment(q);
            case "insertfeedback":
                if (q.getOrDefault("msg", "").isBlank()) return code(304);
                feedback.add(obj("username", q.get("username"), "msg", q.get("msg"), "time", now()));
                return ok();
            case "login": return login(q);
            case "reg": return register(q);
            case "verify": return verify(q);
            case "userinfo":
                User u = users.get(q.getOrDefault("username", ""));
                return u == null ? code(-1) : account(u, false);
            case "uppassword": return updatePassword(q);
            case "forgetpassword": return forgetPassword(q);
            case "checkorder": return checkOrder(q);
            case "checkordermore": return checkOrderMore(q);
            case "newpaymentdownload": return buyBook(q);
            case "newpayordermore": return buyChapters(q);
            case "order": return records(q, true);
            case "userpaylist": return records(q, false);
            case "currencyup":
            case "cardcharge":
                return code(304, "msg", "充值失败");
            case "software": return software(q);
            case "softwarepay": return softwareReport(q);
            case "ver": return ok((Map<?, ?>) data.get("version"));
            case "bookcase":
                return ok("adNamelist", data.get("notices"), "recommendbooklist", bookJsons(ids(data.get("recommend"))));
            case "bookmsg": return ok("adNamelist", data.get("notices"));
            case "":
                // The Alipay order (getOrderPayParams) carries no action; it is never paid here.
                return q.containsKey("out_trade_no") ? code(304, "out_trade_no", q.get("out_trade_no"), "paid", 0) : null;
            default: return null;
        }
    }

    private Map<String, Object> bookshop() {
        List<Object> banners = new ArrayList<>();
        for (Map<String, Object> b : maps(data.get("banners"))) {
            banners.add(obj("type", b.get("type"), "bannerUrl", b.get("bannerUrl"),
                    "bannerImageUrl", "/banner/" + (banners.size() + 1) + ".png"));
        }
        List<Book> newest = new ArrayList<>(books.values());
        newest.sort(Comparator.comparingLong((Book b) -> b.chapters.isEmpty() ? b.time : b.chapters.get(b.chapters.size() - 1).time).reversed());
        return ok("bannerlist", banners, "poplist", rankEntries(2), "changxiaolist", rankEntries(1),
                "yizhoulist", rankEntries(3), "bestbooklist", bookJsons(ids(data.get("best"))),
                "newbooklist", bookJsons(newest.subList(0, Math.min(6, newest.size()))));
    }

    private List<Object> rankEntries(int id) {
        Map<String, Object> top = byId("rankings", id);
        List<Object> out = new ArrayList<>();
        for (Book b : top == null ? List.<Book>of() : ids(top.get("books"))) {
            out.add(obj("categoryid", b.cid, "bookid", b.id, "bookname", b.name, "categoryname", categories.get(b.cid)));
        }
        return out;
    }

    private Map<String, Object> categoryList() {
        List<Object> list = new ArrayList<>();
        categories.forEach((id, name) -> {
            List<Book> in = filter(b -> b.cid == id);
            list.add(obj("id", id, "name", name, "thumb", "/category/" + id + ".png", "booklist", names(in), "count", in.size()));
        });
        return ok("list", list);
    }

    private Map<String, Object> rankingList() {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> r : maps(data.get("rankings"))) {
            list.add(obj("id", r.get("id"), "name", r.get("name"), "thumb", "/ranking/" + r.get("id") + ".png",
                    "booklist", names(ids(r.get("books")))));
        }
        return ok("toplist", list);
    }

    private Map<String, Object> event(Map<String, String> q) {
        Map<String, Object> e = byId("events", num(q.get("eid"), 0));
        if (e == null) return code(-1);
        return ok("promotionname", e.get("name"), "promotionimage", "/event/" + e.get("id") + ".png",
                "promotioninfo", e.get("info"), "pushlist", bookJsons(ids(e.get("push"))),
                "promotionbooklist", bookJsons(page(q, ids(e.get("books")))));
    }

    private Map<String, Object> show(Map<String, String> q) {
        Book b = books.get(num(q.get("id"), 0));
        if (b == null) return code(-1);
        List<Book> related = filter(o -> o.cid == b.cid && o != b);
        related.addAll(filter(o -> o.cid != b.cid));
        Map<String, Object> m = ok();
        m.putAll(bookJson(b));
        m.put("file", b.chapters.isEmpty() ? 0 : 1);
        m.put("max", b.chapters.size());
        m.put("comment", comments.stream().filter(c -> toInt(c.get("book")) == b.id).count());
        m.put("booklist", bookJsons(related.subList(0, Math.min(Math.max(num(q.get("length"), 4), 0), related.size()))));
        return m;
    }

    private Map<String, Object> chapterList(Map<String, String> q) {
        Book b = books.get(num(q.get("id"), 0));
        return b == null ? code(-1) : ok("explain", 0, "bookid", b.id, "list", chapterJsons(b, 0));
    }

    private List<Object> chapterJsons(Book b, int after) {
        List<Object> list = new ArrayList<>();
        for (Chapter c : b.chapters) {
            if (c.serial > after) {
                list.add(obj("_id", c.serial, "chapterId", c.id, "chapterName", c.name, "updatetime", String.valueOf(c.time),
                        "wordStart", String.valueOf(c.start), "vip", cost(b, c) > 0 ? 1 : 0));
            }
        }
        return list;
    }

    /** One chapter's text ("" chapterid = the first); a vip chapter only for a user who owns it. */
    private Map<String, Object> content(Map<String, String> q) {
        Book b = books.get(num(q.get("bookid"), 0));
        if (b == null || b.chapters.isEmpty()) return code(-1);
        String cid = q.getOrDefault("chapterid", "");
        Chapter c = cid.isEmpty() ? b.chapters.get(0) : b.chapters.stream().filter(x -> x.id == num(cid, 0)).findFirst().orElse(null);
        if (c == null) return code(-1);
        User u = users.get(q.getOrDefault("username", ""));
        boolean owned = owns(u == null ? new User("", "", "") : u, b, c);
        return ok("bookid", b.id, "chaptereid", c.id, "wordStart", String.valueOf(c.start), "vip", cost(b, c) > 0 ? 1 : 0,
                "isMoneyEnough", u != null && balance(u, b) >= cost(b, c) ? 1 : 0, "explain", 0,
                "content", owned ? c.text : "");
    }

    private Map<String, Object> chapterUpdates(Map<String, String> q) {
        String[] ids = q.getOrDefault("id", "").split(",");
        String[] nums = q.getOrDefault("chapternum", "").split(",");
        List<Object> all = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            Book b = books.get(num(ids[i].trim(), 0));
            if (b != null) {
                all.add(obj("bookid", b.id, "list", chapterJsons(b, i < nums.length ? num(nums[i].trim(), 0) : 0)));
            }
        }
        return ok("alllist", all);
    }

    private Map<String, Object> commentList(Map<String, String> q) {
        int book = num(q.get("bookid"), 0);
        List<Map<String, Object>> in = comments.stream().filter(c -> toInt(c.get("book")) == book)
                .sorted(Comparator.comparingLong((Map<String, Object> c) -> ((Number) c.get("time")).longValue()).reversed())
                .collect(Collectors.toList());
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> c : page(q, in)) {
            list.add(obj("content", c.get("content"), "username", c.get("username"), "time", String.valueOf(c.get("time")),
                    "maxcom", in.size()));
        }
        return ok("list", list);
    }

    private Map<String, Object> insertComment(Map<String, String> q) {
        User u = users.get(q.getOrDefault("username", ""));
        if (u == null) return code(-1);
        Book b = books.get(num(q.get("bookid"), 0));
        if (b == null || q.getOrDefault("content", "").isBlank()) return code(304);
        comments.add(obj("book", b.id, "username", u.name, "content", q.get("content"), "time", now()));
        return ok();
    }

    // ---------------------------------------------------------------- accounts

    private Map<String, Object> account(User u, boolean withPassword) {
        Map<String, Object> m = ok("username", u.name, "uname", u.name, "currency", u.coins, "mianfeicurrency", u.vouchers);
        if (withPassword) m.put("password", u.password);
        return m;
    }

    private User newUser(String name, String imsi) {
        User u = new User(name, String.valueOf(100000 + random.nextInt(900000)), imsi);
        users.put(name, u);
        return u;
    }

    /** Unknown user -1, wrong password 304. */
    private Map<String, Object> login(Map<String, String> q) {
        User u = users.get(q.getOrDefault("username", ""));
        if (u == null) return code(-1);
        return u.password.equals(q.get("password")) ? account(u, true) : code(304);
    }

    private Map<String, Object> register(Map<String, String> q) {
        String name = q.getOrDefault("username", ""), imsi = q.getOrDefault("imsi", "");
        if (!imsi.isEmpty() && !name.isEmpty()) {
            // the account this device registered before
            User u = users.get(name);
            return u == null ? code(-1) : imsi.equals(u.imsi) ? account(u, true) : code(304);
        }
        if (!imsi.isEmpty()) {
            for (User u : users.values()) {
                if (imsi.equals(u.imsi)) return account(u, true);
            }
            // The first poll answers -1, so the device sends its registration SMS; the next
            // poll stands for that SMS having reached the operator gateway.
            if (!pendingImsi.remove(imsi)) {
                pendingImsi.add(imsi);
                return code(-1);
            }
            while (users.containsKey(String.valueOf(nextUserId))) nextUserId++;
            return account(newUser(String.valueOf(nextUserId++), imsi), true);
        }
        // by phone number, with the verify code that was sent to it
        if (name.length() < 4 || !q.getOrDefault("verify", "").equals(verifyCodes.remove(name))) return code(304);
        User u = users.get(name);
        return account(u == null ? newUser(name, "") : u, true);
    }

    private Map<String, Object> verify(Map<String, String> q) {
        String name = q.getOrDefault("username", "");
        if (name.isBlank() || name.equals("null")) return code(304);
        String code = String.valueOf(1000 + random.nextInt(9000));
        verifyCodes.put(name, code);
        outbox.add(Map.of("to", name, "text", "验证码 " + code));
        return ok("mobile", name, "verify", code);
    }

    private Map<String, Object> updatePassword(Map<String, String> q) {
        User u = users.get(q.getOrDefault("username", ""));
        if (u == null) return code(-1);
        String password = q.getOrDefault("password", "");
        if (password.isBlank() || !q.getOrDefault("verify", "").equals(verifyCodes.remove(u.name))) return code(304);
        u.password = password;
        return ok("password", password);
    }

    /** A new password, sent to the account's phone. */
    private Map<String, Object> forgetPassword(Map<String, String> q) {
        User u = users.get(q.getOrDefault("username", ""));
        if (u == null) return code(304);
        u.password = String.valueOf(100000 + random.nextInt(900000));
        outbox.add(Map.of("to", u.name, "text", "新密码 " + u.password));
        return ok();
    }

    private Map<String, Object> records(Map<String, String> q, boolean orders) {
        User u = users.get(q.getOrDefault("username", ""));
        return u == null ? code(-1, "list", List.of()) : ok("list", orders ? u.orders : u.pays);
    }

    // ---------------------------------------------------------------- orders

    private static int rate(Book b) {
        return b.promo == null ? 100 : toInt(b.promo.get("rate"));
    }

    private static int price(Book b) {
        return b.fee * rate(b) / 100;
    }

    /** A vip chapter costs its own fee in a per-chapter book, else the whole book. */
    private static int cost(Book b, Chapter c) {
        return c.vip == 0 ? 0 : b.buytype == 1 ? b.chapterfee * rate(b) / 100 : price(b);
    }

    /** Coins alone pay for a cooperative book; vouchers and coins for the others. */
    private static int balance(User u, Book b) {
        return u.coins + (b.coop == 1 ? 0 : u.vouchers);
    }

    /** Whether u owns the chapter (c null: the whole book); u null: whether anyone does. */
    private boolean owns(User u, Book b, Chapter c) {
        if (c == null ? price(b) == 0 : cost(b, c) == 0) return true;
        if (u == null) return users.values().stream().anyMatch(x -> owns(x, b, c));
        return u.books.contains(b.id) || c != null && u.chapters.contains(c.id);
    }

    /** What the first n chapters still cost u: a whole-book book is bought as a whole. */
    private int due(User u, Book b, int n) {
        int sum = 0;
        for (Chapter c : b.chapters.subList(0, Math.max(0, Math.min(n, b.chapters.size())))) {
            if (!owns(u, b, c)) sum += cost(b, c);
        }
        return b.buytype == 0 && sum > 0 ? price(b) : sum;
    }

    private boolean pay(User u, Book b, int cost) {
        if (balance(u, b) < cost) return false;
        int v = b.coop == 1 ? 0 : Math.min(u.vouchers, cost);
        u.vouchers -= v;
        u.coins -= cost - v;
        u.orders.add(obj("id", u.orders.size() + 1, "currency", cost - v, "name", b.name, "downloadtime", today(),
                "isyuedubipay", b.coop, "mianfeicurrency", v));
        return true;
    }

    /** state 1 = bought (cid 0: the whole book, else the chapter of that serial number). */
    private Map<String, Object> checkOrder(Map<String, String> q) {
        User u = users.get(q.getOrDefault("username", ""));
        if (u == null) return code(-1, "state", 0);
        Book b = books.get(num(q.get("id"), 0));
        int cid = num(q.get("cid"), 0);
        Chapter c = b == null || cid <= 0 || cid > b.chapters.size() ? null : b.chapters.get(cid - 1);
        int state = b != null && owns(u, b, c) ? 1 : 0;
        return ok("username", u.name, "state", state, "currency", u.coins, "mianfeicurrency", u.vouchers);
    }

    /**
     * The first chapternum chapters, in the form ChapterDownloadParser reads: state 1 = may go on
     * (0 = unknown user or book), isorder 1 = all bought already, price = what they still cost,
     * chapternum = the index of the end chapter.
     */
    private Map<String, Object> checkOrderMore(Map<String, String> q) {
        User u = users.get(q.getOrDefault("username", ""));
        Book b = books.get(num(q.get("id"), 0));
        int n = num(q.get("chapternum"), 0);
        if (u == null || b == null || b.chapters.isEmpty()) {
            return code(-1, "state", 0, "isorder", 0, "username", u == null ? "" : u.name, "currency", 0,
                    "mianfeicurrency", 0, "price", 0, "chapternum", 0);
        }
        int due = due(u, b, n);
        return ok("state", 1, "isorder", due == 0 ? 1 : 0, "username", u.name, "currency", u.coins,
                "mianfeicurrency", u.vouchers, "price", due, "chapternum", Math.max(0, Math.min(n, b.chapters.size()) - 1));
    }

    /** state "1" bought, "0" the balance doesn't cover it, "-1" unknown user or book. */
    private Map<String, Object> buyBook(Map<String, String> q) {
        User u = users.get(q.getOrDefault("username", ""));
        Book b = books.get(num(q.get("id"), 0));
        if (u == null || b == null) return code(-1, "state", "-1");
        if (owns(u, b, null)) return ok("state", "1");
        if (!pay(u, b, price(b))) return ok("state", "0");
        u.books.add(b.id);
        return ok("state", "1");
    }

    private Map<String, Object> buyChapters(Map<String, String> q) {
        User u = users.get(q.getOrDefault("username", ""));
        Book b = books.get(num(q.get("id"), 0));
        if (u == null || b == null) return code(-1, "state", "-1");
        int n = Math.min(num(q.get("endchapter"), 0), b.chapters.size());
        int due = due(u, b, n);
        if (due > 0 && !pay(u, b, due)) return ok("state", "0");
        if (b.buytype == 0 && due > 0) u.books.add(b.id);
        for (Chapter c : b.chapters.subList(0, Math.max(0, n))) u.chapters.add(c.id);
        return ok("state", "1");
    }

    // ---------------------------------------------------------------- software

    private Map<String, Object> software(Map<String, String> q) {
        List<Object> banners = new ArrayList<>();
        for (Map<String, Object> b : maps(data.get("softbanners"))) {
            banners.add(obj("type", b.get("type"), "bannerUrl", b.get("bannerUrl"),
                    "bannerImageUrl", "/softbanner/" + (banners.size() + 1) + ".png"));
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> s : page(q, maps(data.get("software")))) {
            int id = toInt(s.get("id"));
            list.add(obj("id", id, "name", s.get("name"), "iconUrl", "/icon/" + id + ".png",
                    "downloadUrl", "http://apk.bookstore.example/api.php?m=index&a=softwaredl&id=" + id,
                    "softsize", s.get("softsize"), "content", s.get("content"), "price", s.get("price"),
                    "total", softTotals.get(id), "tmout", "0"));
        }
        return ok("bannerlist", banners, "list", list);
    }

    /** An installed promoted app is recorded; it earns no coins here. */
    private Map<String, Object> softwareReport(Map<String, String> q) {
        User u = users.get(q.getOrDefault("username", ""));
        int id = num(q.get("id"), 0);
        if (u == null || !softTotals.containsKey(id)) return code(-1);
        u.soft.add(id);
        return ok();
    }

    // ---------------------------------------------------------------- helpers

    private Map<String, Object> bookJson(Book b) {
        return obj("id", b.id, "name", b.name, "thumb", "/thumb/" + b.id + ".png", "author", b.author, "fee", b.fee,
                "currentfee", price(b), "intro", b.intro, "finished", b.finished, "isyuedubipay", b.coop,
                "buytype", b.buytype, "endtime", b.promo == null ? "" : b.promo.get("endtime"), "categoryid", b.cid,
                "categoryname", categories.get(b.cid), "size", b.gbk.length, "lastchapter", b.chapters.size(),
                "casetime", String.valueOf(b.time));
    }

    private List<Object> bookJsons(List<Book> list) {
        return list.stream().map(this::bookJson).collect(Collectors.toList());
    }

    private Map<String, Object> bookPage(Map<String, String> q, List<Book> list) {
        return ok("booklist", bookJsons(page(q, list)), "count", list.size());
    }

    /** Page p (from 1) of psize entries (default 10). */
    private static <T> List<T> page(Map<String, String> q, List<T> list) {
        int size = num(q.get("psize"), 10);
        size = size > 0 ? size : 10;
        int from = (Math.max(1, num(q.get("p"), 1)) - 1) * size;
        return from >= list.size() ? List.of() : list.subList(from, Math.min(list.size(), from + size));
    }

    private List<Book> filter(Predicate<Book> p) {
        return books.values().stream().filter(p).collect(Collectors.toList());
    }

    private List<Book> promoted(Predicate<Integer> discount) {
        return filter(b -> b.promo != null && discount.test(toInt(b.promo.get("discount"))));
    }

    private List<Book> ids(Object list) {
        return ((List<?>) list).stream().map(o -> books.get(toInt(o))).filter(b -> b != null).collect(Collectors.toList());
    }

    private static String names(List<Book> list) {
        return list.stream().limit(3).map(b -> b.name).collect(Collectors.joining("、"));
    }

    private Map<String, Object> byId(String key, int id) {
        return maps(data.get(key)).stream().filter(m -> toInt(m.get("id")) == id).findFirst().orElse(null);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> maps(Object list) {
        return list == null ? List.of() : (List<Map<String, Object>>) list;
    }

    private static int toInt(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : num(String.valueOf(o), 0);
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> code(int code, Object... kv) {
        Map<String, Object> m = obj("code", code);
        m.putAll(obj(kv));
        return m;
    }

    private static Map<String, Object> ok(Object... kv) {
        return code(0, kv);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> ok(Map<?, ?> m) {
        Map<String, Object> r = ok();
        r.putAll((Map<String, Object>) m);
        return r;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
