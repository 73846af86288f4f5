/*
 * Answers the SDK's HTTPS calls from in-memory maps of users, tokens, bills, reserved ids, packets
 * and transfers, routing on the request path alone. handle merges the query and a form or JSON
 * body into one Req, runs route under a lock on the server and wraps the result in a code, message
 * and data envelope; /xy/bank/ paths instead answer bare arrays, or a 400 body on failure. A token
 * call creates its user. Request endpoints issue a BillRef that verify completes with the fixed
 * SMS code. send and transfer take a reserved id, then pay checks device, password or bill,
 * allowances and balance before debiting cents.
 */
package com.ralnebex.stub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the payment and sign-in backend that the red packet SDK calls at
 * https://rp.service.example, https://api.sdk-host.example and https://rpv2.redpacket.example.
 * That backend can't be had, so this small HTTPS server plays it for the tests, on port 443 of the
 * address that the hosts file (-Djdk.net.hosts.file, stubs/hosts) gives the three host names.
 * Every path is served on every
 * host name and routed on the path alone.
 *
 * It keeps users, tokens, bills, packets and transfers in memory only, and computes every answer
 * from what the client sent and what it holds; settings and the bank tables are static. The SMS
 * code of the stand-in is always "123456". Amounts are kept in cents and answered as yuan strings
 * with two decimals.
 *
 * Run: java -cp target/test-classes com.ralnebex.stub.StandInServer target/stub/server.p12
 * (a PKCS12 key store with password "changeit" holding the certificate for the three names).
 */
public class StandInServer implements HttpHandler {

    static final String SMS_CODE = "123456";
    static final int PWD_TRIES = 5;
    // the salt the SDK's SHA256Util appends to a pay password before hashing
    static final String PWD_SALT = "YOUR_SHA256_SALT";

    // limits in cents; the settings answer the same values and the server enforces them
    static final long MIN_MONEY = 1;
    static final long SINGLE_HB_QUOTA = 20000;
    static final int MAX_COUNT_FOR_GROUP = 100;
    static final long WITHDRAW_MIN = 100, WITHDRAW_MAX = 500000;
    static final long TRANS_MIN = 1, TRANS_MAX = 200000;
    static final long RECHARGE_MAX = 500000;
    // allowances answered by the wallet: no-password change, one payment, Alipay and WeChat Pay
    static final long NO_PWD_QUOTA = 20000;
    static final long SINGLE_QUOTA = SINGLE_HB_QUOTA * MAX_COUNT_FOR_GROUP;
    static final long THIRD_PARTY_QUOTA = 200000;
    // what a user neither verified nor under review may pay from the change in all
    static final long UNVERIFIED_QUOTA = 100000;

    // BIN table: prefix, bank name, card number length, colour, bank number
    static final String[][] BINS = {
            {"622202", "工商银行", "19", "#d64d4d", "102"},
            {"621700", "建设银行", "19", "#3e6fb0", "105"},
            {"622848", "农业银行", "19", "#2f9e7f", "103"},
            {"621661", "中国银行", "19", "#c0392b", "104"},
            {"622588", "招商银行", "16", "#d64d4d", "308"},
            {"622260", "交通银行", "19", "#3e6fb0", "301"},
    };
    // card limits per payment and per day, the same for every bank
    static final long CARD_QUOTA_ITEM = 500000, CARD_QUOTA_DAY = 2000000;

    // the pages RPWebViewActivity opens: path, title, a line
    static final String[][] PAGES = {
            {"/page/faq", "常见问题", "红包和零钱的常见问题与解答。"},
            {"/page/change-details", "零钱明细", "零钱的收入和支出记录。"},
            {"/page/agreement", "用户协议", "使用红包和零钱服务即表示同意本协议。"},
            {"/page/insurance", "账户资金安全险", "零钱账户的资金由保险公司承保。"},
    };

    static final String[][] PROVINCES = {{"11", "北京"}, {"31", "上海"}, {"44", "广东"}, {"33", "浙江"}};
    // city number, city name, province number
    static final String[][] CITIES = {
            {"1100", "北京", "11"}, {"3100", "上海", "31"},
            {"4401", "广州", "44"}, {"4403", "深圳", "44"},
            {"3301", "杭州", "33"}, {"3302", "宁波", "33"},
    };

    static class User {
        String id;
        long balance;
        String payPwd;
        int pwdTries = PWD_TRIES;
        String realName = "", idCard = "", phone = "";
        int certStatus;
        List<Card> cards = new ArrayList<>();
        Set<String> devices = new HashSet<>();
        // what the user has paid on paidDay, in cents: no-password change payments, packets, transfers
        String paidDay = "";
        long paidNoPwd, paidPackets, paidTransfers;
        // what the user has paid from the change by packets and transfers in all, in cents
        long paidChange;
    }

    static class Card {
        String id, no, bankName, bankNo, phone, color;
        String province = "", city = "", branchName = "", branchCode = "";
    }

    static class Bill {
        String ref, userId, kind; // bind, recharge, order or device
        long amount;
        String cardId = "", cardNo = "", idCard = "", realName = "", phone = "";
        boolean done, used;
    }

    static class Packet {
        String id, sender, nickname, avatar, type, recipient, groupId, greeting;
        long total, time;
        int count;
        List<Receipt> receipts = new ArrayList<>();
    }

    static class Receipt {
        String userId, nickname, avatar;
        long amount, time;
    }

    static class Transfer {
        String id, from, to;
        long amount, time;
    }

    /** A refusal: answered with its code and user text. */
    static class Refuse extends Exception {
        final String code;

