// Stand-in for the company's SMS gateway (the province numbers Master.sendSms texts), which can't be had here:
// under Robolectric it reads what the app sent through SmsManager, answers AndroidApp*<mode>*<payload> requests
// and *P*/*D* registrations from the same data as CustomersService, and delivers the reply as a real
// SMS_RECEIVED broadcast of hand-built 3GPP SMS-DELIVER PDUs (UCS-2, concatenated when long).
package stubs;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.SubscriptionManager;
import app.support.PayloadCrypto;
import com.android.internal.telephony.ISms;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

public class SmsGateway {
    public static final int SUBSCRIPTION_ID = 1;
    static final String INVALID = "درخواست نامعتبر است";
    /** Mode of an AndroidApp* request → the web service method whose answer the reply carries (6: DebitAmount). */
    static final Map<String, String> MODES = Map.of("1", "GetBillInfo", "2", "GetCustomerRank", "3", "PaymentHistory",
            "4", "GetConsumptionAndBills", "5", "GetSubscriberOutage", "6", "GetDebits");
    private static int reference;

    private final CustomersService service;
    private String deviceNumber = "09137654321";
    private final List<String[]> sent = new ArrayList<>();

    public SmsGateway(CustomersService service) { this.service = service; }

    /** The app's own number: the sender the gateway sees, whose mobile *P* / *D* register and remove. */
    public SmsGateway setDeviceNumber(String number) { deviceNumber = number; return this; }

    public String deviceNumber() { return deviceNumber; }

    /** Every SMS the gateway delivered, {from, text}, oldest first. */
    public List<String[]> sent() { return new ArrayList<>(sent); }

    /** A fake "isms" system service, so SmsManager.getDefault() divides and sends under Robolectric. */
    public static void install() {
        ShadowServiceManager.addBinderService("isms", ISms.class, new FakeIsms());
    }

    static final class FakeIsms extends ISms.Default {
        private final Binder binder = new Binder();

        FakeIsms() { binder.attachInterface(this, "com.android.internal.telephony.ISms"); }

        @Override public int getPreferredSmsSubscription() { return SUBSCRIPTION_ID; }

        @Override public IBinder asBinder() { return binder; }
    }

    /**
     * Answers what the app last sent through SmsManager.getDefault() (multipart or single text), delivering the
     * reply from the number it was sent to, and forgets the request. Returns the reply text, or null when the
     * app sent nothing.
     */
    public String deliverReplies(Context context) {
        ShadowSmsManager shadow = Shadow.extract(SmsManager.getDefault());
        String to, text;
        if (shadow.getLastSentMultipartTextMessageParams() != null) {
            to = shadow.getLastSentMultipartTextMessageParams().getDestinationAddress();
            text = String.join("", shadow.getLastSentMultipartTextMessageParams().getParts());
            shadow.clearLastSentMultipartTextMessageParams();
        } else if (shadow.getLastSentTextMessageParams() != null) {
            to = shadow.getLastSentTextMessageParams().getDestinationAddress();
            text = shadow.getLastSentTextMessageParams().getText();
            shadow.clearLastSentTextMessageParams();
        } else {
            return null;
        }
        String reply = reply(text);
        deliver(context, to, reply);
        return reply;
    }

    /** The gateway's answer to a request text from deviceNumber. */
    public String reply(String text) {
        text = text.trim();
        Matcher reg = Pattern.compile("\\*([PD])\\*(\\d+)#").matcher(text);
        if (reg.matches()) return register(reg.group(1).equals("P"), reg.group(2));
        String[] parts = text.split("\\*", 3);
        if (parts.length < 3 || !parts[0].equals("AndroidApp") || !MODES.containsKey(parts[1])) return INVALID;
        String json = CustomersService.decrypt(parts[2]);
        String billId;
        try {
            billId = JsonParser.parseString(json).getAsJsonObject().get("billId").getAsString();
        } catch (RuntimeException e) {
            return INVALID;
        }
        String answer;
        if (parts[1].equals("6")) {
            JsonArray a = new JsonArray();
            a.add(billId);
            String debits = service.answer("GetDebits", Map.of("billIds", a.toString()));
            JsonArray found = JsonParser.parseString(debits).getAsJsonArray();
            answer = found.isEmpty() ? "اشتراکی با شناسه قبض " + billId + " یافت نشد" : found.get(0).toString();
        } else {
            answer = service.answer(MODES.get(parts[1]), Map.of("billId", billId));
        }
        return "AndroidApp*" + parts[1] + "*" + encryptReply(answer);
    }

