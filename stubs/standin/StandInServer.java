/*
 * Stand-in for the servers the SDK calls (sign-in and billing services that can't be had here):
 * the `lds` address lookup, which names this server itself for every sid, the USS account calls
 * and the pay server's `lepay` calls, answered in the shapes the SDK's own parsing code reads.
 * Accounts, tickets, captchas, orders and balances are kept in memory and checked for real; as a
 * billing stand-in it answers every order unpaid until a test's own call marks it paid. It listens on 127.0.0.1 only; the
 * SDK reaches it through the `lds` entry of its `ldsCache` preferences.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class StandInServer {
    public static final long TGT_TTL = 86400;
    public static final long ST_TTL = 7200;

    /** A USS fault: the HTTP status and the code the SDK maps to its texts. */
    static class Fault extends Exception {
        final int status;

        Fault(int status, String code) {
            super(code);
            this.status = status;
        }
    }

    static class Account {
        String name;
        String password;
        String userid;
        String onekey;
        boolean passwordSet = true;
        boolean verified;
    }

    /** A one-key registration: the SDK's one-key password, and the phone once its SMS came in. */
    static class OneKey {
        String password;
        String phone;
        String status = "-1";
    }

    static class Ticket {
        Account account;
        long expires;
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private long clockOffset = 0;
    final Map<String, Account> accounts = new ConcurrentHashMap<>();
    final Map<String, Ticket> tgts = new ConcurrentHashMap<>();
    final Map<String, String> captchas = new ConcurrentHashMap<>();
    final Map<String, String[]> thirdPartyUsers = new ConcurrentHashMap<>();
    final Map<String, Account> bindings = new ConcurrentHashMap<>();
    final Map<String, OneKey> oneKeys = new ConcurrentHashMap<>();
    private volatile int cutAfter = -1;
    private volatile String lastPluginRange;
    final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    final Map<String, String> balances = new java.util.TreeMap<>();

    public StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to put in the `lds` entry of the SDK's `ldsCache` preferences. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Lets time pass on the server's clock, so tickets age. */
    public void advanceClock(long seconds) {
        clockOffset += seconds;
    }

    long now() {
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    /** An account as if a person had registered it. */
    public void addAccount(String name, String password) {
        Account account = new Account();
        account.name = name;
        account.password = password;
        account.userid = String.valueOf(10000 + accounts.size());
        accounts.put(name, account);
    }

    /** The code on a captcha image, as a person would read it. */
    public String captchaCode(String captchaId) {
        return captchas.get(captchaId);
    }

    /** The password the server set and sent an account that forgot its own, as its owner reads it. */
    public String sentPassword(String name) {
        return accounts.get(name).password;
    }

    /** How many captchas the server has issued and not yet checked. */
    public int openCaptchas() {
        return captchas.size();
    }

    /** Whether an account now signs in with this password. */
    public boolean passwordMatches(String name, String password) {
        return accounts.containsKey(name) && accounts.get(name).password.equals(password);
    }

    /** The user signed in at a third-party service (type "qqsns" or "sina") that the next sign-in there reports. */
    public void signInThirdParty(String type, String tid, String nick) {
        thirdPartyUsers.put(type, new String[] {tid, nick});
    }

    /** The operator hands over an SMS the phone sent to the one-key number. */
    public void receiveSms(String from, String body) {
        for (Map.Entry<String, OneKey> entry : oneKeys.entrySet()) {
            OneKey oneKey = entry.getValue();
            if (body.contains(entry.getKey()) && oneKey.phone == null) {
                Account account = accounts.get(from);
                oneKey.status = account == null ? "0" : "1";
                if (account == null) {
                    addAccount(from, oneKey.password);
                    account = accounts.get(from);
                    account.passwordSet = false;
                }
                account.onekey = oneKey.password;
                oneKey.phone = from;
            }
        }
    }

    /** Marks an order paid, as the payment channel would once the user paid. */
    public void markPaid(String partnerOrder) {
        Map<String, String> order = orders.get(partnerOrder);
        order.put("Status", "Y");
        order.put("Message", "paid");
        order.put("PayTime", String.valueOf(now()));
    }

    public void setBalance(String accountType, String amount) {
        balances.put(accountType, amount);
    }

    /** The next plug-in transfer (a range request) breaks off after this many bytes, as a dropped connection would. */
    public void cutNextDownloadAfter(int bytes) {
        cutAfter = bytes;
    }

    /** The Range header of the latest plug-in request, or null. */
    public String lastPluginRange() {
        return lastPluginRange;
    }

    /** The payment plug-in file the pay server offers at lepay/plugin/NAME. */
    public static byte[] plugin(String name) {
        byte[] file = new byte[200_000];
        for (int i = 0; i < file.length; i++) {
            file[i] = (byte) (i * 31 + name.length());
        }
        return file;
    }

    /** Serves the plug-in file, or the part of it that a "Range: bytes=a-b" request asks for. */
    void servePlugin(HttpExchange exchange, String name) throws IOException {
        byte[] file = plugin(name);
        int start = 0;
        int end = file.length - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        lastPluginRange = range;
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            start = Integer.parseInt(bounds[0]);
            end = bounds[1].isEmpty() ? end : Math.min(end, Integer.parseInt(bounds[1]));
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + file.length);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        int length = end - start + 1;
        int send = length;
        if (range != null && cutAfter >= 0) {
            send = Math.min(cutAfter, length);
            cutAfter = -1;
        }
        exchange.sendResponseHeaders(status, length);
        OutputStream out = exchange.getResponseBody();
        try {
            out.write(file, start, send);
        } finally {
            if (send == length) {
                out.close();
            } else {
                exchange.close();
            }
        }
    }

    /** The result the gateway page hands to the SDK's setResult for an order. */
    public String payResultXml(String partnerOrder) {
        Map<String, String> order = orders.get(partnerOrder);
        return xml("Pay", "MerCode", order.get("PartnerCode"), "OrderNo", partnerOrder, "TransNo", order.get("TransNo"),
                "AppID", order.get("AppID"), "Status", order.get("Status"), "Message", order.get("Message"),
                "PayTime", order.get("PayTime"));
    }

    String newId(String prefix) {
        return prefix + "-" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    static String xml(String root, String... namesAndValues) {
        StringBuilder sb = new StringBuilder("<").append(root).append('>');
        for (int i = 0; i < namesAndValues.length; i += 2) {
            sb.append('<').append(namesAndValues[i]).append('>').append(namesAndValues[i + 1])
                    .append("</").append(namesAndValues[i]).append('>');
        }
        return sb.append("</").append(root).append('>').toString();
    }

    static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        if (text != null) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String path = exchange.getRequestURI().getPath().substring(1);
        if (path.startsWith("lepay/plugin/")) {
            servePlugin(exchange, path.substring(13));
            return;
        }
        Object body;
        int status = 200;
        try {
            body = answer(path, params, exchange);
        } catch (Fault fault) {
            status = fault.status;
            body = xml("Error", "Code", fault.getMessage());
        }
        if (body == null) {
            status = 404;
            body = "";
        } else if (body instanceof java.net.URI) {
            status = 302;
            exchange.getResponseHeaders().set("Location", body.toString());
            body = "";
        }
        byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        if (exchange.getResponseHeaders().getFirst("Content-Type") == null) {
            exchange.getResponseHeaders().set("Content-Type", body instanceof byte[] ? "image/png" : "text/xml; charset=UTF-8");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    Account account(Map<String, String> params) throws Fault {
        String name = params.containsKey("email") ? params.get("email") : params.get("msisdn");
        Account account = name == null ? null : accounts.get(name);
        if (account == null) {
            throw new Fault(400, "USS-0100");
        }
        return account;
    }

    Ticket tgt(Map<String, String> params) throws Fault {
        Ticket tgt = tgts.get(String.valueOf(params.get("lpsutgt")));
        if (tgt == null || tgt.expires <= now()) {
            throw new Fault(403, "USS-0120");
        }
        return tgt;
    }

    /** A new TGT for the account, kept until its ttl runs out; its id. */
    String newTgt(Account account) {
        Ticket tgt = new Ticket();
        tgt.account = account;
        tgt.expires = now() + TGT_TTL;
        String id = newId("TGT");
        tgts.put(id, tgt);
        return id;
    }

    String issueTgt(Account account) {
        return xml("IdentityInfo", "Ticket", newTgt(account), "TTL", String.valueOf(TGT_TTL), "Userid", account.userid);
    }

    /** The answer for one call, a String (XML) or byte[] (an image); null for an unknown path. */
    Object answer(String path, Map<String, String> params, HttpExchange exchange) throws Fault, IOException {
        switch (path) {
            case "addr/1.0/query":
                return xml("ServerAddress", "Address", address(), "TTL", "86400");
            case "authen/1.2/tgt/user/get": {
                Account account = account(params);
                if (!account.password.equals(params.get("password"))) {
                    throw new Fault(401, "USS-0101");
                }
                return issueTgt(account);
            }
            case "authen/1.2/tgt/renew": {
                Ticket old = tgt(params);
                tgts.remove(params.get("lpsutgt"));
                return issueTgt(old.account);
            }
            case "authen/1.2/st/get": {
                tgt(params);
                return xml("ServiceTicket", "Ticket", newId("ST"), "TTL", String.valueOf(ST_TTL));
            }
            case "authen/1.2/clientlogout":
                tgts.remove(String.valueOf(params.get("lpsutgt")));
                return "";
            case "accounts/1.2/v/getverificationstatus":
                return xml("VerificationStatus", "Verified", tgt(params).account.verified ? "1" : "0");
            case "capt/1.2/getimage":
                return captcha(params.get("t"));
            case "accounts/1.2/user/new/alldevice": {
                String name = params.containsKey("email") ? params.get("email") : params.get("msisdn");
                if (name == null || !(name.contains("@") || name.matches("\\d{11}"))) {
                    throw new Fault(400, "USS-0100");
                }
                if (accounts.containsKey(name)) {
                    throw new Fault(400, "USS-0104");
                }
                checkCaptcha(params);
                checkStrength(params.get("password"));
                addAccount(name, params.get("password"));
                return "";
            }
            case "accounts/1.2/passwd/forgot": {
                Account account = account(params);
                checkCaptcha(params);
                account.password = newId("P").substring(2, 12);
                return "";
            }
            case "accounts/1.2/passwd/modify": {
                Account account = account(params);
                if (!account.password.equals(params.get("password"))) {
                    throw new Fault(401, "USS-0101");
                }
                checkStrength(params.get("newpassword"));
                account.password = params.get("newpassword");
                account.passwordSet = true;
                return "";
            }
            case "authen/1.2/tgt/user/get2":
            case "authen/1.4/tgt/user/get2": {
                Account account = account(params);
                if (account.onekey == null || !account.onekey.equals(params.get("onekpass"))) {
                    throw new Fault(401, "USS-0101");
                }
                return path.contains("1.4") ? bind(account, params) : issueTgt(account);
            }
            case "wauthen/phonebinding": {
                Account account = account(params);
                if (!account.password.equals(params.get("password"))) {
                    throw new Fault(401, "USS-0101");
                }
                return bind(account, params);
            }
            case "wauthen/oauth":
                try {
                    return oauth(params);
                } catch (java.net.URISyntaxException e) {
                    throw new Fault(400, "USS-0200");
                }
            case "accounts/1.4/user/new/sms": {
                OneKey oneKey = new OneKey();
                oneKey.password = params.get("password");
                String key = newId("K");
                oneKeys.put(key, oneKey);
                return xml("OneKey", "k", key, "ttl", "600", "to", "10690000", "body", "LID " + key);
            }
            case "accounts/1.4/user/q/sms": {
                OneKey oneKey = oneKeys.get(String.valueOf(params.get("k")));
                if (oneKey == null) {
                    throw new Fault(400, "USS-0190");
                }
                Account account = oneKey.phone == null ? null : accounts.get(oneKey.phone);
                return xml("Result", "username", String.valueOf(oneKey.phone), "status", oneKey.status,
                        "flag", account != null && account.passwordSet ? "1" : "0");
            }
            case "lepay/gateway":
                return gateway(params);
            case "lepay/payresult": // a trade's result query: the order's <Pay>
                if (!orders.containsKey(String.valueOf(params.get("partner_order")))) {
                    throw new Fault(404, "TRADE_NOT_EXIST");
                }
                return payResultXml(params.get("partner_order"));
            case "lepay/queryBalance": {
                StringBuilder subs = new StringBuilder();
                for (Map.Entry<String, String> balance : balances.entrySet()) {
                    subs.append(xml("SubAccountBalanceResult", "account_type", balance.getKey(),
                            "account_balance", balance.getValue(), "account_status", "T"));
                }
                return "<Balance>" + xml("AccountBalanceResult", "res_mes", "success", "account_date",
                        String.valueOf(now())) + subs + "</Balance>";
            }
            case "lepay/charge":
                return "<html><body>charge " + params.keySet() + "</body></html>";
            default:
                return null;
        }
    }

    /** A pay order's page (the order is kept, unpaid), or a query's <Order> answer. */
    String gateway(Map<String, String> params) throws Fault {
        String partnerOrder = params.get("partner_order");
        Map<String, String> order = orders.get(String.valueOf(partnerOrder));
        if (String.valueOf(params.get("service")).contains("query")) {
            if (order == null) {
                throw new Fault(404, "TRADE_NOT_EXIST");
            }
            java.util.List<String> fields = new java.util.ArrayList<>();
            for (Map.Entry<String, String> field : order.entrySet()) {
                fields.add(field.getKey());
                fields.add(field.getValue());
            }
            return xml("Order", fields.toArray(new String[0]));
        }
        if (order == null) {
            order = new java.util.LinkedHashMap<>();
            order.put("PartnerCode", params.get("partner_code"));
            order.put("PartnerOrder", partnerOrder);
            order.put("AppID", params.get("app_id"));
            order.put("Amount", params.get("amount"));
            order.put("Currency", String.valueOf(params.get("currency")));
            order.put("TransNo", newId("T"));
            order.put("Status", "N");
            order.put("Message", "unpaid");
            order.put("PayTime", "");
            orders.put(partnerOrder, order);
        }
        return "<html><body><p>" + order.get("Amount") + "</p><button onclick=\"payment.setResult('"
                + payResultXml(partnerOrder) + "')\">OK</button></body></html>";
    }

    void checkCaptcha(Map<String, String> params) throws Fault {
        String code = captchas.remove(String.valueOf(params.get("t")));
        if (code == null || !code.equals(params.get("c"))) {
            throw new Fault(400, "USS-0140");
        }
    }

    static void checkStrength(String password) throws Fault {
        if (password == null || password.length() < 6 || password.chars().distinct().count() < 2) {
            throw new Fault(400, "USS-0170");
        }
    }

    /** Binds the third-party user named in the call to the account and signs it in. */
    String bind(Account account, Map<String, String> params) {
        bindings.put(params.get("name") + ":" + params.get("tid"), account);
        return issueTgt(account);
    }

    /** The third-party service's answer: back to the SDK's callback scheme with the user's fields. */
    java.net.URI oauth(Map<String, String> params) throws java.net.URISyntaxException {
        String type = params.get("n");
        String[] user = thirdPartyUsers.get(type);
        StringBuilder data = new StringBuilder(params.get("redirect.uri")).append("://");
        if (user == null) {
            return new java.net.URI(data.append("errors=193").toString());
        }
        Account bound = bindings.get(type + ":" + user[0]);
        data.append("name=").append(q(type)).append("&tid=").append(q(user[0])).append("&screenname=").append(q(user[1]))
                .append("&appkey=").append(q(type)).append("-app&accesstoken=").append(newId("AT"))
                .append("&refreshtoken=").append(newId("RT")).append("&oauthversion=2&thirddesc=").append(q(user[1]))
                .append("&ctx=").append(q(params.get("ctx")));
        if (bound == null) {
            data.append("&isbd=0&existed=0");
        } else {
            data.append("&isbd=1&un=").append(q(bound.name)).append("&Userid=").append(bound.userid)
                    .append("&lpsutgt=").append(newTgt(bound))
                    .append("&ttl=").append(TGT_TTL);
        }
        return new java.net.URI(data.toString());
    }

    /** A value as a URL's query carries it. */
    static String q(String value) {
        return java.net.URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /** A new code for the captcha id and its image: one gray bar a digit, darker for larger digits. */
    byte[] captcha(String captchaId) throws IOException {
        String code = String.valueOf(10000 + random.nextInt(90000));
        captchas.put(String.valueOf(captchaId), code);
        BufferedImage image = new BufferedImage(80, 24, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 80; x++) {
            int level = 255 - 25 * (code.charAt(x / 16) - '0');
            for (int y = 0; y < 24; y++) {
                image.setRGB(x, y, x % 16 < 2 ? 0xffffff : (level << 16) | (level << 8) | level);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
