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
        boolean verified;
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

    /** The code shown on a captcha image, as a person would read it. */
    public String captchaCode(String captchaId) {
        return captchas.get(captchaId);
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

    String issueTgt(Account account) {
        Ticket tgt = new Ticket();
        tgt.account = account;
        tgt.expires = now() + TGT_TTL;
        String id = newId("TGT");
        tgts.put(id, tgt);
        return xml("IdentityInfo", "Ticket", id, "TTL", String.valueOf(TGT_TTL), "Userid", account.userid);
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
            case "lepay/gateway":
                return gateway(params);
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

    /** A new code for the captcha id and its image: one gray bar a digit, darker for larger digits. */
    byte[] captcha(String captchaId) throws IOException {
        String code = String.valueOf(1000 + random.nextInt(9000));
        captchas.put(String.valueOf(captchaId), code);
        BufferedImage image = new BufferedImage(80, 24, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 80; x++) {
            int level = 255 - 25 * (code.charAt(x / 20) - '0');
            for (int y = 0; y < 24; y++) {
                image.setRGB(x, y, x % 20 < 2 ? 0xffffff : (level << 16) | (level << 8) | level);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