    private String register(boolean add, String billId) {
        synchronized (service.data()) {
            JsonObject c = service.customer(billId);
            if (c == null) return "اشتراکی با شناسه قبض " + billId + " یافت نشد";
            if (!c.has("SmsMobiles")) c.add("SmsMobiles", new JsonArray());
            JsonArray mobiles = c.getAsJsonArray("SmsMobiles");
            JsonElement me = JsonParser.parseString("\"" + deviceNumber + "\"");
            if (add) {
                if (!mobiles.contains(me)) mobiles.add(me);
                return "شماره " + deviceNumber + " برای اشتراک " + billId + " ثبت شد";
            }
            return mobiles.remove(me) ? "شماره " + deviceNumber + " از اشتراک " + billId + " حذف شد"
                    : "شماره " + deviceNumber + " برای اشتراک " + billId + " ثبت نشده بود";
        }
    }

    /** Encrypts so that the app's PayloadCrypto.decryptPayload opens it (same secret, same key derivation). */
    public static String encryptReply(String plain) {
        try {
            StringBuilder secret = new StringBuilder("YOUR_KEY_PREFIX");
            secret.append("+$GB!bM8k4gN\u2663\u25d9MKs".substring(0, 3));
            byte[] key = PayloadCrypto.buildKey(secret.toString());
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
            return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Delivers text from a number as the radio would: an SMS_RECEIVED broadcast of SMS-DELIVER PDUs, then runs the
     * main looper so receivers have had it. Checks that Telephony's own parser reads the text and sender back.
     */
    public Intent deliver(Context context, String from, String text) {
        Object[] pdus = pdus(from, text);
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        intent.putExtra("pdus", (java.io.Serializable) pdus);
        intent.putExtra("format", SmsMessage.FORMAT_3GPP);
        intent.putExtra(SubscriptionManager.EXTRA_SUBSCRIPTION_INDEX, SUBSCRIPTION_ID);
        StringBuilder back = new StringBuilder();
        for (SmsMessage m : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            back.append(m.getMessageBody());
            if (!from.equals(m.getOriginatingAddress()))
                throw new IllegalStateException("sender read back as " + m.getOriginatingAddress());
        }
        if (!back.toString().equals(text)) throw new IllegalStateException("body read back as " + back);
        sent.add(new String[] {from, text});
        context.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
        return intent;
    }

    /** 3GPP SMS-DELIVER PDUs (no SMSC, UCS-2); more than 70 characters go in 67-character parts with a concatenation UDH. */
    public static Object[] pdus(String from, String text) {
        List<String> segments = new ArrayList<>();
        if (text.length() <= 70) segments.add(text);
        for (int i = 0; text.length() > 70 && i < text.length(); ) {
            int end = Math.min(i + 67, text.length());
            if (end < text.length() && Character.isHighSurrogate(text.charAt(end - 1))) end--;
            segments.add(text.substring(i, end));
            i = end;
        }
        int ref;
        synchronized (SmsGateway.class) { ref = reference = (reference + 1) & 0xff; }
        boolean concat = segments.size() > 1;
        String digits = from.startsWith("+") ? from.substring(1) : from;
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        Object[] pdus = new Object[segments.size()];
        for (int s = 0; s < segments.size(); s++) {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            o.write(0x00);                                  // no service centre address
            o.write(concat ? 0x44 : 0x04);                  // SMS-DELIVER, no more messages, UDHI when concatenated
            o.write(digits.length());
            o.write(from.startsWith("+") ? 0x91 : 0x81);    // international / unknown numbering
            for (int i = 0; i < digits.length(); i += 2) {
                int lo = digits.charAt(i) - '0', hi = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xf;
                o.write(hi << 4 | lo);
            }
            o.write(0x00);                                  // protocol identifier
            o.write(0x08);                                  // data coding: UCS-2
            int[] ts = {now.getYear() % 100, now.getMonthValue(), now.getDayOfMonth(), now.getHour(), now.getMinute(), now.getSecond(), 0};
            for (int v : ts) o.write((v % 10) << 4 | v / 10);
            byte[] ud = segments.get(s).getBytes(StandardCharsets.UTF_16BE);
            if (concat) {
                o.write(6 + ud.length);
                o.writeBytes(new byte[] {5, 0, 3, (byte) ref, (byte) segments.size(), (byte) (s + 1)});
            } else {
                o.write(ud.length);
            }
            o.writeBytes(ud);
            pdus[s] = o.toByteArray();
        }
        return pdus;
    }
}