        Refuse(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: query and form or JSON fields in one map, the two headers that count, and the raw body. */
    static class Req {
        Map<String, String> p = new HashMap<>();
        String token, deviceId, body;

        String get(String key) {
            String v = p.get(key);
            return v == null ? "" : v;
        }

        String need(String key) throws Refuse {
            String v = get(key);
            if (v.isEmpty()) {
                throw new Refuse("1002", "参数错误：缺少" + key);
            }
            return v;
        }
    }

    final SecureRandom random = new SecureRandom();
    final Map<String, User> users = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Bill> bills = new HashMap<>();
    // ids handed out by generate-id ("packet") and transfer-ticket ("transfer"): id -> kind:userId
    final Map<String, String> reserved = new HashMap<>();
    final Map<String, Packet> packets = new LinkedHashMap<>();
    final Map<String, Transfer> transfers = new LinkedHashMap<>();

    public static void main(String[] args) throws Exception {
        String keyStore = args.length > 0 ? args[0] : "target/stub/server.p12";
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByName("rp.service.example"), 443);
        HttpsServer server = HttpsServer.create(address, 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new StandInServer());
        server.start();
        System.out.println("stand-in backend listening on https:/" + address);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        for (String[] page : PAGES) {
            if (page[0].equals(path)) {
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page[1]
                        + "</title></head><body><h1>" + page[1] + "</h1><p>" + page[2] + "</p></body></html>";
                reply(ex, 200, "text/html; charset=utf-8", html, path, "page");
                return;
            }
        }
        boolean array = path.startsWith("/xy/bank/");
        int status = 200;
        Object out;
        String code = "0000";
        try {
            Req r = read(ex, path);
            Object data;
            synchronized (this) {
                data = route(path, r);
            }
            out = array ? data : envelope("0000", "ok", data);
        } catch (Refuse e) {
            code = e.code;
            out = array ? obj("code", e.code, "message", e.getMessage()) : envelope(e.code, e.getMessage(), null);
            // array endpoints can only carry a refusal in an error body
            status = array ? 400 : 200;
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = "9999";
            out = array ? obj("code", code, "message", e.toString()) : envelope(code, e.toString(), null);
            status = array ? 400 : 200;
        }
        reply(ex, status, "application/json; charset=utf-8", json(out), path, code);
    }

