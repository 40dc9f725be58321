/*
 * Sends a SOAP 1.1 call to an ASMX service on the configured server and hands the reply text back
 * on the UI thread. A caller fills the requester's fields through execute2 or execute3, and the
 * SoapTask constructor copies them at once. doInBackground adds the properties, posts the envelope
 * and turns a single primitive reply into a string, or into an exception message on failure.
 * onPostExecute then passes that string and the payload to the explicit callback, or to the
 * context cast to DataCallback.
 */
package app.support;

import android.content.Context;
import android.os.AsyncTask;

import app.ui.AppConfig;

import java.util.ArrayList;
import java.util.Vector;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SoapRequester {
    /**
     * Static, so every requester shares it, even though the execute methods assign it through
     * this.
     */
    public static String serviceMethod;
    public ArrayList<PropertyInfo> items;
    public DataCallback callback;
    public Context context;
    public Object payload;

    /**
     * Reports to the given callback; payload keeps its current value, which is null unless an
     * earlier execute3 set it, and comes back as the tag.
     */
    public void execute2(Context context, String serviceMethod, ArrayList<PropertyInfo> items, DataCallback callback) {
        this.context = context;
        this.serviceMethod = serviceMethod;
        this.items = items;
        this.callback = callback;
        new SoapTask().execute();
    }

    /**
     * Reports to the context itself, which must implement DataCallback or onPostExecute throws a
     * ClassCastException; param comes back as the tag.
     */
    public void execute3(Context context, String serviceMethod, ArrayList<PropertyInfo> items, Object param) {
        this.context = context;
        this.serviceMethod = serviceMethod;
        this.items = items;
        payload = param;
        callback = null;
        new SoapTask().execute();
    }

    public class SoapTask extends AsyncTask<Void, Void, String> {
        public Object payload;
        public String result_ = "";
        public String soapAction;
        public String namespace;
        public String methodName;
        public String endpoint;
        public ArrayList<PropertyInfo> items;
        public DataCallback callback;

        public SoapTask() {
            payload = SoapRequester.this.payload;
            items = SoapRequester.this.items;
            callback = SoapRequester.this.callback;
            // The action is the namespace followed by the method name, so a method GetX gives the
            // namespace text with GetX appended.
            soapAction = "http://tempuri.org/" + SoapRequester.this.serviceMethod;
            methodName = SoapRequester.this.serviceMethod;
            namespace = "http://tempuri.org/";
            // The host is read from AppConfig.serverAddress at the moment the task is built.
            endpoint = "http://" + AppConfig.serverAddress + "/AndroidServices/Customers.asmx";
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public String doInBackground(Void... voids) {
            Object result = null;
            SoapObject request = new SoapObject(namespace, methodName);
            try {
                // Properties are added in list order; a null list sends the call with no
                // parameters.
                if (items != null) {
                    for (int i = 0; i < items.size(); i++) {
                        PropertyInfo item = items.get(i);
                        request.addProperty(item);
                    }
                }
                // SOAP 1.1 envelope
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
                // Makes the envelope serialize in the style ASMX services expect.
                envelope.dotNet = true;
                envelope.bodyOut = request;
                // Waits up to 50000 ms for the call.
                HttpTransportSE transport = new HttpTransportSE(endpoint, 50000);
                transport.call(soapAction, envelope);
                Object _result = envelope.bodyIn;
                if (_result != null) {
                    // A fault body is rethrown so its message becomes the result.
                    if (_result instanceof SoapFault)
                        throw (SoapFault) _result;
                    KvmSerializable response = (KvmSerializable) _result;
                    // A single property is taken as is, several are gathered into a Vector, and
                    // none leaves result null.
                    if (response.getPropertyCount() != 0) {
                        if (response.getPropertyCount() == 1)
                            result = response.getProperty(0);
                        else {
                            result = new Vector();
                            for (int i = 0; i < response.getPropertyCount(); i++)
                                ((Vector) result).add(response.getProperty(i));
                        }
                    }
                }
                // Only a single primitive reply yields text; a Vector fails the cast and a null
                // result raises a NullPointerException, and both end in the catch.
                result_ = ((SoapPrimitive) result).toString();
            } catch (Exception ex) {
                // The message can be null, and onPostExecute turns that into an empty string.
                result_ = ex.getMessage();
                ex.printStackTrace();
            }
            return result_;
        }

        @Override
        public void onPostExecute(String result) {
            // Runs on the UI thread once doInBackground has returned.
            if (callback == null)
                callback = (DataCallback) context;
            callback.onDataReady(result != null ? result : "", payload);
        }
    }
}
