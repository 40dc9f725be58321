// Stand-in for the company's customers web service (AndroidServices/Customers.asmx), which can't be had here:
// a .NET-style SOAP 1.1 service on 127.0.0.1 that answers every method of shared/services.md from
// stubs/data/customers.json (changes stay in memory), serves the update APK and mounts the Parse stand-in.
package stubs;

import app.support.PayloadCrypto;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CustomersService {
    public static final String NS = "http://tempuri.org/";
    public static final String SOAP_PATH = "/AndroidServices/Customers.asmx";
    public static final String APK_PATH = "/download/customer.apk";
    /** The key (and IV) of the app's AppUtils.encrypt and of its SMS requests. */
    static final String PASSPHRASE = "AES_PASSPHRASE_PLACEHOLDER";
    static final String ACCESS_DENIED = "Access denied";
    static final String BAD_NATIONAL_CODE = "کد ملی وارد شده معتبر نیست";
    /** Methods without user/pass; every other one checks pass. */
    static final Set<String> OPEN = Set.of("GetNews", "GetShenasePardakhtByCustomerInfoByDate", "GetLastVersion");
    static final Set<String> INTS = Set.of("group", "state", "type");
    static final Set<String> DOUBLES = Set.of("Normal", "Peak", "Low", "reactive", "dimand");

    /** A SOAP fault: code soap:Client or soap:Server. */
    public static class Fault extends Exception {
        public final String code;
        Fault(String code, String message) { super(message); this.code = code; }
    }

    interface Op { String run(Map<String, String> p, String host) throws Fault; }
    interface BillOp { String run(String billId, JsonObject c, Map<String, String> p) throws Fault; }

    private final JsonObject data;
    private final HttpServer server;
    private final ExecutorService pool;
    private final ParseServer parse = new ParseServer("customer");
    private final Map<String, Op> ops = new LinkedHashMap<>();
    private final Map<String, List<String>> texted = new ConcurrentHashMap<>();

    public static CustomersService start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("stubs.data", "stubs/data/customers.json")));
    }

    public static CustomersService start(int port, Path dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(Files.readString(dataFile, StandardCharsets.UTF_8)).getAsJsonObject();
        return new CustomersService(port, data);
    }

    private CustomersService(int port, JsonObject data) throws IOException {
        this.data = data;
        defineOps();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "customers-service"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::route);
        server.start();
    }

    public int port() { return server.getAddress().getPort(); }

    /** host:port, what the app's AppConfig.serverAddress holds. */
    public String address() { return "127.0.0.1:" + port(); }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    /** The live data (lock on it while reading what requests change). */
    public JsonObject data() { return data; }

    public ParseServer parse() { return parse; }

    public JsonObject customer(String billId) {
        JsonObject cs = data.getAsJsonObject("customers");
        return billId != null && cs.has(billId) ? cs.getAsJsonObject(billId) : null;
    }

    /** The codes SendSms texted to that mobile, oldest first (empty when none). */
    public List<String> textedTo(String mobile) {
        return new ArrayList<>(texted.getOrDefault(mobile, List.of()));
    }

    /** The last code SendSms texted to that mobile, or null. */
    public String lastCodeTextedTo(String mobile) {
        List<String> l = textedTo(mobile);
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    /** Runs a method as the SOAP endpoint does, user/pass checked (pass as AppUtils.encrypt gives it). */
    public String invoke(String method, Map<String, String> params, String host) throws Fault {
        Op op = ops.get(method);
        if (op == null)
            throw new Fault("soap:Client", "Server did not recognize the value of HTTP Header SOAPAction: " + NS + method + ".");
        for (Map.Entry<String, String> e : params.entrySet()) checkType(e.getKey(), e.getValue());
        if (!OPEN.contains(method) && !data.get("password").getAsString().equals(decrypt(params.get("pass"))))
            return ACCESS_DENIED;
        synchronized (data) { return op.run(params, host); }
    }

    /** The same answer without the password check: what the SMS gateway asks the company's system. */
    public String answer(String method, Map<String, String> params) {
        try {
            synchronized (data) { return ops.get(method).run(params, "127.0.0.1:" + port()); }
        } catch (Fault f) {
            return f.getMessage();
        }
    }

    // ---- the methods ----

    private void defineOps() {
        ops.put("GetNews", (p, h) -> data.get("news").toString());
        ops.put("GetBillPaymentAndDept", bill((id, c, p) ->
                debit(c) > 0 ? str(c, "PaymentId") : "بدهی برای این اشتراک وجود ندارد"));
        ops.put("GetConsumptionAndBills", bill((id, c, p) -> c.get("Periods").toString()));
        ops.put("PaymentHistory", bill((id, c, p) -> c.get("History").toString()));
        ops.put("GetCustKVInfo", bill((id, c, p) -> c.get("KV").toString()));
        ops.put("GetPaymentReqByCustomerInfoByDate", bill((id, c, p) -> {
            String date = p.getOrDefault("Date", "").trim();
            if (!date.matches("\\d{4}/\\d{1,2}/\\d{1,2}")) return "تاریخ وارد شده معتبر نیست";
            if (!p.containsKey("Normal") && !p.containsKey("Peak") && !p.containsKey("Low"))
                return "لطفا کارکرد کنتور را وارد نمایید";
            double[] r = readings(p);
            long amount = amount(r);
            return b64(billPdf("Electricity bill (by your readings)", id, date, r, amount, paymentId(id, amount), null));
        }));
        ops.put("GetShenasePardakhtByCustomerInfoByDate", bill((id, c, p) -> {
            long amount = amount(readings(p));
            return amount < 1000 ? "مبلغ قابل پرداخت کمتر از حداقل است" : paymentId(id, amount);
        }));
        ops.put("IssueCopyBill", bill((id, c, p) -> {
            JsonObject kv = c.getAsJsonObject("KV");
            double[] r = {num(kv, "KV1"), num(kv, "KV2"), num(kv, "KV3"), num(kv, "KVR"), 0};
            return b64(billPdf("Electricity bill (copy of the last bill)", id, LocalDate.now().toString(), r, amount(r),
                    str(c, "PaymentId"), str(c, "Debit")));
        }));
        ops.put("CheckOfficer", (p, h) -> {
            String code = p.getOrDefault("NationalCode", "");
            if (!validNationalCode(code)) return BAD_NATIONAL_CODE;
            JsonObject officers = data.getAsJsonObject("officers");
            if (!officers.has(code)) return "NO_USER";
            JsonArray a = new JsonArray();
            a.add(officers.get(code).deepCopy());
            return a.toString();
        });
        ops.put("ReportOfficer", (p, h) -> {
            JsonObject r = new JsonObject();
            r.addProperty("NationalCode", p.getOrDefault("NationalCode", ""));
            r.addProperty("billId", p.getOrDefault("billId", ""));
            r.addProperty("date", Instant.now().toString());
            list("officerReports").add(r);
            return "OK";
        });
        ops.put("SendSms", (p, h) -> {
            String mobile = p.getOrDefault("mobile", ""), code = decrypt(p.get("Acode"));
            if (!mobile.matches("09\\d{9}")) return "شماره همراه معتبر نیست";
            if (code == null || code.isEmpty()) return "کد فعال سازی دریافت نشد";
            texted.computeIfAbsent(mobile, k -> new ArrayList<>()).add(code);
            return "OK";
        });
        ops.put("UpdatePhone", bill((id, c, p) -> {
            String mobile = p.getOrDefault("mobile", "");
            if (!mobile.matches("09\\d{9}")) return "شماره همراه معتبر نیست";
            c.addProperty("Mobile", mobile);
            c.addProperty("IsActive", true);
            c.addProperty("Role", p.getOrDefault("state", ""));
            return "OK";
        }));
        ops.put("GetCustInfo", bill((id, c, p) -> {
            JsonObject o = c.getAsJsonObject("Cust").deepCopy();
            o.addProperty("Mobile", str(c, "Mobile"));
            return o.toString();
        }));
        ops.put("UpdateCustInfo", bill((id, c, p) -> {
            JsonObject info;
            try {
                info = JsonParser.parseString(p.getOrDefault("info", "")).getAsJsonObject();
            } catch (RuntimeException e) {
                return "اطلاعات ارسالی معتبر نیست";
            }
            for (Map.Entry<String, JsonElement> e : info.entrySet()) {
                if (e.getKey().equals("Mobile")) c.add("Mobile", e.getValue());
                else c.getAsJsonObject("Cust").add(e.getKey(), e.getValue());
            }
            return "OK";
        }));
        ops.put("GetBillInfo", bill((id, c, p) -> c.get("Branch").toString()));
        ops.put("GetCustomerRank", bill((id, c, p) -> "OK" + c.get("Rank")));
        ops.put("GetSubscriberOutage", bill((id, c, p) -> c.get("Outages").toString()));
        ops.put("SetSuggest", bill((id, c, p) -> {
            String msg = p.getOrDefault("msg", "").trim();
            if (msg.isEmpty()) return "متن پیشنهاد خالی است";
            JsonObject s = new JsonObject();
            s.addProperty("billId", id);
            s.addProperty("msg", msg);
            s.addProperty("type", p.getOrDefault("type", "0"));
            s.addProperty("date", Instant.now().toString());
            list("suggestions").add(s);
            return "OK";
        }));
        ops.put("openServicePage", (p, h) -> {
            JsonObject s = new JsonObject();
            s.addProperty("info", p.getOrDefault("info", ""));
            s.addProperty("date", Instant.now().toString());
            list("servicePageCalls").add(s);
            return "OK";
        });
        ops.put("GetBillIdsByNationalCode", (p, h) -> {
            String code = p.getOrDefault("NationalCode", "");
            if (!validNationalCode(code)) return BAD_NATIONAL_CODE;
            JsonArray a = new JsonArray();
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("customers").entrySet()) {
                JsonObject c = e.getValue().getAsJsonObject();
                if (!code.equals(str(c, "NationalCode"))) continue;
                JsonObject b = new JsonObject();
                b.addProperty("Bill", e.getKey());
                b.addProperty("Title", str(c, "Title"));
                a.add(b);
            }
            return a.toString();
        });
        ops.put("GetDebits", (p, h) -> {
            JsonArray ids;
            try {
                ids = JsonParser.parseString(p.getOrDefault("billIds", "")).getAsJsonArray();
            } catch (RuntimeException e) {
                return "فهرست شناسه های قبض معتبر نیست";
            }
            JsonArray a = new JsonArray();
            for (JsonElement e : ids) {
                JsonObject c = customer(e.isJsonNull() ? null : e.getAsString());
                if (c == null) continue;
                JsonObject d = new JsonObject();
                d.addProperty("BillId", e.getAsString());
                d.addProperty("Debit", str(c, "Debit"));
                d.addProperty("Custid", str(c, "Custid"));
                d.addProperty("PaymentId", str(c, "PaymentId"));
                a.add(d);
            }
            return a.toString();
        });
        ops.put("GetLastVersion", (p, h) -> {
            JsonObject v = data.getAsJsonObject("version");
            JsonObject o = new JsonObject();
            o.add("VersionCode", v.get("VersionCode"));
            o.addProperty("Url", "http://" + h + APK_PATH);
            o.add("WhatsNew", v.get("WhatsNew").deepCopy());
            return o.toString();
        });
    }

    /** A method of one bill: the billId parameter (a long on the wire) names the customer. */
    private Op bill(BillOp op) {
        return (p, h) -> {
            String raw = p.getOrDefault("billId", "").trim();
            String id = raw.matches("\\d+") ? String.valueOf(Long.parseLong(raw)) : raw;
            JsonObject c = customer(id);
            if (c == null) return "اشتراکی با شناسه قبض " + id + " یافت نشد";
            return op.run(id, c, p);
        };
    }

    private JsonArray list(String name) {
        if (!data.has(name)) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    static double num(JsonObject o, String k) {
        try { return Double.parseDouble(str(o, k)); } catch (NumberFormatException e) { return 0; }
    }

    static long debit(JsonObject c) {
        try { return Long.parseLong(str(c, "Debit")); } catch (NumberFormatException e) { return 0; }
    }

    /** Normal, Peak, Low, reactive, dimand from the request; a missing one counts 0. */
    static double[] readings(Map<String, String> p) {
        String[] k = {"Normal", "Peak", "Low", "reactive", "dimand"};
        double[] r = new double[k.length];
        for (int i = 0; i < k.length; i++) r[i] = p.containsKey(k[i]) ? Double.parseDouble(p.get(k[i])) : 0;
        return r;
    }

    /** Readings times the tariff, plus the reactive and demand charges, in rials. */
    long amount(double[] r) {
        JsonObject t = data.getAsJsonObject("tariff");
        return Math.round(r[0] * num(t, "Normal") + r[1] * num(t, "Peak") + r[2] * num(t, "Low")
                + r[3] * num(t, "reactive") + r[4] * num(t, "demand"));
    }

    /** Payment id: the amount in thousands of rials, a mod-11 check digit of it, one of bill id + both. */
    public static String paymentId(String billId, long amount) {
        String core = String.valueOf(amount / 1000);
        String c1 = mod11(core);
        return core + c1 + mod11(billId + core + c1);
    }

    static String mod11(String digits) {
        int s = 0;
        for (int i = 0; i < digits.length(); i++) s += (digits.charAt(digits.length() - 1 - i) - '0') * (2 + i % 6);
        int r = s % 11;
        return r < 2 ? "0" : String.valueOf(11 - r);
    }

    /** The rule of AppConfig.isValidNationalCode: ten digits, not all alike, mod-11 check digit. */
    public static boolean validNationalCode(String code) {
        if (code == null || !code.matches("\\d{10}") || code.chars().distinct().count() == 1) return false;
        int s = 0;
        for (int i = 0; i < 9; i++) s += (10 - i) * (code.charAt(i) - '0');
        int r = s % 11;
        return code.charAt(9) - '0' == (r < 2 ? r : 11 - r);
    }

    private static void checkType(String name, String value) throws Fault {
        try {
            if (name.equals("billId")) Long.parseLong(value.trim());
            else if (INTS.contains(name)) Integer.parseInt(value.trim());
            else if (DOUBLES.contains(name)) Double.parseDouble(value.trim());
        } catch (RuntimeException e) {
            throw new Fault("soap:Client", "Server was unable to read request. ---> There is an error in XML document. "
                    + "---> Input string was not in a correct format. (" + name + ")");
        }
    }

    // ---- crypto (AppUtils.encrypt's counterpart) ----

    static Cipher cipher(int mode, String passphrase) throws Exception {
        byte[] key = PayloadCrypto.buildKey(passphrase);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return c;
    }

    /** What AppUtils.encrypt(text) sends: Base64 of AES/CBC/PKCS5 of the UTF-8 text. */
    public static String encrypt(String text) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, PASSPHRASE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text of an AppUtils.encrypt value (Base64 with or without line breaks), or null. */
    public static String decrypt(String b64) {
        if (b64 == null) return null;
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, PASSPHRASE).doFinal(Base64.getMimeDecoder().decode(b64.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static String b64(byte[] b) { return Base64.getEncoder().encodeToString(b); }

    // ---- documents the service writes ----

    /** A one-page PDF (Courier, ASCII text) of a bill: readings, tariff lines and the amount. */
    byte[] billPdf(String title, String billId, String date, double[] r, long amount, String payId, String debit) {
        JsonObject t = data.getAsJsonObject("tariff");
        String[] names = {"Normal", "Peak", "Low", "reactive", "demand"};
        List<String> lines = new ArrayList<>(List.of(title, "Bill id: " + billId, "Date: " + date, ""));
        for (int i = 0; i < names.length; i++)
            lines.add(String.format(Locale.ROOT, "%-9s %10.0f x %6.0f = %12.0f rials", names[i], r[i], num(t, names[i]), r[i] * num(t, names[i])));
        lines.add("");
        lines.add("Amount: " + amount + " rials");
        if (debit != null) lines.add("Debit: " + debit + " rials");
        lines.add("Payment id: " + payId);
        return pdf(lines);
    }

    public static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 16 TL 56 780 Td\n");
        for (String l : lines)
            text.append('(').append(l.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)"))
                    .append(") Tj T*\n");
        text.append("ET");
        String[] objs = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Courier >>",
            "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) pdf.append(String.format("%010d 00000 n \n", o));
        pdf.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** An APK-shaped zip: an AndroidManifest.xml placeholder naming the offered version. */
    byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"com.belsator.customer\" versionCode=\""
                    + data.getAsJsonObject("version").get("VersionCode") + "\"/>\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    // ---- HTTP ----

    private void route(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            if (path.equalsIgnoreCase(SOAP_PATH)) {
                if (method.equals("POST")) soap(ex);
                else if (method.equals("GET") || method.equals("HEAD")) send(ex, 200, "text/html; charset=utf-8", servicePage());
                else send(ex, 405, "text/plain", "Method not allowed".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals(APK_PATH) && (method.equals("GET") || method.equals("HEAD"))) {
                send(ex, 200, "application/vnd.android.package-archive", apk());
            } else if (path.startsWith(ParseServer.PATH)) {
                parse.handle(ex);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private byte[] servicePage() {
        StringBuilder sb = new StringBuilder("<html><body><h1>Customers</h1><p>The following operations are supported.</p><ul>");
        for (String m : ops.keySet()) sb.append("<li>").append(m).append("</li>");
        return sb.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    private void soap(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String action = ex.getRequestHeaders().getFirst("SOAPAction");
        action = action == null ? "" : action.trim().replaceAll("^\"|\"$", "");
        try {
            Element call = bodyElement(body);
            String method = call.getLocalName();
            if (!NS.equals(call.getNamespaceURI()) || (!action.isEmpty() && !action.equals(NS + method)))
                throw new Fault("soap:Client", "Server did not recognize the value of HTTP Header SOAPAction: "
                        + (action.isEmpty() ? NS + method : action) + ".");
            Map<String, String> params = new HashMap<>();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element) params.put(n.getLocalName(), n.getTextContent());
            String host = ex.getRequestHeaders().getFirst("Host");
            String result = invoke(method, params, host == null ? address() : host);
            send(ex, 200, "text/xml; charset=utf-8", envelope("<" + method + "Response xmlns=\"" + NS + "\"><" + method + "Result>"
                    + escape(result) + "</" + method + "Result></" + method + "Response>"));
        } catch (Fault f) {
            send(ex, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>" + f.code + "</faultcode><faultstring>"
                    + escape(f.getMessage()) + "</faultstring><detail /></soap:Fault>"));
        }
    }

    private static Element bodyElement(byte[] xml) throws Fault {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
            for (Node n = env.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element && "Body".equals(n.getLocalName()))
                    for (Node m = n.getFirstChild(); m != null; m = m.getNextSibling())
                        if (m instanceof Element) return (Element) m;
            throw new Fault("soap:Client", "Server was unable to process request. ---> The SOAP Body is empty or missing.");
        } catch (Fault f) {
            throw f;
        } catch (Exception e) {
            throw new Fault("soap:Client", "Server was unable to read request. ---> " + e.getMessage());
        }
    }

    private static byte[] envelope(String inner) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body>" + inner + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
        }
    }
}