    static void reply(HttpExchange ex, int status, String contentType, String text, String path, String code)
            throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", contentType);
        if ("GET".equals(ex.getRequestMethod())) {
            h.set("Cache-Control", "no-store");
        }
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path
                + " -> " + status + " " + code);
    }

    Req read(HttpExchange ex, String path) throws IOException {
        Req r = new Req();
        r.token = ex.getRequestHeaders().getFirst("x-auth-token");
        String device = ex.getRequestHeaders().getFirst("device-id");
        r.deviceId = device == null ? "" : device;
        parseForm(ex.getRequestURI().getRawQuery(), r.p);
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        r.body = body;
        if (body.isEmpty() || path.equals("/log")) {
            return r;
        }
        if (body.startsWith("{")) {
            try {
                Object o = new JsonReader(body).value();
                if (o instanceof Map) {
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                        r.p.put(String.valueOf(e.getKey()), e.getValue() == null ? "" : String.valueOf(e.getValue()));
                    }
                    return r;
                }
            } catch (RuntimeException e) {
                // not JSON: a map's text such as {a=b, c=d}, read like a form below
            }
            body = body.substring(1, body.endsWith("}") ? body.length() - 1 : body.length()).replace(", ", "&");
        }
        parseForm(body, r.p);
        return r;
    }

    Object route(String path, Req r) throws Refuse {
        if (path.equals("/token/sign")) {
            return token(r.get("user_id"));
        } else if (path.equals("/token/easemob")) {
            return token(r.get("userId").isEmpty() ? r.get("imUserId") : r.get("userId"));
        } else if (path.equals("/token/ronglian")) {
            return token(r.get("imUserId"));
        } else if (path.equals("/log")) {
            return log(r.body);
        } else if (path.equals("/xy/bank/prov")) {
            return bankProvinces();
        } else if (path.startsWith("/xy/bank/prov/") && path.endsWith("/city")) {
            return bankCities(decode(path.substring("/xy/bank/prov/".length(), path.length() - "/city".length())));
        } else if (path.equals("/xy/bank/subbank")) {
            return bankBranches(r);
        } else if (!path.startsWith("/api/hongbao/")) {
            throw new Refuse("1002", "未知的接口 " + path);
        }
        String p = path.substring("/api/hongbao".length());
        // answers that need no user
        if (p.equals("/settings")) {
            return settings();
        } else if (p.equals("/payment/card-bin")) {
            return cardBin(r.get("Prefix"));
        }
        String userId = r.token == null ? null : tokens.get(r.token);
        if (userId == null) {
            throw new Refuse("1001", "登录信息已失效，请重新登录");
        }
        User u = users.get(userId);
        switch (p) {
            case "/wallet": return wallet(u);
            case "/payment/money": return money(u);
            case "/payment/card": return cardInfo(u);
            case "/payment/cards": return cards(u);
            case "/payment/remove-card": return removeCard(u, r);
            case "/realname/info": return obj("Realname", u.realName, "IDCard", u.idCard);
            case "/id-photo": return idPhoto(u, r);
            case "/payment/bindcard-request": return bindCardRequest(u, r);
            case "/payment/bindcard-verify": return bindCardVerify(u, r);
            case "/payment/reset-paypwd": return resetPayPwd(u, r);
            case "/payment/update-card-info": return updateCardInfo(u, r);
            case "/payment/recharge-request": return rechargeRequest(u, r);
            case "/payment/recharge-verify": return rechargeVerify(u, r);
            case "/payment/alipay/order": return alipayOrder(u, r);
            case "/payment/wechat/order": return wechatOrder(u, r);
            case "/payment/withdraw": return withdraw(u, r);
            case "/payment/change-device-request": return changeDeviceRequest(u, r);
            case "/payment/change-device-verify": return changeDeviceVerify(u, r);
            case "/generate-id": return reserve(u, "packet");
            case "/transfer-ticket": return reserve(u, "transfer");
            case "/send": return send(u, r);
            case "/transfer": return transfer(u, r);
            case "/receive": return receive(u, r);
            case "/detail": return detail(u, r.need("ID"));
            case "/ad-detail": return adDetail(u, r.need("ID"));
            case "/received": return records(u, r, true);
            case "/sent": return records(u, r, false);
            default: throw new Refuse("1002", "未知的接口 " + path);
        }
    }

    // ---- tokens and settings

    Object token(String userId) throws Refuse {
        if (userId.isEmpty()) {
            throw new Refuse("1002", "参数错误：缺少用户ID");
        }
        user(userId);
        String token = newId(32);
        tokens.put(token, userId);
        // absolute Unix seconds, two hours ahead
        return obj("token", token, "expiresIn", System.currentTimeMillis() / 1000 + 7200);
    }

    /**
     * An uploaded error log, a JSON array of entries (FileUtil), or one statistics entry posted
     * alone; writes how many entries came.
     */
    Object log(String body) throws Refuse {
        Object o;
        try {
            o = body.isEmpty() ? null : new JsonReader(body).value();
        } catch (RuntimeException e) {
            o = null;
        }
        List<?> entries = o instanceof List ? (List<?>) o : o instanceof Map ? list(o) : null;
        if (entries == null) {
            throw new Refuse("1002", "参数错误：日志无效");
        }
        for (Object entry : entries) {
            if (!(entry instanceof Map)) {
                throw new Refuse("1002", "参数错误：日志无效");
            }
        }
        System.out.println("log: " + entries.size() + " entries");
        return obj();
    }

    /** The user of this id, created with a zero balance when unknown. */
    User user(String userId) {
        User u = users.get(userId);
        if (u == null) {
            u = new User();
            u.id = userId;
            users.put(userId, u);
        }
        return u;
    }

    Object settings() {
        List<Object> constGreetings = new ArrayList<>();
        constGreetings.add(obj("Amount", 6.66, "Greeting", "六六大顺"));
        constGreetings.add(obj("Amount", 8.88, "Greeting", "恭喜发财"));
        return obj("Greetings", list("恭喜发财，大吉大利！", "新年快乐，万事如意！", "一点心意，请笑纳"),
                "ConstGreetings", constGreetings,
                "HbImageOpen", obj("1x", ""), "HbImageView", obj("1x", ""),
                "SingleHbQuota", yuan(SINGLE_HB_QUOTA), "MinMoney", yuan(MIN_MONEY),
                "OwnerName", "示例支付", "IsSetPasswordSha256", 1,
                "WithdrawMinMoney", yuan(WITHDRAW_MIN), "WithdrawMaxMoney", yuan(WITHDRAW_MAX),
                "TransMinMoney", yuan(TRANS_MIN), "TransMaxMoney", yuan(TRANS_MAX),
                "JdSingleRechargeMax", yuan(RECHARGE_MAX), "InsuranceDes", "账户资金安全险",
                "MaxCountForGroup", MAX_COUNT_FOR_GROUP);
    }

    // ---- wallet and cards

    Object wallet(User u) {
        today(u);
        List<Object> cards = new ArrayList<>();
        for (Card c : u.cards) {
            cards.add(obj("CardId", c.id, "BankName", c.bankName, "Suffix", suffix(c.no), "Telephone", mask(c.phone),
                    "QuotaSingleItem", yuan(CARD_QUOTA_ITEM), "QuotaSingleDay", yuan(CARD_QUOTA_DAY)));
        }
        return obj("Balance", yuan(u.balance), "IsPwd", u.payPwd != null ? 1 : 0, "IsBindCard", u.cards.isEmpty() ? 0 : 1,
                "NoPwdQuota", yuan(NO_PWD_QUOTA), "NoPwdRemain", yuan(NO_PWD_QUOTA - u.paidNoPwd),
                "SingleQuota", yuan(SINGLE_QUOTA), "SingleRemain", yuan(Math.max(0, SINGLE_QUOTA - u.paidPackets)),
                "TransQuota", yuan(TRANS_MAX), "TransRemain", yuan(Math.max(0, TRANS_MAX - u.paidTransfers)),
                "AliPayQuota", yuan(THIRD_PARTY_QUOTA), "AliPayRemain", yuan(THIRD_PARTY_QUOTA),
                "WxPayQuota", yuan(THIRD_PARTY_QUOTA), "WxPayRemain", yuan(THIRD_PARTY_QUOTA),
                "PayModes", list("JdPay", "AliPay", "WxPay"), "Cards", cards);
    }

    /** Starts the user's paid totals over on a new day. */
    static void today(User u) {
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (!day.equals(u.paidDay)) {
            u.paidDay = day;
            u.paidNoPwd = u.paidPackets = u.paidTransfers = 0;
        }
    }

    Object money(User u) {
        String[] certTexts = {"未实名认证", "已实名认证", "实名认证未通过", "实名认证审核中"};
        return obj("Balance", yuan(u.balance), "IsPwd", u.payPwd != null ? 1 : 0, "IsBindCard", u.cards.isEmpty() ? 0 : 1,
                "CertificationStatus", u.certStatus, "CertificationMessage", certTexts[u.certStatus]);
    }

    Object cardInfo(User u) {
        Card c = u.cards.isEmpty() ? new Card() : u.cards.get(0);
        boolean complete = !c.province.isEmpty() && !c.city.isEmpty() && !c.branchName.isEmpty();
        return obj("IsPwd", u.payPwd != null ? 1 : 0, "IsBindCard", u.cards.isEmpty() ? 0 : 1,
                "CardId", str(c.id), "BankName", str(c.bankName), "BankNo", str(c.bankNo), "Suffix", suffix(c.no),
                "Province", c.province, "City", c.city, "BankBranchName", c.branchName, "BankBranchCode", c.branchCode,
                "IsComplete", complete ? 1 : 0);
    }

    Object cards(User u) {
        List<Object> cards = new ArrayList<>();
        for (Card c : u.cards) {
            cards.add(obj("CardId", c.id, "Suffix", suffix(c.no), "BankName", c.bankName,
                    "QuotaSingleDay", yuan(CARD_QUOTA_DAY), "QuotaSingleItem", yuan(CARD_QUOTA_ITEM), "Color", c.color));
        }
        return obj("Cards", cards);
    }

    Object removeCard(User u, Req r) throws Refuse {
        u.cards.remove(myCard(u, r.need("CardId")));
        return obj();
    }

    Card myCard(User u, String cardId) throws Refuse {
        for (Card c : u.cards) {
            if (c.id.equals(cardId)) {
                return c;
            }
        }
        throw new Refuse("2002", "该银行卡不属于当前用户");
    }

    /** The BIN table row of a card number, longest prefix first. */
    String[] bin(String cardNo) throws Refuse {
        String[] best = null;
        for (String[] b : BINS) {
            if (cardNo.startsWith(b[0]) && (best == null || b[0].length() > best[0].length())) {
                best = b;
            }
        }
        if (best == null) {
            throw new Refuse("2001", "暂不支持该银行卡");
        }
        return best;
    }

    Object cardBin(String prefix) throws Refuse {
        String[] b = bin(prefix);
        return obj("BankName", b[1], "CardNoLen", Integer.parseInt(b[2]));
    }

    Object idPhoto(User u, Req r) throws Refuse {
        picture(r.need("pic_1"));
        picture(r.need("pic_2"));
        if (u.certStatus != 1) {
            u.certStatus = 3;
        }
        return obj();
    }

    /** Refuses an ID photo that is not Base64 of a gzipped JPEG or PNG file. */
    static void picture(String value) throws Refuse {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(value)))) {
            int a = in.read(), b = in.read();
            if (a == 0xff && b == 0xd8 || a == 0x89 && b == 'P') {
                return;
            }
        } catch (IOException | IllegalArgumentException e) {
            // not Base64, or not gzip
        }
        throw new Refuse("1002", "参数错误：证件照片无效");
    }

    /** Refuses a card number that another user has already bound. */
    void checkUnbound(User u, String cardNo) throws Refuse {
        for (User other : users.values()) {
            for (Card c : other.cards) {
                if (other != u && c.no.equals(cardNo)) {
                    throw new Refuse("2002", "该银行卡已被绑定");
                }
            }
        }
    }

    /** A new bill of the caller holding the new-card fields of this request. */
    Bill newCardBill(User u, Req r, String kind) throws Refuse {
        Bill b = newBill(u, kind);
        b.cardNo = r.need("CardNo");
        bin(b.cardNo);
        checkUnbound(u, b.cardNo);
        b.idCard = r.need("IDCard");
        b.realName = r.need("Realname");
        b.phone = r.need("Telephone");
        return b;
    }

    Bill newBill(User u, String kind) {
        Bill b = new Bill();
        b.ref = newId(20);
        b.userId = u.id;
        b.kind = kind;
        bills.put(b.ref, b);
        return b;
    }

    /** The caller's pending bill of this kind named by BillRef, checked with the SMS code. */
    Bill pendingBill(User u, Req r, String kind) throws Refuse {
        Bill b = bills.get(r.get("BillRef"));
        if (b == null || !b.userId.equals(u.id) || !b.kind.equals(kind) || b.done) {
            throw new Refuse("1003", "订单号无效");
        }
        if (!SMS_CODE.equals(r.get("Captcha"))) {
            throw new Refuse("1003", "验证码错误");
        }
        return b;
    }

    /**
     * Binds the card of a bill to its user (a card the user has bound already stays the one copy)
     * and fills the user's empty name, id and phone.
     */
    void bindCard(User u, Bill b) throws Refuse {
        checkUnbound(u, b.cardNo);
        String[] bin = bin(b.cardNo);
        boolean bound = false;
        for (Card c : u.cards) {
            bound |= c.no.equals(b.cardNo);
        }
        if (!bound) {
            Card c = new Card();
            c.id = newId(12);
            c.no = b.cardNo;
            c.bankName = bin[1];
            c.bankNo = bin[4];
            c.color = bin[3];
            c.phone = b.phone;
            u.cards.add(c);
        }
        if (u.realName.isEmpty()) {
            u.realName = b.realName;
        }
        if (u.idCard.isEmpty()) {
            u.idCard = b.idCard;
        }
        if (u.phone.isEmpty()) {
            u.phone = b.phone;
        }
    }

    Object bindCardRequest(User u, Req r) throws Refuse {
        return obj("BillRef", newCardBill(u, r, "bind").ref);
    }

    Object bindCardVerify(User u, Req r) throws Refuse {
        Bill b = pendingBill(u, r, "bind");
        bindCard(u, b);
        // the bind flow is how the client verifies identity (1025's tip opens it); a card paid
        // with in a recharge is only bound, and the user may still verify by ID photos
        u.certStatus = 1;
        b.done = true;
        return obj("BillRef", b.ref);
    }

    Object resetPayPwd(User u, Req r) throws Refuse {
        String captcha = r.get("Captcha");
        Bill b = bills.get(captcha);
        boolean bound = b != null && b.userId.equals(u.id) && b.kind.equals("bind") && b.done;
        if (!SMS_CODE.equals(captcha) && !bound) {
            throw new Refuse("1003", "验证码错误");
        }
        u.payPwd = normalise(r.need("PayPwd"));
        u.pwdTries = PWD_TRIES;
        return obj();
    }

    Object updateCardInfo(User u, Req r) throws Refuse {
        Card c = myCard(u, r.need("CardId"));
        c.province = r.get("Province");
        c.city = r.get("City");
        c.branchName = r.get("BankBranchName");
        c.branchCode = r.get("BankBranchCode");
        return obj();
    }

    // ---- bank tables (bare arrays)

    Object bankProvinces() {
        List<Object> out = new ArrayList<>();
        for (String[] p : PROVINCES) {
            out.add(obj("pname", p[1], "pno", p[0]));
        }
        return out;
    }

    Object bankCities(String province) throws Refuse {
        String key = strip(province);
        List<Object> out = new ArrayList<>();
        for (String[] p : PROVINCES) {
            if (p[0].equals(key) || p[1].equals(key)) {
                for (String[] c : CITIES) {
                    if (c[2].equals(p[0])) {
                        out.add(obj("cname", c[1], "cno", c[0]));
                    }
                }
                return out;
            }
        }
        throw new Refuse("1002", "未知的省份");
    }

    /** The branch of a bank (bankno, bankname) in a city (cno, its number or name); one per bank and city. */
    Object bankBranches(Req r) {
        String city = strip(r.get("cno"));
        List<Object> out = new ArrayList<>();
        for (String[] c : CITIES) {
            for (String[] b : BINS) {
                if ((c[0].equals(city) || c[1].equals(city)) && b[4].equals(r.get("bankno"))
                        && b[1].equals(r.get("bankname"))) {
                    out.add(obj("sbname", b[1] + c[1] + "分行营业部", "sbno", b[4] + c[0] + "0001"));
                }
            }
        }
        return out;
    }

    /** A province or city name without the 省 or 市 the client appends. */
    static String strip(String name) {
        return name.endsWith("省") || name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
    }

    // ---- payments

    Object rechargeRequest(User u, Req r) throws Refuse {
        long amount = cents(r.need("Amount"));
        if (amount < MIN_MONEY || amount > RECHARGE_MAX) {
            throw new Refuse("1004", "单笔充值金额需在" + yuan(MIN_MONEY) + "元到" + yuan(RECHARGE_MAX) + "元之间");
        }
        Bill b;
        if (!r.get("CardId").isEmpty()) {
            b = newBill(u, "recharge");
            b.cardId = myCard(u, r.get("CardId")).id;
        } else {
            b = newCardBill(u, r, "recharge");
        }
        b.amount = amount;
        return obj("BillRef", b.ref);
    }

    Object rechargeVerify(User u, Req r) throws Refuse {
        Bill b = pendingBill(u, r, "recharge");
        if (b.cardId.isEmpty()) {
            bindCard(u, b);
        }
        u.balance += b.amount;
        b.done = true;
        return obj("BillRef", b.ref);
    }

    Bill orderBill(User u, Req r) throws Refuse {
        long amount = cents(r.need("Amount"));
        if (amount < MIN_MONEY || amount > THIRD_PARTY_QUOTA) {
            throw new Refuse("1004", "支付金额超出限额");
        }
        Bill b = newBill(u, "order");
        b.amount = amount;
        return b;
    }

    Object alipayOrder(User u, Req r) throws Refuse {
        Bill b = orderBill(u, r);
        String order = "out_trade_no=" + b.ref + "&total_amount=" + yuan(b.amount) + "&subject=红包";
        return obj("OrderInfo", order, "BillRef", b.ref);
    }

    Object wechatOrder(User u, Req r) throws Refuse {
        Bill b = orderBill(u, r);
        String nonce = newId(16);
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        String sign = sha256(b.ref + nonce + time + yuan(b.amount));
        return obj("OrderInfo", obj("appid", "stand-in", "partnerid", "stand-in", "prepayid", b.ref, "noncestr", nonce,
                "timestamp", time, "package", "Sign=WXPay", "sign", sign), "BillRef", b.ref);
    }

    /**
     * The pay step of send, transfer and withdraw: the device, then either a paid bill (BillRef)
     * or the pay password, then the no-password allowance, an unverified user's allowance and the
     * balance; then the debit.
     */
    void pay(User u, Req r, long amount, boolean billAllowed) throws Refuse {
        // the first device a user pays from is trusted; others need change-device-verify
        if (u.devices.isEmpty()) {
            u.devices.add(r.deviceId);
        } else if (!u.devices.contains(r.deviceId)) {
            throw new Refuse("101", "当前设备未验证，请验证手机号");
        }
        Bill b = null;
        if (billAllowed && !r.get("BillRef").isEmpty()) {
            b = bills.get(r.get("BillRef"));
            if (b == null || !b.userId.equals(u.id) || b.kind.equals("bind") || b.kind.equals("device") || b.used) {
                throw new Refuse("1003", "订单号无效");
            }
            if (!b.done) {
                throw new Refuse("1003", "订单未支付");
            }
        } else if (u.payPwd != null) {
            // a wrong password costs one of the tries; with none left it is locked until reset
            if (u.pwdTries > 0 && !u.payPwd.equals(normalise(r.get("PayPwd")))) {
                u.pwdTries--;
                if (u.pwdTries > 0) {
                    throw new Refuse("3003", "支付密码错误，还可以再试" + u.pwdTries + "次");
                }
            }
            if (u.pwdTries == 0) {
                throw new Refuse("3005", "支付密码已锁定，请找回支付密码");
            }
            u.pwdTries = PWD_TRIES;
        }
        // a payment (send or transfer) from the change; without a password, within today's allowance
        boolean fromChange = billAllowed && b == null;
        boolean noPwd = fromChange && u.payPwd == null;
        today(u);
        if (noPwd && u.paidNoPwd + amount > NO_PWD_QUOTA) {
            throw new Refuse("3021", "零钱今日免密支付剩余额度" + yuan(NO_PWD_QUOTA - u.paidNoPwd) + "元");
        }
        // from the change, past what a user neither verified nor under review may pay: 1021 asks for ID photos
        if (fromChange && u.certStatus != 1 && u.certStatus != 3 && u.paidChange + amount > UNVERIFIED_QUOTA) {
            throw new Refuse("1021", "未实名认证用户累计支付不能超过" + yuan(UNVERIFIED_QUOTA) + "元，请上传身份证照片");
        }
        // a short balance is a plain refusal
        if (u.balance < amount) {
            throw new Refuse("3020", "零钱余额不足");
        }
        if (b != null) {
            b.used = true;
        }
        u.balance -= amount;
        if (noPwd) {
            u.paidNoPwd += amount;
        }
        if (fromChange) {
            u.paidChange += amount;
        }
    }

    Object withdraw(User u, Req r) throws Refuse {
        long amount = cents(r.need("Amount"));
        if (amount < WITHDRAW_MIN || amount > WITHDRAW_MAX) {
            throw new Refuse("1004", "提现金额需在" + yuan(WITHDRAW_MIN) + "元到" + yuan(WITHDRAW_MAX) + "元之间");
        }
        myCard(u, r.need("CardId"));
        pay(u, r, amount, false);
        return obj();
    }

    Object changeDeviceRequest(User u, Req r) throws Refuse {
        if (u.certStatus != 1) {
            throw new Refuse("1025", "请先完成实名认证");
        }
        Bill b = newBill(u, "device");
        return obj("BillRef", b.ref, "Telephone", mask(u.phone));
    }

    Object changeDeviceVerify(User u, Req r) throws Refuse {
        Bill b = pendingBill(u, r, "device");
        u.devices.add(r.deviceId);
        b.done = true;
        return obj();
    }

    // ---- packets and transfers

    Object reserve(User u, String kind) {
        String id = newId(20);
        reserved.put(id, kind + ":" + u.id);
        return obj("ID", id);
    }

    /** Takes an id that generate-id or transfer-ticket handed to the caller. */
    String takeId(User u, Req r, String kind) throws Refuse {
        String id = r.need("ID");
        if (!(kind + ":" + u.id).equals(reserved.get(id))) {
            throw new Refuse("1002", "参数错误：ID无效");
        }
        return id;
    }

    Object send(User u, Req r) throws Refuse {
        String id = takeId(u, r, "packet");
        long amount = cents(r.need("Amount"));
        Packet k = new Packet();
        k.groupId = r.get("GroupId");
        k.type = r.get("Type");
        k.recipient = r.get("Recipient");
        k.count = 1;
        if (k.groupId.isEmpty()) {
            if (k.type.isEmpty()) {
                k.type = "single";
            } else if (!k.type.equals("const")) {
                throw new Refuse("1002", "参数错误：红包类型无效");
            }
            r.need("Recipient");
        } else if (k.type.equals("member")) {
            r.need("Recipient");
        } else if (k.type.equals("avg") || k.type.equals("rand")) {
            k.count = count(r.need("Count"));
            if (k.count < 1 || k.count > MAX_COUNT_FOR_GROUP) {
                throw new Refuse("1002", "红包个数需在1到" + MAX_COUNT_FOR_GROUP + "之间");
            }
        } else {
            throw new Refuse("1002", "参数错误：红包类型无效");
        }
        // each share within the settings' limits
        if (amount < MIN_MONEY * k.count || amount > SINGLE_HB_QUOTA * k.count) {
            throw new Refuse("1004", "单个红包金额需在" + yuan(MIN_MONEY) + "元到" + yuan(SINGLE_HB_QUOTA) + "元之间");
        }
        pay(u, r, amount, true);
        u.paidPackets += amount;
        reserved.remove(id);
        k.id = id;
        k.sender = u.id;
        k.nickname = r.get("Nickname");
        k.avatar = r.get("Avatar");
        k.greeting = r.get("Message");
        k.total = amount;
        k.time = System.currentTimeMillis();
        packets.put(id, k);
        return obj("ID", id);
    }

    Object transfer(User u, Req r) throws Refuse {
        String id = takeId(u, r, "transfer");
        long amount = cents(r.need("Amount"));
        String to = r.need("Recipient");
        if (amount < TRANS_MIN || amount > TRANS_MAX) {
            throw new Refuse("1004", "转账金额需在" + yuan(TRANS_MIN) + "元到" + yuan(TRANS_MAX) + "元之间");
        }
        pay(u, r, amount, true);
        u.paidTransfers += amount;
        reserved.remove(id);
        user(to).balance += amount;
        Transfer t = new Transfer();
        t.id = id;
        t.from = u.id;
        t.to = to;
        t.amount = amount;
        t.time = System.currentTimeMillis();
        transfers.put(id, t);
        return obj("DateTime", date(t.time));
    }

    Object receive(User u, Req r) throws Refuse {
        Packet k = packet(r.need("ID"));
        boolean forOne = !k.type.equals("avg") && !k.type.equals("rand");
        if (forOne && (!u.id.equals(k.recipient) || u.id.equals(k.sender))) {
            throw new Refuse("3015", "这个红包不是发给你的");
        }
        if (receipt(k, u.id) != null) {
            throw new Refuse("3014", "你已经领取过这个红包");
        }
        int left = k.count - k.receipts.size();
        if (left <= 0) {
            throw new Refuse("3013", "手慢了，红包派完了");
        }
        long remaining = k.total - taken(k);
        long share;
        if (left == 1) {
            share = remaining;
        } else if (k.type.equals("avg")) {
            share = k.total / k.count;
        } else {
            // a draw in [1, 2*remaining/left), leaving at least one cent for each later share
            long bound = Math.max(1, 2 * remaining / left - 1);
            share = Math.min(1 + (long) (random.nextDouble() * bound), remaining - (left - 1));
        }
        Receipt t = new Receipt();
        t.userId = u.id;
        t.nickname = r.get("Nickname");
        t.avatar = r.get("Avatar");
        t.amount = share;
        t.time = System.currentTimeMillis();
        k.receipts.add(t);
        u.balance += share;
        return obj("ID", k.id, "MyAmount", yuan(share), "LandingPage", "");
    }

    Packet packet(String id) throws Refuse {
        Packet k = packets.get(id);
        if (k == null) {
            throw new Refuse("3011", "红包不存在");
        }
        return k;
    }

    static Receipt receipt(Packet k, String userId) {
        for (Receipt t : k.receipts) {
            if (t.userId.equals(userId)) {
                return t;
            }
        }
        return null;
    }

    static long taken(Packet k) {
        long sum = 0;
        for (Receipt t : k.receipts) {
            sum += t.amount;
        }
        return sum;
    }

    static int status(Packet k) {
        return k.receipts.size() >= k.count ? 1 : 0;
    }

    /** The best receipt of a random packet once it is all taken (the first of equal ones), else null. */
    static Receipt best(Packet k) {
        if (!k.type.equals("rand") || status(k) != 1) {
            return null;
        }
        Receipt best = null;
        for (Receipt t : k.receipts) {
            if (best == null || t.amount > best.amount) {
                best = t;
            }
        }
        return best;
    }

    Object detail(User u, String id) throws Refuse {
        Packet k = packet(id);
        Receipt mine = receipt(k, u.id);
        Receipt best = best(k);
        List<Object> receivers = new ArrayList<>();
        for (Receipt t : k.receipts) {
            receivers.add(obj("UserId", t.userId, "Nickname", t.nickname, "Avatar", t.avatar, "Amount", yuan(t.amount),
                    "Date", date(t.time), "IsBest", t == best ? 1 : 0));
        }
        String timeLength = "";
        if (status(k) == 1) {
            timeLength = duration(k.receipts.get(k.receipts.size() - 1).time - k.time);
        }
        return obj("ID", k.id, "Type", k.type.equals("single") ? "" : k.type, "Amount", yuan(k.total),
                "Count", k.count, "TakenCount", k.receipts.size(), "TakenAmount", yuan(taken(k)),
                "Message", k.greeting, "Nickname", k.nickname, "Avatar", k.avatar, "SenderId", k.sender,
                "Status", status(k), "MyAmount", mine == null ? "" : yuan(mine.amount), "TimeLength", timeLength,
                "Date", date(k.time), "Receivers", receivers);
    }

    /** The packet as an advertisement: the caller's share once received, its sender as the owner. */
    Object adDetail(User u, String id) throws Refuse {
        Packet k = packet(id);
        Receipt mine = receipt(k, u.id);
        return obj("ID", k.id, "Status", mine == null ? 0 : 1, "MyAmount", mine == null ? "" : yuan(mine.amount),
                "Message", k.greeting, "OwnerName", k.nickname, "LogoURL", k.avatar,
                "BannerURL1st", "", "BannerURL2nd", "", "BannerURL3rd", "", "AdBgColor", "#d64d4d",
                "LandingPage", "", "ShareMsg", "", "ShareURL", "", "CampaignCode", "");
    }

    /** Received (the caller's shares) or sent packets, newest first, Length items from Offset. */
    Object records(User u, Req r, boolean received) throws Refuse {
        int offset = r.get("Offset").isEmpty() ? 0 : Math.max(0, count(r.get("Offset")));
        int length = r.get("Length").isEmpty() ? 12 : Math.max(0, count(r.get("Length")));
        List<Object> rows = new ArrayList<>();
        long sum = 0;
        List<Packet> all = new ArrayList<>(packets.values());
        Collections.reverse(all);
        if (received) {
            // newest receipt first
            final String me = u.id;
            Collections.sort(all, (a, b) -> Long.compare(receiptTime(b, me), receiptTime(a, me)));
        }
        for (Packet k : all) {
            Receipt mine = receipt(k, u.id);
            if (received ? mine == null : !k.sender.equals(u.id)) {
                continue;
            }
            long amount = received ? mine.amount : k.total;
            sum += amount;
            // the other party: the sender of a received packet; the taker of a sent one-receiver
            // packet, or none (the client then shows the type)
            Receipt to = received || k.count != 1 || k.receipts.isEmpty() ? null : k.receipts.get(0);
            rows.add(obj("ID", k.id, "Type", k.type.equals("single") ? "" : k.type, "Amount", yuan(amount),
                    "Count", k.count, "TakenCount", k.receipts.size(), "Status", status(k),
                    "Nickname", received ? k.nickname : to == null ? "" : to.nickname,
                    "Avatar", received ? k.avatar : to == null ? "" : to.avatar, "Date", date(received ? mine.time : k.time),
                    "IsBest", received && best(k) == mine ? 1 : 0));
        }
        int total = rows.size();
        List<Object> page = rows.subList(Math.min(offset, total), Math.min(offset + length, total));
        return obj("Head", obj("TotalCount", total, "TotalAmount", yuan(sum)), "List", new ArrayList<>(page),
                "Page", obj("Offset", offset, "Length", length, "Total", total));
    }

    static long receiptTime(Packet k, String userId) {
        Receipt t = receipt(k, userId);
        return t == null ? 0 : t.time;
    }

    // ---- values

    /** A yuan string such as "12.50" from cents. */
    static String yuan(long cents) {
        return (cents < 0 ? "-" : "") + Math.abs(cents) / 100 + "." + String.format("%02d", Math.abs(cents) % 100);
    }

    /** Cents from a yuan string with at most two decimals. */
    static long cents(String yuan) throws Refuse {
        try {
            return new BigDecimal(yuan.trim()).setScale(2, RoundingMode.UNNECESSARY).movePointRight(2).longValueExact();
        } catch (ArithmeticException | NumberFormatException e) {
            throw new Refuse("1002", "参数错误：金额无效");
        }
    }

    static int count(String value) throws Refuse {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new Refuse("1002", "参数错误：数值无效");
        }
    }

    /** A pay password as stored: a 6-digit value is hashed the way the client hashes it, a hash is kept. */
    static String normalise(String pwd) {
        return pwd.matches("\\d{6}") ? sha256(pwd + PWD_SALT) : pwd.toLowerCase();
    }

    static String sha256(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String mask(String phone) {
        return phone.length() >= 7 ? phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4) : phone;
    }

    static String suffix(String cardNo) {
        return cardNo == null ? "" : cardNo.substring(Math.max(0, cardNo.length() - 4));
    }

    static String str(String s) {
        return s == null ? "" : s;
    }

    static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** A duration as the client shows it, e.g. "35秒" or "3分钟". */
    static String duration(long millis) {
        long s = Math.max(1, millis / 1000);
        if (s < 60) {
            return s + "秒";
        } else if (s < 3600) {
            return s / 60 + "分钟";
        } else if (s < 86400) {
            return s / 3600 + "小时";
        }
        return s / 86400 + "天";
    }

    /** A random URL-safe id of lower-case letters and digits. */
    String newId(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    // ---- HTTP and JSON

    static Map<String, Object> envelope(String code, String message, Object data) {
        return obj("code", code, "message", message, "data", data);
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    static List<Object> list(Object... values) {
        List<Object> l = new ArrayList<>();
        Collections.addAll(l, values);
        return l;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(decode(pair.substring(0, eq)).trim(), decode(pair.substring(eq + 1)));
            } else if (!pair.isEmpty()) {
                into.put(decode(pair).trim(), "");
            }
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        writeJson(v, sb);
        return sb.toString();
    }

    static void writeJson(Object v, StringBuilder sb) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Map) {
            sb.append('{');
            Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) v).entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<?, ?> e = it.next();
                writeJson(String.valueOf(e.getKey()), sb);
                sb.append(':');
                writeJson(e.getValue(), sb);
                if (it.hasNext()) {
                    sb.append(',');
                }
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            List<?> l = (List<?>) v;
            for (int i = 0; i < l.size(); i++) {
                if (i > 0) {
                    sb.append(',');
                }
                writeJson(l.get(i), sb);
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }

    /** Reads one JSON value into maps, lists, strings, numbers, booleans and null. */
    static class JsonReader {
        final String s;
        int i;

        JsonReader(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                do {
                    skip();
                    String key = (String) value();
                    skip();
                    expect(':');
                    m.put(key, value());
                    skip();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') {
                    throw new IllegalArgumentException("bad JSON object");
                }
                return m;
            } else if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                do {
                    l.add(value());
                    skip();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') {
                    throw new IllegalArgumentException("bad JSON array");
                }
                return l;
            } else if (c == '"') {
                StringBuilder sb = new StringBuilder();
                i++;
                while ((c = s.charAt(i++)) != '"') {
                    if (c == '\\') {
                        c = s.charAt(i++);
                        if (c == 'u') {
                            c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                            i += 4;
                        } else if (c == 'n') {
                            c = '\n';
                        } else if (c == 't') {
                            c = '\t';
                        } else if (c == 'r') {
                            c = '\r';
                        } else if (c == 'b') {
                            c = '\b';
                        } else if (c == 'f') {
                            c = '\f';
                        }
                    }
                    sb.append(c);
                }
                return sb.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            String word = s.substring(start, i);
            if (word.equals("null")) {
                return null;
            } else if (word.equals("true") || word.equals("false")) {
                return Boolean.valueOf(word);
            }
            // numbers keep their text, which is all the server needs of them
            new BigDecimal(word);
            return word;
        }

        void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        void expect(char c) {
            if (s.charAt(i++) != c) {
                throw new IllegalArgumentException("expected " + c);
            }
        }
    }
}
