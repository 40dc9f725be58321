// Stand-in for ksoap2's HttpTransportSE (the library is not served): only the members this app calls.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/** Sends a SOAP 1.1 request over HTTP(S) POST and parses the reply into the envelope. */
public class HttpTransportSE {
    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeoutMillis) {
        this.url = url;
        this.timeout = timeoutMillis;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        byte[] request = envelope.writeRequest().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // The action is always wrapped in double quotes; ksoap2 sends a given action unchanged
            // and sends a pair of quotes only when the action is null.
            conn.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            conn.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(request);
            }
            int status = conn.getResponseCode();
            if (status != 200 && status != 500)
                throw new IOException("HTTP request failed, HTTP status: " + status + " " + conn.getResponseMessage());
            InputStream in = status == 200 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) throw new IOException("HTTP status " + status + " with an empty body");
            try (InputStream body = in) {
                envelope.parseResponse(body);
            } catch (IOException e) {
                throw new IOException("HTTP status " + status + ": " + e.getMessage(), e);
            }
        } finally {
            conn.disconnect();
        }
    }
}
