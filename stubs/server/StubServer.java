/*
 * Replacement of the freight platform's HTTP server, which can not be had here. Plain Java 17 with the
 * JDK's com.sun.net.httpserver and no dependency: `java stubs/server/StubServer.java [port]` (default
 * 8090, the app's server_url); the tests compile it in and start it in-process.
 *
 * Every request is a form-encoded (or, for uploadFile, multipart) POST to /<method name>; every reply
 * is {"ret_status": 1 | 0 | 901, "ret_msg": "...", "ret_data": ...}: 1 success, 0 a refusal with its
 * reason, 901 an unknown token. State lives in memory and is seeded at start (reset()): accounts of
 * each role, a carrier's drivers and vehicles, goods, a waybill on the road and a delivered one, banks, gas stations and
 * platform settings. A message meant for a phone is printed as "SMS to <mobile>: <text>".
 */
package com.melredor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

public class StubServer {
    public static final int DEFAULT_PORT = 8090;

    /**
     * One user of any role; the seeded roles run from 1 to 5. carrierId is set only on drivers
     * (role 5) and names the carrier account whose vehicles they use. balance is lowered only by
     * pay. certification keeps the last form that authenticate accepted.
     */
    static class Account {
        int id, role, certificationStatus, carrierId, balance;
        String mobile, password, username, payPassword, idcardNumber = "", userAddress = "";
        String rewardPayonline = "", limitReward = "", minfeeFirst = "";
        Map<String, String> certification = new HashMap<>();
    }

    /**
     * ownerId is the account that owns the vehicle. getFullVehicleList and addWaybill match it
     * against a driver's carrierId and against anyone else's own id. A vehicle made by addVehicle
     * keeps certificationStatus 0 and a null warningContent.
     */
    static class Vehicle {
        int id, ownerId, certificationStatus;
        String plateNumber, carType, engineNumber, frameNumber, warningContent;
        double carLength, maxCapacity;
    }

    /**
     * status 0 means on sale and -1 off sale (see goodsOnOff). carNum is the number of vehicles
     * wanted and remainCarNum how many are still open; each addWaybill takes one. loadTime is in
     * epoch seconds.
     */
    static class Goods {
        int id, publisherId, status, carNum, remainCarNum;
        long loadTime;
        double weight, volume, price;
        String name, type, desc, fromProvince, fromCity, fromDistrict, fromOther, toProvince, toCity, toDistrict, toOther;
    }

    /**
     * status goes from -1 (made by addWaybill) to 0 and then 1 through confirmWaybill, to 2
     * through unloadGoods, and to 3 through confirmGoods. getTiXianList counts 3 and 4 as
     * delivered. createTime is in epoch seconds, but each track point keeps its time in
     * milliseconds, stored as a double.
     */
    static class Waybill {
        int id, status, goodsId, ownerId, carrierId, driverId, vehicleId;
        long createTime;
        double quotePrice, finalFreight;
        String consignNumber, receiptCode = "", unloadBill = "";
        List<double[]> track = new ArrayList<>();// latitude, longitude, time
    }

    /**
     * ratedId is the counterpart that rate picks. time is the server's local time when the rating
     * is made.
     */
    static class Rating {
        int id, waybillId, raterId, ratedId;
        double score;
        String time, content;
    }

    /**
     * beComplainedId may name no account; getTouSuList then shows the platform name in its place.
     */
    static class Complaint {
        int userId, beComplainedId, state;
        String type, title, content, time;
    }

    /**
     * The amount to pay is money minus couponUse, computed the same way in createOrder and pay.
     * paid stops a second payment of the same order.
     */
    static class Order {
        int id, userId, money, couponUse;
        boolean paid;
    }

