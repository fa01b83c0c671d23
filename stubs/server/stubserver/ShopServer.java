// Stand-in for the shop backend (for tests and local runs): serves the app's Retrofit API (HttpApi.kt)
// from in-memory state loaded from stubs/server/seed.json. Not the real backend.
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.*;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopServer {
    /** A refusal: answered as {"code":code,"msg":msg,"data":null}. */
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    /** One call: its parameters, the logged-in account (null for the open endpoints) and the success text. */
    static class Req {
        final Map<String, String> p;
        JsonObject acc;
        String msg = "操作成功";
        Req(Map<String, String> p) { this.p = p; }
        String opt(String k) { String v = p.get(k); return v == null ? null : v.trim(); }
        String str(String k) { String v = opt(k); if (v == null) throw new Fail(400, "缺少参数" + k); return v; }
        int num(String k) { try { return Integer.parseInt(str(k)); } catch (NumberFormatException e) { throw new Fail(400, "参数错误" + k); } }
        int num(String k, int def) { String v = opt(k); return v == null || v.isEmpty() ? def : num(k); }
        Integer numOrNull(String k) { String v = opt(k); return v == null || v.isEmpty() ? null : num(k); }
    }

    interface Handler { JsonElement run(Req r); }

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Set<String> open = Set.of("loginSj", "getXieyi", "tixianbili");
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private JsonObject db;
    private int seq = 100000;

    private ShopServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
    }

    public static ShopServer start(int port) {
        ShopServer s;
        try {
            s = new ShopServer(port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        try {
            s.load(new String(Files.readAllBytes(Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json"))), StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            s.http.stop(0);
            throw new RuntimeException("cannot load the seed: " + e, e);
        }
        s.routes();
        s.http.start();
        return s;
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() { http.stop(0); }

    /** The push registration id the account last uploaded ("" before any). */
    public synchronized String registrationId(String phone) {
        return find("accounts", a -> a.get("phone").getAsString().equals(phone)).get("registrationId").getAsString();
    }

    public static void main(String[] args) throws InterruptedException {
        ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8421);
        System.out.println("Shop backend stand-in running at " + s.url());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ seed

    private void load(String text) {
        Matcher m = Pattern.compile("\\{base}files/([\\w.-]+\\.(png|apk))").matcher(text);
        // Files ending in .apk are served as one short line of text, not as an installable Android
        // package as a real upgrade download would be.
        while (m.find()) files.put(m.group(1), m.group(2).equals("png") ? png(m.group(1))
                : ("upgrade package stand-in " + m.group(1)).getBytes(StandardCharsets.UTF_8));
        db = JsonParser.parseString(text.replace("{base}", url())).getAsJsonObject();
        long now = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> e : db.entrySet())
            if (e.getValue().isJsonArray())
                for (JsonElement row : e.getValue().getAsJsonArray()) {
                    JsonObject o = row.getAsJsonObject();
                    if (o.has("minutesAgo")) o.addProperty("createTime", now - o.remove("minutesAgo").getAsLong() * 60000);
                    if (o.has("updateMinutesAgo")) o.addProperty("updateTime", now - o.remove("updateMinutesAgo").getAsLong() * 60000);
                    for (String k : new String[]{"id", "goodsId"}) if (o.has(k) && o.get(k).getAsJsonPrimitive().isNumber()) seq = Math.max(seq, o.get(k).getAsInt() + 1);
                }
        JsonArray customers = db.getAsJsonArray("customers"), riders = db.getAsJsonArray("riders");
        Map<Integer, Integer> index = new HashMap<>();
        for (JsonObject o : rows("orders")) {
            JsonArray lines = new JsonArray();
            double goods = 0, pack = 0;
            for (JsonElement l : o.has("goods") ? o.remove("goods").getAsJsonArray() : new JsonArray()) {
                JsonObject g = find("goods", x -> x.get("goodsId").getAsInt() == l.getAsJsonArray().get(0).getAsInt());
                int num = l.getAsJsonArray().get(1).getAsInt();
                lines.add(obj("goodsId", g.get("goodsId").getAsInt(), "name", g.get("name").getAsString(),
                        "photo", g.get("photo").getAsString().split(",")[0], "price", g.get("price").getAsDouble(), "num", num));
                goods += g.get("price").getAsDouble() * num;
                pack += g.get("packagePrice").getAsDouble() * num;
            }
            o.add("goodsList", lines);
            int shopId = o.get("_shopId").getAsInt();
            JsonObject d = o.has("orderTakeOutDetail") ? o.getAsJsonObject("orderTakeOutDetail") : new JsonObject();
            double dis = dbl(o, "discountSum"), cou = dbl(o, "couponSum");
            def(d, "packagePrice", round(pack));
            def(d, "deliveryPrice", shop(shopId).get("deliveryPrice").getAsDouble());
            def(d, "isMealPreparation", 0);
            def(d, "shopIndex", index.merge(shopId, 1, Integer::sum));
            def(d, "shopIncome", round(Math.max(0, goods + pack - dis)));
            def(o, "actualPaymentSum", round(Math.max(0, goods + pack + d.get("deliveryPrice").getAsDouble() - dis - cou)));
            o.add("orderTakeOutDetail", d);
            o.add("orderReceiverAddressInfo", o.has("customer") ? customers.get(o.remove("customer").getAsInt()).deepCopy() : new JsonObject());
            o.add("horsemanInfo", o.has("rider") ? riders.get(o.remove("rider").getAsInt()).deepCopy() : obj("account", ""));
            def(o, "paymentStatus", o.get("status").getAsInt() == 0 ? 0 : 1);
            def(o, "discountSum", 0);
            def(o, "couponSum", 0);
            def(o, "buyerRemark", "");
        }
    }

    // ------------------------------------------------------------------ helpers

    private List<JsonObject> rows(String table) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(table)) l.add(e.getAsJsonObject());
        return l;
    }

    private List<JsonObject> rows(String table, Predicate<JsonObject> f) {
        List<JsonObject> l = rows(table);
        l.removeIf(f.negate());
        return l;
    }

    private JsonObject find(String table, Predicate<JsonObject> f) {
        for (JsonObject o : rows(table)) if (f.test(o)) return o;
        return null;
    }

    private JsonObject byId(String table, String key, int id, String missing) {
        JsonObject o = find(table, x -> x.get(key).getAsInt() == id);
        if (o == null) throw new Fail(404, missing);
        return o;
    }

    private void removeIds(String table, String key, String ids, Predicate<JsonObject> mine) {
        Set<String> set = new HashSet<>(Arrays.asList(ids.split(",")));
        JsonArray a = db.getAsJsonArray(table);
        for (int i = a.size() - 1; i >= 0; i--) {
            JsonObject o = a.get(i).getAsJsonObject();
            if (set.contains(o.get(key).getAsString()) && mine.test(o)) a.remove(i);
        }
    }

    private static void def(JsonObject o, String k, Object v) { if (!o.has(k)) o.add(k, GSON.toJsonTree(v)); }

    private static double dbl(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsDouble() : 0; }

    private static int num(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0; }

    private static double round(double v) { return Math.round(v * 100) / 100.0; }

    private static double money(String v, String msg) {
        try {
            return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new Fail(400, msg);
        }
    }

    private static long created(JsonObject o) { return o.has("createTime") ? o.get("createTime").getAsLong() : 0; }

    /** Newest first: by createTime, then by (numeric) id. */
    private static List<JsonObject> newest(List<JsonObject> l) {
        l.sort(Comparator.comparingLong(ShopServer::created).thenComparingLong(o -> o.has("id") && o.get("id").getAsJsonPrimitive().isNumber() ? o.get("id").getAsLong() : 0).reversed());
        return l;
    }

    private static JsonArray arr(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) a.add(out(o));
        return a;
    }

    /** A copy without the server's own fields (names starting with '_'). */
    private static JsonElement out(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(out(x));
            return a;
        }
        if (!e.isJsonObject()) return e;
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet())
            if (!m.getKey().startsWith("_")) o.add(m.getKey(), out(m.getValue()));
        return o;
    }

    private static JsonObject page(Req r, List<JsonObject> all, Function<JsonObject, JsonElement> map) {
        int pageNum = Math.max(1, r.num("pageNum", 1)), size = Math.max(1, r.num("pageSize", 10));
        JsonArray list = new JsonArray();
        for (int i = (pageNum - 1) * size; i < Math.min(all.size(), pageNum * size); i++) list.add(map.apply(all.get(i)));
        return obj("pageNum", pageNum, "pageSize", size, "total", all.size(), "isLastPage", pageNum * size >= all.size(), "list", list);
    }

    private JsonObject shop(int id) { return byId("shops", "id", id, "店铺不存在"); }

    /** A shop of the caller's account; shopId 0 means the default shop. */
    private JsonObject myShop(Req r, int shopId) {
        int id = shopId != 0 ? shopId : num(r.acc, "defaultShopId");
        JsonObject s = find("shops", o -> o.get("id").getAsInt() == id && o.get("_accountId").getAsInt() == r.acc.get("id").getAsInt());
        if (s == null) throw new Fail(404, "店铺不存在");
        return s;
    }

    private JsonObject myShop(Req r) { return myShop(r, r.num("shopId", 0)); }

    /** The rows of a table that belong to the shop named by the call (shopId, 0 = default). */
    private List<JsonObject> ofShop(Req r, String table) {
        JsonElement id = myShop(r).get("id");
        return rows(table, o -> o.get("_shopId").equals(id));
    }

    private boolean mine(Req r, JsonObject o) {
        int shopId = o.has("_shopId") ? o.get("_shopId").getAsInt() : o.get("shopId").getAsInt();
        JsonObject s = find("shops", x -> x.get("id").getAsInt() == shopId);
        return s != null && s.get("_accountId").getAsInt() == r.acc.get("id").getAsInt();
    }

    private JsonObject myOrder(Req r) {
        String id = r.str("orderId");
        JsonObject o = find("orders", x -> x.get("id").getAsString().equals(id) && mine(r, x));
        if (o == null) throw new Fail(404, "订单不存在");
        return o;
    }

    private JsonObject myRow(Req r, String table, String key, int id, String missing) {
        JsonObject o = find(table, x -> x.get(key).getAsInt() == id && mine(r, x));
        if (o == null) throw new Fail(404, missing);
        return o;
    }

    private JsonElement orderOut(JsonObject o) {
        JsonObject c = out(o).getAsJsonObject();
        c.addProperty("orderPlacedNum", rows("orders", x -> x.get("_shopId").equals(o.get("_shopId")) && mobile(x).equals(mobile(o))).size());
        return c;
    }

    private static String mobile(JsonObject order) {
        JsonElement m = order.getAsJsonObject("orderReceiverAddressInfo").get("mobile");
        return m == null ? "" : m.getAsString();
    }

    private JsonElement goodOut(JsonObject g) {
        JsonObject c = out(g).getAsJsonObject();
        JsonObject k = find("goodsCategories", x -> x.get("id").equals(g.get("goodsCategoryId")));
        c.addProperty("goodsCategoryName", k == null ? "" : k.get("name").getAsString());
        // specs and attributes say whether they are the implicit default entry ("1") or not
        for (String list : new String[]{"goodsSpec", "goodsAttr"})
            if (c.has(list)) for (JsonElement e : c.getAsJsonArray(list)) def(e.getAsJsonObject(), "isDefault", "0");
        return c;
    }

    private JsonObject kindOut(JsonObject k) {
        JsonObject c = out(k).getAsJsonObject();
        c.addProperty("goodsNum", rows("goods", g -> g.get("goodsCategoryId").equals(k.get("id"))).size());
        return c;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static JsonArray jsonList(String v) {
        if (v == null || v.isEmpty()) return new JsonArray();
        try {
            return JsonParser.parseString(v).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Fail(400, "规格或属性格式错误");
        }
    }

    private static JsonPrimitive text(String v) { return new JsonPrimitive(v); }

    // ------------------------------------------------------------------ endpoints

    private void routes() {
        // ---- account and configuration
        routes.put("loginSj", r -> {
            String phone = r.opt("phone");
            JsonObject a = phone == null || phone.isEmpty() ? null : find("accounts", x -> x.get("phone").getAsString().equals(phone));
            if (a == null) throw new Fail(400, "账号不存在");
            if (!a.get("password").getAsString().equals(r.opt("password"))) throw new Fail(400, "密码错误");
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, a);
            r.msg = "登录成功";
            return obj("token", token, "phone", phone, "shopId", num(a, "defaultShopId"), "isHasBaseInfo", num(a, "isHasBaseInfo"));
        });
        routes.put("updatePasswordSj", r -> {
            if (!r.acc.get("password").getAsString().equals(r.str("oldPassword"))) throw new Fail(400, "原密码错误");
            if (r.str("newPassword").length() < 6) throw new Fail(400, "新密码至少6位");
            r.acc.addProperty("password", r.str("newPassword"));
            r.msg = "修改成功";
            return null;
        });
        routes.put("updateRegisterIdSj", r -> { r.acc.addProperty("registrationId", r.str("registrationId")); return null; });
        routes.put("getXieyi", r -> {
            JsonElement v = db.getAsJsonObject("config").getAsJsonObject("xieyi").get(r.str("type"));
            return obj("content", v == null ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
        });
        routes.put("tixianbili", r -> {
            JsonElement v = db.getAsJsonObject("config").getAsJsonObject("tixianbili").get(r.str("type"));
            return obj("id", r.num("type"), "value", v == null ? "" : v.getAsString());
        });

        // ---- orders
        routes.put("orderListSj", r -> {
            Integer status = r.numOrNull("status"), inService = r.numOrNull("isInService");
            List<JsonObject> l = ofShop(r, "orders");
            l.removeIf(o -> {
                int st = o.get("status").getAsInt();
                return status != null && st != status || inService != null && inService == 1 && (st < 2 || st > 5);
            });
            return page(r, newest(l), this::orderOut);
        });
        routes.put("orderInfoSj", r -> orderOut(myOrder(r)));
        routes.put("updateOrderStatusSj", r -> {
            JsonObject o = myOrder(r);
            int status = r.num("status");
            o.addProperty("status", status);
            if (status == 3) o.getAsJsonObject("orderTakeOutDetail").addProperty("isMealPreparation", 1);
            r.msg = status == 2 ? "接单成功" : "操作成功";
            return null;
        });
        routes.put("beicanWanchengSj", r -> {
            JsonObject o = myOrder(r);
            o.getAsJsonObject("orderTakeOutDetail").addProperty("isMealPreparation", 1);
            if (o.get("status").getAsInt() == 2) o.addProperty("status", 3);
            r.msg = "备餐完成";
            return null;
        });
        routes.put("deleteOrderSj", r -> {
            db.getAsJsonArray("orders").remove(myOrder(r));
            r.msg = "删除成功";
            return null;
        });
        routes.put("orderTongjiSj", r -> {
            int shopId = myShop(r, 0).get("id").getAsInt();
            int status = r.num("status");
            LocalDate today = LocalDate.now();
            LocalDate from = status == 2 ? today.with(DayOfWeek.MONDAY) : status == 3 ? today.withDayOfMonth(1) : today;
            long since = from.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            int orderNum = 0, invalidNum = 0;
            double total = 0, income = 0, invalid = 0;
            for (JsonObject o : rows("orders", x -> x.get("_shopId").getAsInt() == shopId && created(x) >= since)) {
                if (o.get("status").getAsInt() == 11) {
                    invalidNum++;
                    invalid += dbl(o, "actualPaymentSum");
                } else if (num(o, "paymentStatus") != 0) {
                    orderNum++;
                    total += dbl(o, "actualPaymentSum");
                    income += dbl(o.getAsJsonObject("orderTakeOutDetail"), "shopIncome");
                }
            }
            return obj("totalNum", round(total), "totalShopIncome", round(income), "orderNum", orderNum,
                    "invalidOrderNum", invalidNum, "invalidTotalSum", round(invalid));
        });

        // ---- shops
        routes.put("shopInfoSj", r -> out(myShop(r)));
        routes.put("shopListSj", r -> {
            int def = num(r.acc, "defaultShopId");
            List<JsonObject> l = rows("shops", s -> s.get("_accountId").getAsInt() == r.acc.get("id").getAsInt());
            l.sort(Comparator.comparing(s -> s.get("id").getAsInt() != def));
            return arr(l);
        });
        routes.put("createShopSj", r -> {
            JsonObject s = new JsonObject();
            s.addProperty("id", seq++);
            s.addProperty("_accountId", r.acc.get("id").getAsInt());
            s.addProperty("province", "");
            s.addProperty("city", "");
            s.addProperty("country", "");
            s.addProperty("notice", "");
            s.addProperty("deliveryPrice", 0);
            s.addProperty("deliveryDuration", 0);
            s.addProperty("status", 1);
            s.addProperty("isAutoReceive", 0);
            s.add("authenticationInfo", JsonNull.INSTANCE);
            s.addProperty("_balance", 0);
            s.add("_tixianAccount", obj("accountType", 0, "account", r.acc.get("phone").getAsString(), "name", ""));
            fillShop(r, s);
            db.getAsJsonArray("shops").add(s);
            if (num(r.acc, "defaultShopId") == 0) r.acc.addProperty("defaultShopId", s.get("id").getAsInt());
            r.acc.addProperty("isHasBaseInfo", 1);
            r.msg = "创建成功";
            return text(s.get("id").getAsString());
        });
        routes.put("updateShopSj", r -> { fillShop(r, myShop(r)); r.msg = "保存成功"; return null; });
        routes.put("updateShopDefaultSj", r -> {
            JsonObject s = myShop(r);
            if (r.num("isDefault", 1) == 1) r.acc.addProperty("defaultShopId", s.get("id").getAsInt());
            r.msg = "切换成功";
            return null;
        });
        routes.put("updateShopStatusSj", r -> {
            int st = r.num("status");
            myShop(r).addProperty("status", st);
            r.msg = st == 1 ? "店铺已营业" : "店铺已打烊";
            return null;
        });
        routes.put("updateShopZidongjdSj", r -> {
            int v = r.num("isAutoReceive");
            myShop(r).addProperty("isAutoReceive", v);
            r.msg = v == 1 ? "已开启自动接单" : "已关闭自动接单";
            return null;
        });
        routes.put("kindList", r -> {
            int type = r.num("type", 0), parent = r.num("parentId", 0);
            return arr(rows("kinds", k -> k.get("type").getAsInt() == type && (type == 0 || k.get("parentId").getAsInt() == parent)));
        });
        routes.put("updateShopGonggaoSj", r -> { myShop(r).addProperty("notice", r.str("notice")); r.msg = "发布成功"; return null; });
        routes.put("updateShopPeisongfeiSj", r -> {
            JsonObject s = myShop(r);
            double price = money(r.opt("deliveryPrice"), "请填写正确的配送费"), time = money(r.opt("deliveryDuration"), "请填写正确的配送时间");
            if (price < 0 || time < 0) throw new Fail(400, "请填写正确的配送费");
            s.addProperty("deliveryPrice", price);
            s.addProperty("deliveryDuration", time);
            r.msg = "保存成功";
            return null;
        });
        routes.put("addShopYyzzSj", r -> yyzz(r, myShop(r), seq++));
        routes.put("updateShopYyzzSj", r -> {
            JsonObject s = myShop(r);
            int id = r.num("id");
            if (!s.has("authenticationInfo") || s.get("authenticationInfo").isJsonNull() || num(s.getAsJsonObject("authenticationInfo"), "id") != id)
                throw new Fail(404, "资质信息不存在");
            return yyzz(r, s, id);
        });
        routes.put("manjianListSj", r -> {
            return page(r, newest(ofShop(r, "manjian")), ShopServer::out);
        });
        routes.put("createManjianSj", r -> {
            JsonObject s = myShop(r);
            double use = money(r.opt("useCondition"), "请输入正确的金额"), reduce = money(r.opt("reducePrice"), "请输入正确的金额");
            if (reduce <= 0 || use < 0) throw new Fail(400, "请输入正确的金额");
            if (use != 0 && reduce >= use) throw new Fail(400, "减免金额须小于满减条件");
            JsonObject m = obj("id", seq++, "_shopId", s.get("id").getAsInt(), "useCondition", use, "reducePrice", reduce,
                    "content", use == 0 ? "新用户立减" + fmt(reduce) + "元" : "", "createTime", System.currentTimeMillis());
            db.getAsJsonArray("manjian").add(m);
            r.msg = "添加成功";
            return out(m);
        });
        routes.put("deleteManjianSj", r -> {
            db.getAsJsonArray("manjian").remove(myRow(r, "manjian", "id", r.num("id"), "活动不存在"));
            r.msg = "删除成功";
            return null;
        });
        routes.put("notifyListSj", r -> page(r, newest(rows("notices")), ShopServer::out));
        routes.put("deleteNotifySj", r -> { removeIds("notices", "id", r.str("ids"), o -> true); r.msg = "删除成功"; return null; });

        // ---- goods
        routes.put("goodsListSj", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject k : ofShop(r, "goodsCategories")) {
                JsonArray goods = new JsonArray();
                for (JsonObject g : rows("goods", g -> g.get("goodsCategoryId").equals(k.get("id")))) goods.add(goodOut(g));
                a.add(obj("categoryId", k.get("id").getAsInt(), "name", k.get("name").getAsString(), "numGood", goods.size(), "goodsList", goods));
            }
            return a;
        });
        routes.put("goodCategoryListSj", r -> {
            return page(r, ofShop(r, "goodsCategories"), this::kindOut);
        });
        routes.put("addGoodKindSj", r -> {
            JsonObject s = myShop(r);
            String name = r.opt("kindName");
            if (name == null || name.isEmpty()) throw new Fail(400, "请输入分类名称");
            if (find("goodsCategories", k -> k.get("_shopId").equals(s.get("id")) && k.get("name").getAsString().equals(name)) != null)
                throw new Fail(400, "分类已存在");
            JsonObject k = obj("id", seq++, "name", name, "_shopId", s.get("id").getAsInt());
            db.getAsJsonArray("goodsCategories").add(k);
            r.msg = "添加成功";
            return kindOut(k);
        });
        routes.put("updateGoodKindSj", r -> {
            JsonObject k = myRow(r, "goodsCategories", "id", r.num("kindId"), "分类不存在");
            if (r.str("kindName").isEmpty()) throw new Fail(400, "请输入分类名称");
            k.addProperty("name", r.str("kindName"));
            r.msg = "修改成功";
            return null;
        });
        routes.put("deleteGoodKindSj", r -> {
            JsonObject k = myRow(r, "goodsCategories", "id", r.num("kindId"), "分类不存在");
            if (find("goods", g -> g.get("goodsCategoryId").equals(k.get("id"))) != null) throw new Fail(400, "该分类下还有商品，请先删除商品");
            db.getAsJsonArray("goodsCategories").remove(k);
            r.msg = "删除成功";
            return null;
        });
        routes.put("goodInfoSj", r -> goodOut(myRow(r, "goods", "goodsId", r.num("goodsId"), "商品不存在")));
        routes.put("createGoodSj", r -> {
            JsonObject s = myShop(r);
            JsonObject g = obj("goodsId", seq++, "shopId", s.get("id").getAsInt(), "saleNum", 0, "stock", 999, "tag", "");
            fillGood(r, g);
            db.getAsJsonArray("goods").add(g);
            r.msg = "添加成功";
            return text(g.get("goodsId").getAsString());
        });
        routes.put("updateGoodSj", r -> {
            JsonObject g = myRow(r, "goods", "goodsId", r.num("goodsId"), "商品不存在");
            fillGood(r, g);
            r.msg = "修改成功";
            return null;
        });
        routes.put("deleteGoodSj", r -> { removeIds("goods", "goodsId", r.str("ids"), g -> mine(r, g)); r.msg = "删除成功"; return null; });
        routes.put("updateGoodStatusSj", r -> {
            int st = r.num("status");
            myRow(r, "goods", "goodsId", r.num("goodsId"), "商品不存在").addProperty("status", st);
            r.msg = st == 1 ? "上架成功" : "下架成功";
            return null;
        });
        routes.put("tukuListSj", r -> {
            String kw = r.opt("keywords");
            return page(r, newest(rows("tuku", t -> kw == null || t.get("name").getAsString().contains(kw))), ShopServer::out);
        });

        // ---- reviews
        routes.put("commentListSj", r -> {
            Integer reply = r.numOrNull("isReply");
            List<JsonObject> l = ofShop(r, "comments");
            l.removeIf(c -> reply != null && (reply == 1) != (c.has("replyContent") && !c.get("replyContent").getAsString().isEmpty()));
            return page(r, newest(l), ShopServer::out);
        });
        routes.put("replyCommentSj", r -> {
            JsonObject c = myRow(r, "comments", "id", r.num("id"), "评论不存在");
            if (r.str("content").isEmpty()) throw new Fail(400, "请输入回复内容");
            c.addProperty("replyContent", r.str("content"));
            r.msg = "回复成功";
            return null;
        });
        routes.put("deleteCommentSj", r -> { removeIds("comments", "id", r.str("ids"), c -> mine(r, c)); r.msg = "删除成功"; return null; });

        // ---- wallet
        routes.put("qianbaoSj", r -> obj("balance", dbl(myShop(r, 0), "_balance")));
        routes.put("qianbaoListSj", r -> {
            return page(r, newest(ofShop(r, "wallet")), ShopServer::out);
        });
        routes.put("tixianDetailSj", r -> {
            String id = r.str("orderId");
            JsonObject t = find("tixian", x -> x.get("orderId").getAsString().equals(id) && mine(r, x));
            if (t == null) throw new Fail(404, "提现记录不存在");
            return out(t);
        });
        routes.put("tixianSj", r -> {
            JsonObject s = myShop(r);
            double m = money(r.opt("money"), "请输入正确的提现金额");
            if (m <= 0) throw new Fail(400, "请输入正确的提现金额");
            if (m > dbl(s, "_balance")) throw new Fail(400, "余额不足");
            s.addProperty("_balance", round(dbl(s, "_balance") - m));
            long now = System.currentTimeMillis();
            String id = "TX" + now + String.format("%03d", seq++ % 1000);
            JsonObject acct = s.getAsJsonObject("_tixianAccount");
            db.getAsJsonArray("wallet").add(obj("orderId", id, "_shopId", s.get("id").getAsInt(), "transactionType", 1,
                    "money", -m, "description", "提现", "createTime", now));
            JsonObject t = obj("orderId", id, "_shopId", s.get("id").getAsInt(), "money", m, "status", 0, "content", "",
                    "createTime", now, "updateTime", now + 24 * 3600_000L);
            for (String k : acct.keySet()) t.add(k, acct.get(k));
            db.getAsJsonArray("tixian").add(t);
            r.msg = "提现申请已提交";
            return text(id);
        });
    }

    private static String fmt(double v) { return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v); }

    private void fillShop(Req r, JsonObject s) {
        if (r.str("name").isEmpty()) throw new Fail(400, "请输入店铺名称");
        for (String k : new String[]{"name", "logo", "description", "startTime", "endTime", "phone", "landline", "localCity", "address"})
            s.addProperty(k, r.str(k));
        // the main category is required; the sub category (0 = none) must be one of the main one's
        int parentId = r.num("parentCategoryId"), kindId = r.num("categoryId", 0);
        JsonObject parent = find("kinds", k -> k.get("id").getAsInt() == parentId && k.get("type").getAsInt() == 0);
        JsonObject kind = find("kinds", k -> k.get("id").getAsInt() == kindId && k.get("parentId").getAsInt() == parentId);
        if (parent == null || kindId != 0 && kind == null) throw new Fail(400, "请选择店铺分类");
        s.addProperty("parentCategoryId", parentId);
        s.addProperty("parentCategoryName", parent.get("name").getAsString());
        s.addProperty("categoryId", kindId);
        s.addProperty("categoryName", kind == null ? "" : kind.get("name").getAsString());
        s.addProperty("lat", money(r.opt("lat"), "位置信息错误"));
        s.addProperty("lon", money(r.opt("lon"), "位置信息错误"));
    }

    private JsonElement yyzz(Req r, JsonObject s, int id) {
        if (r.str("businessPhoto").isEmpty()) throw new Fail(400, "请上传营业执照");
        if (r.str("cardFront").isEmpty() || r.str("cardBack").isEmpty()) throw new Fail(400, "请上传身份证正反面");
        s.add("authenticationInfo", obj("id", id, "businessPhoto", r.str("businessPhoto"), "cardFront", r.str("cardFront"), "cardBack", r.str("cardBack")));
        r.msg = "提交成功";
        return null;
    }

    private void fillGood(Req r, JsonObject g) {
        String name = r.str("name");
        if (name.isEmpty()) throw new Fail(400, "请输入商品名称");
        double price = money(r.opt("price"), "请输入正确的价格");
        if (price <= 0) throw new Fail(400, "请输入正确的价格");
        int kindId = r.num("categoryId");
        if (find("goodsCategories", k -> k.get("id").getAsInt() == kindId && k.get("_shopId").equals(g.get("shopId"))) == null)
            throw new Fail(400, "请选择商品分类");
        String discount = r.opt("discount");
        g.addProperty("name", name);
        g.addProperty("photo", r.str("photo"));
        g.addProperty("price", price);
        g.addProperty("originalPrice", price);
        g.addProperty("startBuy", r.num("startBuy", 1));
        g.addProperty("goodsCategoryId", kindId);
        g.addProperty("status", r.num("status", 1));
        g.addProperty("unit", r.num("unit", -1));
        g.addProperty("discount", discount == null || discount.equals("100") ? 0 : money(discount, "请输入正确的折扣"));
        g.addProperty("packagePrice", money(r.opt("packagePrice"), "请输入正确的包装费"));
        g.addProperty("description", r.opt("description") == null ? "" : r.opt("description"));
        g.add("goodsSpec", jsonList(r.opt("goodsSpec")));
        g.add("goodsAttr", jsonList(r.opt("goodsAttr")));
    }

    // ------------------------------------------------------------------ HTTP

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            into.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/files/")) {
                byte[] f;
                synchronized (this) { f = files.get(path.substring(7)); }
                if (f == null) { send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)); return; }
                send(ex, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") || path.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream", f);
                return;
            }
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            String method = path.startsWith("/api/") ? path.substring(5) : "";
            if (!method.equals("upload")) parse(new String(body, StandardCharsets.UTF_8), p);
            JsonObject res = new JsonObject();
            synchronized (this) {
                Req r = new Req(p);
                try {
                    Handler h = routes.get(method);
                    if (h == null && !method.equals("upload")) throw new Fail(404, "接口不存在");
                    if (!open.contains(method)) {
                        r.acc = tokens.get(ex.getRequestHeaders().getFirst("token"));
                        if (r.acc == null) throw new Fail(401, "登录已过期，请重新登录");
                    }
                    JsonElement data = h != null ? h.run(r) : upload(r, body);
                    res.addProperty("code", 200);
                    res.addProperty("msg", r.msg);
                    res.add("data", data == null ? JsonNull.INSTANCE : data);
                } catch (Fail f) {
                    res.addProperty("code", f.code);
                    res.addProperty("msg", f.getMessage());
                    res.add("data", JsonNull.INSTANCE);
                } catch (RuntimeException e) {
                    res.addProperty("code", 400);
                    res.addProperty("msg", "参数错误");
                    res.add("data", JsonNull.INSTANCE);
                }
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(res).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonElement upload(Req r, byte[] body) {
        if (body.length == 0) throw new Fail(400, "文件为空");
        String name = (seq++) + "_" + (r.opt("name") == null ? "file" : r.opt("name")).replaceAll("[^\\w.-]", "_");
        files.put(name, body);
        r.msg = "上传成功";
        return text(url() + "files/" + name);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    /** A small plain picture for a seed image url, so the app's image views get real bytes. */
    private static byte[] png(String name) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[64 * 64];
        Arrays.fill(px, Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.95f));
        img.setRGB(0, 0, 64, 64, px, 0, 64);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", b);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return b.toByteArray();
    }
}
