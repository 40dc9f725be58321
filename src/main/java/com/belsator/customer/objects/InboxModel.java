/*
 * A row of the inbox database, plus a helper that reads the appKeys JSON into a Content holding
 * type, url, billId and payId.
 */
package com.belsator.customer.objects;

import com.google.gson.Gson;

public class InboxModel {
    public int id;
    public String title;
    public String alert;
    public String appKeys;
    public boolean isRead;

    public static class Content {
        public String type;
        public String url;
        public String billId;
        public String payId;
    }

    // The pushed appKeys JSON: what tapping the message opens
    public Content getContent() {
        // Gson returns null for null or empty appKeys, so a blank Content is returned instead.
        // Keys missing from the JSON leave fields null: {} gives a Content whose type is null.
        Content content = new Gson().fromJson(appKeys, Content.class);
        return content != null ? content : new Content();
    }
}