    /**
     * All state below is shared by every request and by reset. handle and reset hold the same
     * class lock while touching it. The linked maps keep insertion order, which is the order that
     * lists come back in.
     */
    static final Map<Integer, Account> accounts = new LinkedHashMap<>();
    /**
     * Maps each token to an account id. A login adds a new token without dropping older ones, so
     * one account can hold several tokens at once; loginOff removes all of them.
     */
    static final Map<String, Integer> tokens = new HashMap<>();
    static final Map<Integer, Vehicle> vehicles = new LinkedHashMap<>();
    static final Map<Integer, Goods> goods = new LinkedHashMap<>();
    static final Map<Integer, Waybill> waybills = new LinkedHashMap<>();
    static final List<Rating> ratings = new ArrayList<>();
    static final List<Complaint> complaints = new ArrayList<>();
    static final Map<Integer, Order> orders = new HashMap<>();
    /**
     * Maps a stored upload name to the raw bytes of the file. authenticate and unloadGoods accept
     * a picture field only if its value is a key here.
     */
    static final Map<String, byte[]> uploads = new HashMap<>();
    static final List<String> banks = Arrays.asList("中国工商银行", "中国建设银行", "中国农业银行", "中国银行");
    static final Map<Integer, String> gasStations = new LinkedHashMap<>();
    static final Map<String, Object> invoiceInfo = new LinkedHashMap<>();
    /**
     * Public, so a test can change what appk reports; reset sets it back.
     */
    public static String latestVersion = "3.2.0";
    /**
     * One counter serves new vehicles, goods, waybills, ratings, orders and upload names. It
     * starts at 100, above every seeded id (the highest is 14), so a new record never replaces a
     * seeded one.
     */
    static int nextId = 100;
    static final Random random = new Random();
    /**
     * Set by the first start and never cleared, which is what makes later start calls return
     * early.
     */
    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("stub server on http://localhost:" + port + "/");
    }

    /** Starts the server once per process (later calls keep the running one), seeded. */
    public static synchronized void start(int port) throws IOException {
        // A later call returns at once whatever port it passes, so every test in the process
        // shares one server. Tests get fresh state only through reset.
        if (server != null) {
            return;
        }
        reset();
        // Binds to localhost only, and backlog 0 lets the JDK choose its default. No executor is
        // set, so the JDK runs each exchange on the server's own thread, one at a time.
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", StubServer::handle);
        server.start();
    }

    /** Drops all state and seeds it again. */
    public static synchronized void reset() {
        // tokens are cleared too, so a token issued before reset is answered with 901 afterwards.
        for (Map<?, ?> m : Arrays.asList(accounts, tokens, vehicles, goods, waybills, orders, uploads, gasStations, invoiceInfo)) {
            m.clear();
        }
        ratings.clear();
        complaints.clear();
        nextId = 100;
        latestVersion = "3.2.0";
        // Index 0 is blank because the loop below starts at role 1.
        String[] names = {"", "华北商贸有限公司", "顺达运输有限公司", "李货主", "王承运", "张司机"};
        // For the five seeded users the account id equals the role, and the mobile is 1380000000
        // followed by the role digit. All five are certified (status 1) with balance 50000. Every
        // role except 1 also gets the three promotion texts.
        for (int role = 1; role <= 5; role++) {
            Account a = account(role, "1380000000" + role, names[role], role, 1);
            a.balance = 50000;
            if (role != 1) {
                a.rewardPayonline = "在线支付立减5元";
                a.limitReward = "每日限优惠一次";
                a.minfeeFirst = "首单最低消费50元";
            }
        }
        // Driver 5 and the uncertified driver 6 both belong to carrier account 2.
        accounts.get(5).carrierId = 2;
        account(6, "13800000006", "赵司机", 5, 0).carrierId = 2;
        // Accounts 11 to 14 hold roles 1 to 4, with mobiles 13900000001 to 13900000004 and
        // certification status -1.
        for (int role = 1; role <= 4; role++) {
            account(10 + role, "1390000000" + role, "新用户" + role, role, -1);
        }
        // Vehicles 1 and 2 belong to account 2 and vehicle 3 to account 4. Vehicle 2 is the only
        // one with status 0.
        vehicle(1, 2, "京A12345", "H01", 1);
        vehicle(2, 2, "冀B23456", "G02", 0);
        vehicle(3, 4, "鲁C34567", "H02", 1);
        // Goods 1 and 2 are published by account 1 and goods 3 by account 3. All three are on sale
        // (status 0) with 3 open vehicles each.
        goods(1, 1, "钢材", "北京市", "北京市", "朝阳区", "山东省", "济南市", "历下区");
        goods(2, 1, "水泥", "河北省", "石家庄市", "长安区", "北京市", "北京市", "海淀区");
        goods(3, 3, "家具", "山东省", "青岛市", "市南区", "河北省", "唐山市", "路南区");
        // Waybill 1 is in delivery (status 1) on goods 1, with three track points 30 s apart, the
        // last one at seeding time. Waybill 2 is delivered (status 3) with a final freight of
        // 2800.
        Waybill w = seedWaybill(1, 1, 1);
        long t = System.currentTimeMillis();
        w.track.add(new double[]{39.92, 116.46, t - 60000});
        w.track.add(new double[]{39.50, 116.70, t - 30000});
        w.track.add(new double[]{38.90, 117.00, t});
        seedWaybill(2, 3, 2).finalFreight = 2800;
        gasStations.put(1, "城东加油站");
        gasStations.put(2, "城西加油站");
        invoiceInfo.put("company_name", "示例物流科技有限公司");
        invoiceInfo.put("company_address", "北京市朝阳区示例路1号");
        invoiceInfo.put("company_phone", "01000000000");
        invoiceInfo.put("company_bank", "中国工商银行北京分行");
        invoiceInfo.put("credit_code", "91110000000000000X");
        invoiceInfo.put("bank_account_num", "0200000000000000000");
        invoiceInfo.put("bank_union_num", "102100000000");
    }

    /**
     * Stores the account under the given id and replaces any account already there. Every account
     * gets login password 123456 and pay password 666666.
     */
    static Account account(int id, String mobile, String name, int role, int certificationStatus) {
        Account a = new Account();
        a.id = id;
        a.mobile = mobile;
        a.password = "123456";
        a.payPassword = "666666";
        a.username = name;
        a.role = role;
        a.certificationStatus = certificationStatus;
        accounts.put(id, a);
        return a;
    }

    /** A waybill of owner 1, carrier 2 and driver 5 with vehicle 1. */
    static Waybill seedWaybill(int id, int status, int goodsId) {
        Waybill w = new Waybill();
        w.id = id;
        w.status = status;
        w.goodsId = goodsId;
        w.ownerId = 1;
        w.carrierId = 2;
        w.driverId = 5;
        w.vehicleId = 1;
        w.quotePrice = 3000;
        w.createTime = System.currentTimeMillis() / 1000;
        // TY followed by the id padded with zeros to ten digits, e.g. id 1 gives TY0000000001.
        w.consignNumber = String.format("TY%010d", id);
        waybills.put(id, w);
        return w;
    }

    static void vehicle(int id, int ownerId, String plate, String type, int status) {
        Vehicle v = new Vehicle();
        v.id = id;
        v.ownerId = ownerId;
        v.plateNumber = plate;
        v.carType = type;
        v.carLength = 9.6;
        v.maxCapacity = 30000;
        // Derived from the plate's hashCode, so the value is the same after every reset; it can
        // carry a minus sign when the hash is negative.
        v.engineNumber = "E" + plate.hashCode();
        v.frameNumber = "F" + plate.hashCode();
        v.certificationStatus = status;
        vehicles.put(id, v);
    }

    /**
     * places must hold from province, city and district, then to province, city and district;
     * fewer than six throws.
     */
    static void goods(int id, int publisherId, String name, String... places) {
        Goods g = new Goods();
        g.id = id;
        g.publisherId = publisherId;
        g.name = name;
        g.type = "普货";
        g.weight = 30;
        g.volume = 20;
        g.price = 200;
        g.carNum = g.remainCarNum = 3;
        g.desc = name + "，整车";
        // One day after seeding, in seconds.
        g.loadTime = System.currentTimeMillis() / 1000 + 86400;
        g.fromProvince = places[0];
        g.fromCity = places[1];
        g.fromDistrict = places[2];
        g.fromOther = "一号仓库";
        g.toProvince = places[3];
        g.toCity = places[4];
        g.toDistrict = places[5];
        g.toOther = "二号仓库";
        goods.put(id, g);
    }

    /** A refusal: the request is answered with ret_status 0 and the reason. */
    static class Refusal extends RuntimeException {
        /**
         * 0 for an ordinary refusal and 901 for an unknown token; handle copies it into
         * ret_status.
         */
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static Refusal refuse(String message) {
        return new Refusal(0, message);
    }

    /**
     * Every request gets HTTP 200, refusals and errors included, so the outcome shows only in
     * ret_status. The method is the path without its leading slash: /login gives login, and /a/b
     * reaches answer as the single name a/b.
     */
    static void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestURI().getPath().substring(1);
        String reply;
        try {
            Map<String, String> p = params(exchange);
            // Parsing runs outside the lock. answer and the JSON writing run inside it, so no two
            // requests touch the shared maps at once and reset cannot fall in the middle of a
            // request. This matters because some answers hold live collections, such as
            // invoiceInfo.
            synchronized (StubServer.class) {
                reply = reply(1, "操作成功", answer(method, p));
            }
        } catch (Refusal r) {
            // A refusal keeps its own status and message. Any other runtime failure, such as a
            // NumberFormatException from dbl on a non-numeric field, becomes status 0 with the
            // exception's text.
            reply = reply(r.status, r.getMessage(), null);
        } catch (RuntimeException e) {
            reply = reply(0, "请求有误：" + e, null);
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        // The exact length is passed, so the body goes out with a Content-Length rather than
        // chunked.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** An answer whose keys stand in the reply itself, beside ret_status and ret_msg, not under ret_data. */
    static class TopLevel extends LinkedHashMap<String, Object> {
    }

    /**
     * Keys come out in this order: ret_status, ret_msg, then ret_data or the TopLevel's keys. A
     * TopLevel that holds its own ret_data, as ratingSummary's does, supplies it this way. A null
     * data is still written as "ret_data": null.
     */
    static String reply(int status, String message, Object data) {
        Map<String, Object> m = map("ret_status", status, "ret_msg", message);
        if (data instanceof TopLevel) {
            m.putAll((TopLevel) data);
        } else {
            m.put("ret_data", data);
        }
        return json(m);
    }

    /**
     * login and uploadFile are the only methods that need no token. Every other name needs a known
     * token first, or fails with 901, even a name that no case handles.
     */
    static Object answer(String method, Map<String, String> p) {
        switch (method) {
            case "login":
                return login(p);
            case "uploadFile":
                // The file is stored as upload/<id>.jpg whatever its type, and that name is the
                // ret_data. The client has to send the name back as a field value for authenticate
                // or unloadGoods to accept it. A request with no file part fails with status 0.
                String name = "upload/" + (nextId++) + ".jpg";
                // Encoding with ISO-8859-1 gives back the exact bytes, because parseMultipart
                // decoded the body with the same charset.
                uploads.put(name, p.get("file").getBytes(StandardCharsets.ISO_8859_1));
                return name;
            default:
                break;
        }
        Integer userId = tokens.get(p.getOrDefault("token", ""));
        if (userId == null) {
            throw new Refusal(901, "登录已失效，请重新登录");
        }
        // user is never null here: only loginOff removes an account, and it drops that account's
        // tokens at the same time.
        Account user = accounts.get(userId);
        switch (method) {
            case "loginOff":
                // The account itself is deleted, so its mobile cannot log in again until reset.
                // Goods and waybills that name it stay, and their JSON then shows an empty or null
                // name.
                accounts.remove(user.id);
                // Comparing an Integer with an int unboxes it, so this compares values.
                tokens.values().removeIf(id -> id == user.id);
                return null;
            case "getHbInfo":
                // Returns the live invoiceInfo map; it is written out before the lock is released.
                return map("invoice_info", invoiceInfo);
            case "appk":
                return map("client_info", map("version", latestVersion));
            case "getUserInfo":
                return map("username", user.username, "mobile", user.mobile, "role", user.role,
                        "idcard_number", user.idcardNumber, "user_address", user.userAddress,
                        "certification_status", user.certificationStatus);
            case "getFullDriverList":
                // A carrier's drivers are the role-5 accounts whose carrierId is the caller's id;
                // for any other caller the list is empty.
                return page(p, accounts.values(), a -> a.role == 5 && a.carrierId == user.id, a -> map("id", a.id,
                        "username", a.username, "mobile", a.mobile, "certification_status", a.certificationStatus));
            case "getFullVehicleList":
                // A driver sees their carrier's vehicles; everyone else sees their own.
                int owner = user.role == 5 ? user.carrierId : user.id;
                return page(p, vehicles.values(), v -> v.ownerId == owner, StubServer::vehicleJson);
            case "addVehicle":
                return addVehicle(user, p);
            case "getGoodsList":
                return goodsList(p);
            case "getGoodsOnOff":
                return goodsOnOff(user, p);
            case "publishGoods":
                return publishGoods(user, p);
            case "addWaybill":
                return addWaybill(user, p);
            case "getWaybillList":
                // Roles 1 and 3 see the waybills they own, role 5 those they drive, and every
                // other role those they carry. Example: after reset, driver 5 gets waybills 1 and
                // 2 with count 2.
                return page(p, waybills.values(), w -> user.id == (user.role == 1 || user.role == 3 ? w.ownerId
                        : user.role == 5 ? w.driverId : w.carrierId), w -> waybillJson(w, false));
            case "getTiXianList":
                // Lists waybills where the caller is the carrier and the status is 3 or 4, each
                // with withdrawable_amount equal to its final freight. After reset, carrier 2 gets
                // waybill 2 with 2800.
                return page(p, waybills.values(), w -> w.carrierId == user.id && (w.status == 3 || w.status == 4),
                        w -> waybillJson(w, true));
            case "confirmWaybill":
                return confirmWaybill(user, p);
            case "unloadGoods":
                return unloadGoods(user, p);
            case "confirmGoods":
                return confirmGoods(user, p);
            case "getWaybillTrackList":
                // Any caller with a valid token can read any waybill's track. Each stored time is
                // cast back to a long of milliseconds.
                Waybill tracked = waybill(p);
                List<Object> points = new ArrayList<>();
                for (double[] point : tracked.track) {
                    points.add(map("latitude", point[0], "longitude", point[1], "time", (long) point[2]));
                }
                return map("count", points.size(), "list", points);
            case "reportLocation":
                // The point is added to every waybill the caller drives in status 0 or 1, and to
                // none if there is no such waybill. The reply is null either way, and a missing
                // coordinate is stored as 0.
                for (Waybill w : waybills.values()) {
                    if (w.driverId == user.id && (w.status == 0 || w.status == 1)) {
                        w.track.add(new double[]{dbl(p, "latitude"), dbl(p, "longitude"), System.currentTimeMillis()});
                    }
                }
                return null;
            case "pinJiaScore":
                return rate(user, p);
            case "touSu":
                // Fields are stored as sent, including the client's own time text; state stays at
                // its default 0.
                Complaint c = new Complaint();
                c.userId = user.id;
                c.beComplainedId = num(p, "be_complained_id");
                c.type = p.get("type");
                c.title = p.get("title");
                c.content = p.get("content");
                c.time = p.get("time");
                complaints.add(c);
                return null;
            case "getTouSuList":
                // A complainee id that names no account shows as the platform; a missing
                // be_complained_id reads as 0 and is one such id.
                return page(p, complaints, x -> x.userId == user.id, x -> map("be_complained",
                        accounts.containsKey(x.beComplainedId) ? accounts.get(x.beComplainedId).username : "平台",
                        "complaint_state", x.state, "type", x.type, "complaint_content", x.content,
                        "complaint_time", x.time));
            case "pingjiaXiangQ":
                return ratingSummary(user);
            case "pinJiaAll":
                return ratingDetail(p);
            case "getBankList":
                // Here ret_data is a bare array, not the count and list object that page builds.
                List<Object> list = new ArrayList<>();
                for (String bank : banks) {
                    list.add(map("bank_name", bank));
                }
                return list;
            case "authenticateHuoZhuCompanyUser":
            case "authenticateHuoZhuIndividialUser":
            case "authenticateChengYunRenCompanyUser":
            case "authenticateChengYunRenIndividialUser":
                // All four methods share one check; only the names that contain Company also need
                // the company fields.
                return authenticate(user, method, p);
            case "CreateOrder":
                return createOrder(user, p);
            case "ZhiFu":
                return pay(user, p);
            default:
                throw refuse("接口不存在：" + method);
        }
    }

    /**
     * Accounts are scanned in insertion order, and the first mobile that matches decides. A wrong
     * password refuses at once. Each login makes a new random token, and earlier tokens stay
     * valid.
     */
    static Object login(Map<String, String> p) {
        for (Account a : accounts.values()) {
            if (a.mobile.equals(p.get("mobile"))) {
                if (!a.password.equals(p.get("password"))) {
                    throw refuse("密码错误");
                }
                String token = "tk" + Long.toHexString(random.nextLong());
                tokens.put(token, a.id);
                return map("token", token, "id", a.id, "mobile", a.mobile, "username", a.username, "role", a.role,
                        "certification_status", a.certificationStatus, "reward_payonline", a.rewardPayonline,
                        "limit_reward", a.limitReward, "minfee_first", a.minfeeFirst);
            }
        }
        throw refuse("账号不存在");
    }

    static Object addVehicle(Account user, Map<String, String> p) {
        // Only these four text fields must be non-blank. A missing car_length or max_capacity
        // becomes 0, and a non-number there gives status 0.
        for (String key : Arrays.asList("plate_number", "car_type", "engine_number", "frame_number")) {
            if (p.getOrDefault(key, "").isBlank()) {
                throw refuse("车辆信息不完整");
            }
        }
        Vehicle v = new Vehicle();
        v.id = nextId++;
        v.ownerId = user.id;
        v.plateNumber = p.get("plate_number");
        v.carType = p.get("car_type");
        v.carLength = dbl(p, "car_length");
        v.maxCapacity = dbl(p, "max_capacity");
        v.engineNumber = p.get("engine_number");
        v.frameNumber = p.get("frame_number");
        vehicles.put(v.id, v);
        return vehicleJson(v);
    }

    /**
     * A null warningContent is written as JSON null.
     */
    static Map<String, Object> vehicleJson(Vehicle v) {
        return map("id", v.id, "plate_number", v.plateNumber, "car_type", v.carType, "car_length", v.carLength,
                "max_capacity", v.maxCapacity, "engine_number", v.engineNumber, "frame_number", v.frameNumber,
                "certification_status", v.certificationStatus, "warning_content", v.warningContent);
    }

    /** With a mobile, that publisher's goods in any status; without, all goods on sale. */
    static Object goodsList(Map<String, String> p) {
        // matches skips any location filter left empty. Example after reset: no mobile and
        // from_province 山东省 returns only goods 3. With a mobile, status is not filtered, and a
        // mobile that names no account matches nothing.
        String mobile = p.getOrDefault("mobile", "");
        return page(p, goods.values(), g -> (mobile.isEmpty() ? g.status == 0 : accounts.containsKey(g.publisherId)
                        && accounts.get(g.publisherId).mobile.equals(mobile))
                        && matches(p, "from_province", g.fromProvince) && matches(p, "from_city", g.fromCity)
                        && matches(p, "from_district", g.fromDistrict) && matches(p, "to_province", g.toProvince)
                        && matches(p, "to_city", g.toCity) && matches(p, "to_district", g.toDistrict),
                StubServer::goodsJson);
    }

    /**
     * Only an exact string match counts; there is no prefix or partial match.
     */
    static boolean matches(Map<String, String> p, String key, String value) {
        String wanted = p.getOrDefault(key, "");
        return wanted.isEmpty() || wanted.equals(value);
    }

    static Map<String, Object> goodsJson(Goods g) {
        // The publisher may be gone after loginOff; username is then "".
        Account publisher = accounts.get(g.publisherId);
        return map("id", g.id, "goods_name", g.name, "goods_type", g.type, "goods_weight", g.weight,
                "goods_volume", g.volume, "price", g.price, "car_num", g.carNum, "remain_car_num", g.remainCarNum,
                "goods_desc", g.desc, "load_time", g.loadTime, "username", publisher == null ? "" : publisher.username,
                "status", g.status, "from_province", g.fromProvince, "from_city", g.fromCity,
                "from_district", g.fromDistrict, "from_other", g.fromOther, "to_province", g.toProvince,
                "to_city", g.toCity, "to_district", g.toDistrict, "to_other", g.toOther);
    }

    static Goods ownGoods(Account user, int id) {
        Goods g = goods.get(id);
        // An unknown id and another user's goods give the same refusal.
        if (g == null || g.publisherId != user.id) {
            throw refuse("货源不存在");
        }
        return g;
    }

    /** 0 puts the goods on sale, -1 takes them off; 1 asks to modify them and changes nothing. */
    static Object goodsOnOff(Account user, Map<String, String> p) {
        Goods g = ownGoods(user, num(p, "goods_id"));
        int status = num(p, "status");
        if (status == 0 || status == -1) {
            g.status = status;
        } else if (status != 1) {
            // Any other value, such as 2, refuses and changes nothing.
            throw refuse("状态不正确");
        }
        return goodsJson(g);
    }

    static Object publishGoods(Account user, Map<String, String> p) {
        for (String key : Arrays.asList("goods_name", "goods_type", "goods_weight", "price", "car_num", "from_province", "to_province")) {
            if (p.getOrDefault(key, "").isBlank()) {
                throw refuse("货源信息不完整");
            }
        }
        Goods g;
        // A positive goods_id edits that goods, but only if the caller published it; otherwise a
        // new goods is made. Editing keeps the count of vehicles already taken. Example: carNum 3
        // with 1 left means 2 are taken; a new car_num of 5 gives 5 − 2 = 3 left, and a new
        // car_num of 1 gives max(0, 1 − 2) = 0.
        if (num(p, "goods_id") > 0) {
            g = ownGoods(user, num(p, "goods_id"));
            g.remainCarNum = Math.max(0, num(p, "car_num") - (g.carNum - g.remainCarNum));
        } else {
            // A new goods keeps the default status 0, so it is on sale at once.
            g = new Goods();
            g.id = nextId++;
            g.publisherId = user.id;
            g.remainCarNum = num(p, "car_num");
            goods.put(g.id, g);
        }
        g.name = p.get("goods_name");
        g.type = p.get("goods_type");
        g.weight = dbl(p, "goods_weight");
        g.volume = dbl(p, "goods_volume");
        g.price = dbl(p, "price");
        // Overwritten only after remainCarNum was worked out from the old carNum; doing this first
        // would lose the count of vehicles taken.
        g.carNum = num(p, "car_num");
        g.desc = p.getOrDefault("goods_desc", "");
        // load_time must be a whole number; a decimal such as 1.5 throws and gives status 0.
        g.loadTime = Long.parseLong(p.getOrDefault("load_time", "0"));
        g.fromProvince = p.get("from_province");
        g.fromCity = p.getOrDefault("from_city", "");
        g.fromDistrict = p.getOrDefault("from_district", "");
        g.fromOther = p.getOrDefault("from_other", "");
        g.toProvince = p.get("to_province");
        g.toCity = p.getOrDefault("to_city", "");
        g.toDistrict = p.getOrDefault("to_district", "");
        g.toOther = p.getOrDefault("to_other", "");
        return goodsJson(g);
    }

    static Object addWaybill(Account user, Map<String, String> p) {
        Goods g = goods.get(num(p, "goods_id"));
        // The goods must exist, be on sale and have at least one vehicle left.
        if (g == null || g.status != 0 || g.remainCarNum <= 0) {
            throw refuse("该货源已无剩余车辆");
        }
        Vehicle v = vehicles.get(num(p, "vehicle_id"));
        // The vehicle must belong to the caller, or, for a driver, to the driver's carrier.
        if (v == null || v.ownerId != (user.role == 5 ? user.carrierId : user.id)) {
            throw refuse("车辆不存在");
        }
        Account driver = user;
        // Without driver_mobile the caller is the driver. Otherwise the first account with that
        // mobile becomes the driver, and the request is refused if there is none.
        String driverMobile = p.getOrDefault("driver_mobile", "");
        if (!driverMobile.isBlank()) {
            driver = accounts.values().stream().filter(a -> a.mobile.equals(driverMobile)).findFirst()
                    .orElseThrow(() -> refuse("司机不存在"));
        }
        Waybill w = new Waybill();
        w.id = nextId++;
        w.status = -1;
        w.goodsId = g.id;
        w.ownerId = g.publisherId;
        w.carrierId = user.id;
        w.driverId = driver.id;
        w.vehicleId = v.id;
        // A blank quote_price takes the goods' price.
        w.quotePrice = p.getOrDefault("quote_price", "").isBlank() ? g.price : dbl(p, "quote_price");
        w.createTime = System.currentTimeMillis() / 1000;
        w.consignNumber = String.format("TY%010d", w.id);
        waybills.put(w.id, w);
        // Runs only after every check has passed, so a refused request leaves remainCarNum
        // unchanged.
        g.remainCarNum--;
        return waybillJson(w, false);
    }

    static Map<String, Object> waybillJson(Waybill w, boolean withdrawable) {
        Goods g = goods.get(w.goodsId);
        // An account that no longer exists is replaced by an empty Account, so its name and mobile
        // come out as JSON null. The loader and the consignee are both reported as the owner.
        Account owner = accounts.getOrDefault(w.ownerId, new Account());
        Account carrier = accounts.getOrDefault(w.carrierId, new Account());
        Account driver = accounts.getOrDefault(w.driverId, new Account());
        Vehicle v = vehicles.get(w.vehicleId);
        Map<String, Object> m = map("id", w.id, "status", w.status, "create_time", w.createTime,
                "owner_name", owner.username, "owner_mobile", owner.mobile, "owner_idcard_number", owner.idcardNumber,
                "owner_user_address", owner.userAddress, "carrier_id", w.carrierId, "owner_id", w.ownerId,
                "carrier_name", carrier.username, "carrier_mobile", carrier.mobile,
                "carrier_idcard_number", carrier.idcardNumber, "carrier_user_address", carrier.userAddress,
                "driver_id", w.driverId, "goods_id", w.goodsId, "driver_name", driver.username,
                "driver_mobile", driver.mobile, "loader", owner.username, "loader_mobile", owner.mobile,
                "consignee", owner.username, "consignee_mobile", owner.mobile,
                "car_plate_number", v == null ? "" : v.plateNumber, "quote_way", 1, "quote_price", w.quotePrice,
                "expected_freight", w.quotePrice, "final_freight", w.finalFreight, "sim_freight", w.quotePrice,
                "flow_id", "");
        if (withdrawable) {
            m.put("withdrawable_amount", w.finalFreight);
        }
        // Needs the goods to still exist. is_end becomes 1 once status reaches 3.
        m.putAll(map("from_province", g.fromProvince, "from_city", g.fromCity, "from_district", g.fromDistrict,
                "from_other", g.fromOther, "to_province", g.toProvince, "to_city", g.toCity, "to_district", g.toDistrict,
                "to_other", g.toOther, "goods_name", g.name, "goods_weight", g.weight, "goods_volume", g.volume,
                "g_load_time", g.loadTime, "load_time", g.loadTime, "unload_time", 0, "pay_time", 0,
                "goods_desc", g.desc, "is_end", w.status >= 3 ? 1 : 0, "company", 0, "consign_number", w.consignNumber));
        return m;
    }

    /** The waybill named by waybill_id, if the user is its owner, carrier or driver. */
    static Waybill waybill(Map<String, String> p) {
        // Looks the waybill up by waybill_id alone. A missing id reads as 0, which names no
        // waybill, and is refused.
        Waybill w = waybills.get(num(p, "waybill_id"));
        if (w == null) {
            throw refuse("运单不存在");
        }
        return w;
    }

    static Waybill carried(Account user, Map<String, String> p) {
        Waybill w = waybill(p);
        // Only the carrier or the driver passes; the owner alone is refused.
        if (w.carrierId != user.id && w.driverId != user.id) {
            throw refuse("不是您承运的运单");
        }
        return w;
    }

    static Object confirmWaybill(Account user, Map<String, String> p) {
        Waybill w = carried(user, p);
        // The client sends the status it last saw. A mismatch, or any status other than -1 or 0,
        // is refused, so a repeated tap cannot advance the waybill twice. Example: sending -1
        // while the waybill is at -1 moves it to 0; sending -1 again is then refused.
        if (w.status != num(p, "status") || (w.status != -1 && w.status != 0)) {
            throw refuse("运单状态已改变，请刷新");
        }
        w.status++;
        return waybillJson(w, false);
    }

    static Object unloadGoods(Account user, Map<String, String> p) {
        Waybill w = carried(user, p);
        if (w.status != 1) {
            throw refuse("运单不在配送中");
        }
        // unload_bill must be a name that uploadFile returned.
        if (!uploads.containsKey(p.getOrDefault("unload_bill", ""))) {
            throw refuse("请上传签收单");
        }
        w.unloadBill = p.get("unload_bill");
        // A positive final_freight replaces the quote; 0 or a missing value keeps quotePrice.
        w.finalFreight = dbl(p, "final_freight") > 0 ? dbl(p, "final_freight") : w.quotePrice;
        w.status = 2;
        // Six digits with leading zeros, e.g. 42 gives 000042. The code is not in the reply; it is
        // only printed as the owner's SMS.
        w.receiptCode = String.format("%06d", random.nextInt(1000000));
        Account consignee = accounts.getOrDefault(w.ownerId, new Account());
        System.out.println("SMS to " + consignee.mobile + ": 运单" + w.consignNumber + "已卸货，收货验证码" + w.receiptCode);
        return waybillJson(w, false);
    }

    static Object confirmGoods(Account user, Map<String, String> p) {
        Waybill w = carried(user, p);
        // Only a waybill at status 2 with the exact code passes. A wrong status, a wrong code and
        // a missing code all give the same refusal.
        if (w.status != 2 || !w.receiptCode.equals(p.get("code"))) {
            throw refuse("收货验证码错误");
        }
        w.status = 3;
        return waybillJson(w, false);
    }

    /** The owner rates the carrier; the carrier or driver rates the owner. */
    static Object rate(Account user, Map<String, String> p) {
        Waybill w = waybill(p);
        // The owner, the carrier or the driver may rate.
        if (w.ownerId != user.id && w.carrierId != user.id && w.driverId != user.id) {
            throw refuse("不是您的运单");
        }
        Rating r = new Rating();
        r.id = nextId++;
        r.waybillId = w.id;
        r.raterId = user.id;
        // A rating by the owner goes to the carrier; a rating by anyone else goes to the owner.
        r.ratedId = w.ownerId == user.id ? w.carrierId : w.ownerId;
        r.score = dbl(p, "score");
        r.content = p.getOrDefault("content", "");
        r.time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        ratings.add(r);
        return null;
    }

    static Object ratingSummary(Account user) {
        List<Object> list = new ArrayList<>();
        double sum = 0;
        for (Rating r : ratings) {
            if (r.ratedId == user.id) {
                list.add(map("id", r.id, "username", accounts.getOrDefault(r.raterId, new Account()).username,
                        "waybill_id", r.waybillId, "evaluate_time", r.time, "evaluate_content", r.content,
                        "score", r.score, "speed_score", r.score, "complete_score", r.score, "manner_score", r.score,
                        "satisfaction_score", r.score));
                sum += r.score;
            }
        }
        // 评价汇总：平均分与ret_data数组并列
        TopLevel summary = new TopLevel();
        // Rounds the average to one decimal. Example: scores 4, 4 and 5 average 4.333; 43.33
        // rounds to 43, giving 4.3. The two branches are promoted to double, so no ratings gives
        // 0.0.
        summary.put("avg_score", list.isEmpty() ? 0 : Math.round(sum / list.size() * 10) / 10.0);
        summary.put("ret_data", list);
        return summary;
    }

    /**
     * Finds a rating by id among all ratings, whatever the caller.
     */
    static Object ratingDetail(Map<String, String> p) {
        for (Rating r : ratings) {
            if (r.id == num(p, "id")) {
                Account rated = accounts.getOrDefault(r.ratedId, new Account());
                // Each score is truncated to an int, so 4.7 becomes 4. The rated user's mobile is
                // sent as a JSON number, or 0 when that account is gone.
                int score = (int) r.score;
                return map("average_score", score, "evaluate_content", r.content, "evaluate_user_bei_name", rated.username,
                        "evaluate_user_bei_phone", rated.mobile == null ? 0 : Long.parseLong(rated.mobile),
                        "complete_score", score, "manner_score", score, "satisfaction_score", score, "speed_score", score);
            }
        }
        throw refuse("评价不存在");
    }

    static Object authenticate(Account user, String method, Map<String, String> p) {
        List<String> required = new ArrayList<>(Arrays.asList("username", "idcard_number", "idcard_positive",
                "idcard_negative", "bank_name", "bank_account", "bank_person"));
        if (method.contains("Company")) {
            required.addAll(Arrays.asList("company_name", "company_phone", "company_address", "business_license", "credit_code"));
            // is_not_legal=1 also requires a commission picture.
            if ("1".equals(p.get("is_not_legal"))) {
                required.add("commission");
            }
        }
        for (String key : required) {
            if (p.getOrDefault(key, "").isBlank()) {
                throw refuse("认证信息不完整：" + key);
            }
            // && binds tighter than ||. So the two ID-card pictures, business_license and
            // commission must each name a stored upload, while idcard_number stays plain text.
            if ((key.startsWith("idcard_") && !key.equals("idcard_number") || key.equals("business_license")
                    || key.equals("commission")) && !uploads.containsKey(p.get(key))) {
                throw refuse("图片未上传：" + key);
            }
        }
        // The whole form is kept except the token. Any accepted submission sets the status to 0,
        // even on an account that was at 1.
        user.certification.putAll(p);
        user.certification.remove("token");
        user.username = p.get("username");
        user.idcardNumber = p.get("idcard_number");
        user.userAddress = p.getOrDefault("user_address", "");
        user.certificationStatus = 0;
        return null;
    }

    static Object createOrder(Account user, Map<String, String> p) {
        if (!gasStations.containsKey(num(p, "gas_id"))) {
            throw refuse("加油站不存在");
        }
        // money goes through num, so 0.5 becomes 0 and is refused.
        if (num(p, "money") <= 0) {
            throw refuse("支付金额不正确");
        }
        Order o = new Order();
        o.id = nextId++;
        o.userId = user.id;
        o.money = num(p, "money");
        orders.put(o.id, o);
        return map("order_id", o.id, "pay_money", o.money - o.couponUse, "coupon_use", o.couponUse);
    }

    static Object pay(Account user, Map<String, String> p) {
        Order o = orders.get(num(p, "order_id"));
        // The checks run in this order: the order exists and is the caller's, it is unpaid, the
        // pay password is right, the balance is enough. The first that fails decides the message.
        // Example: the seeded balance 50000 and an order of 300 leave 49700.
        if (o == null || o.userId != user.id) {
            throw refuse("订单不存在");
        }
        if (o.paid) {
            throw refuse("订单已支付");
        }
        if (!user.payPassword.equals(p.get("password"))) {
            throw refuse("支付密码错误");
        }
        if (user.balance < o.money - o.couponUse) {
            throw refuse("钱包余额不足");
        }
        user.balance -= o.money - o.couponUse;
        o.paid = true;
        return map("order_id", o.id, "balance", user.balance);
    }

    /** {"count": all that match, "list": the page_index-th page of page_size}. */
    static <T> Map<String, Object> page(Map<String, String> p, Iterable<T> items, Predicate<T> filter,
                                        java.util.function.Function<T, Object> toJson) {
        List<Object> all = new ArrayList<>();
        for (T item : items) {
            if (filter.test(item)) {
                all.add(toJson.apply(item));
            }
        }
        // Without page_size the whole list is one page; max(1, …) keeps the size above 0 when
        // nothing matches. page_index starts at 0. Example: 5 matches, size 2, index 2 gives from
        // 4 and one item. Index 3 clips from to 5 and gives an empty list.
        int size = p.containsKey("page_size") ? num(p, "page_size") : Math.max(1, all.size());
        int from = Math.min(all.size(), (p.containsKey("page_index") ? num(p, "page_index") : 0) * size);
        return map("count", all.size(), "list", all.subList(from, Math.min(all.size(), from + size)));
    }

    static int num(Map<String, String> p, String key) {
        // Cuts the double toward zero: "2.9" gives 2 and "-1" gives -1.
        return (int) dbl(p, key);
    }

    static double dbl(Map<String, String> p, String key) {
        String value = p.getOrDefault(key, "");
        // A missing or blank field is 0; a non-number throws NumberFormatException, which handle
        // turns into status 0.
        return value.isBlank() ? 0 : Double.parseDouble(value);
    }

    // ---- request parsing

    static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        // The query string is read first and the body after it, so a body field replaces a query
        // field with the same name.
        parseForm(exchange.getRequestURI().getRawQuery(), p);
        byte[] body = exchange.getRequestBody().readAllBytes();
        // Without the header this reads "null", so the body is parsed as a form.
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            // The boundary is the text after boundary= with the quotes removed.
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), p);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    static void parseForm(String form, Map<String, String> p) {
        if (form == null || form.isEmpty()) {
            return;
        }
        // Pairs with no = or an empty name are dropped, and a later duplicate key replaces an
        // earlier one. URLDecoder turns + into a space.
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Each part's value is kept as ISO-8859-1 text, so a file's bytes come back unchanged. */
    static void parseMultipart(byte[] body, String boundary, Map<String, String> p) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        // The part before the first boundary and the closing -- part have no blank line or no
        // name, so the check below skips them.
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            // A name= found only after the headers is part of the content, not the part's name.
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            // Removes the CRLF that comes before the next boundary.
            String value = part.substring(headerEnd + 4, part.length() - 2);
            boolean file = part.substring(0, headerEnd).contains("filename=");
            // Text fields are decoded again as UTF-8. File parts stay ISO-8859-1 so that
            // uploadFile gets its exact bytes back.
            p.put(name, file ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    // ---- JSON

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        // The arguments are key, value pairs. Keys must be Strings, and an odd count throws an
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    static String json(Object value) {
        if (value == null) {
            return "null";
        }
        // Numbers print with Java's toString, e.g. 3000.0 or 1.0E7, both valid JSON.
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        if (value instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                // A comma goes before every entry except the first. Keys pass through json as
                // strings, so they are quoted and escaped.
                sb.append(sb.length() > 1 ? "," : "").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object o : (List<?>) value) {
                sb.append(sb.length() > 1 ? "," : "").append(json(o));
            }
            return sb.append(']').toString();
        }
        // Anything that is not null, a number, a boolean, a map or a list, Strings included, is
        // written as the quoted text of its toString.
        StringBuilder sb = new StringBuilder("\"");
        for (char c : value.toString().toCharArray()) {
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                default:
                    sb.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return sb.append('"').toString();
    }
}
