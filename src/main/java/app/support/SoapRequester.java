package app.support;

import android.content.Context;
import android.os.AsyncTask;

import app.ui.AppConfig;

import java.util.ArrayList;
import java.util.Vector;

import k.b.e.g_2;
import k.b.e.i_2;
import k.b.e.j_2;
import k.b.e.k_2;
import k.b.e.l;
import k.b.f.b_2;

public class SoapRequester {
    public static String serviceMethod;
    public ArrayList<i_2> items;
    public DataCallback callback;
    public Context context;
    public Object payload;

    public void execute2(Context context, String serviceMethod, ArrayList<i_2> items, DataCallback callback) {
        this.context = context;
        this.serviceMethod = serviceMethod;
        this.items = items;
        this.callback = callback;
        new SoapTask().execute();
    }

    public void execute3(Context context, String serviceMethod, ArrayList<i_2> items, Object param) {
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
        public ArrayList<i_2> items;
        public DataCallback callback;

        public SoapTask() {
            payload = SoapRequester.this.payload;
            items = SoapRequester.this.items;
            callback = SoapRequester.this.callback;
            soapAction = "http://tempuri.org/" + SoapRequester.this.serviceMethod;
            methodName = SoapRequester.this.serviceMethod;
            namespace = "http://tempuri.org/";
            endpoint = "http://" + AppConfig.lastEnteredCode + "/AndroidServices/Customers.asmx";
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public String doInBackground(Void... voids) {
            Object result = null;
            j_2 request = new j_2(namespace, methodName);
            try {
                if (items != null) {
                    for (int i = 0; i < items.size(); i++) {
                        i_2 item = items.get(i);
                        request.d.addElement(item);
                    }
                }
                // SOAP 1.1 envelope
                l envelope = new l(110);
                envelope.k_4 = true;
                envelope.b = request;
                b_2 transport = new b_2(endpoint, 50000);
                transport.a(soapAction, envelope);
                Object _result = envelope.a_4;
                if (_result != null) {
                    if (_result instanceof k.b.d_2)
                        throw (k.b.d_2) _result;
                    g_2 response = (g_2) _result;
                    if (response.a() != 0) {
                        if (response.a() == 1)
                            result = response.a(0);
                        else {
                            result = new Vector();
                            for (int i = 0; i < response.a(); i++)
                                ((Vector) result).add(response.a(i));
                        }
                    }
                }
                result_ = ((k_2) result).toString();
            } catch (Exception ex) {
                result_ = ex.getMessage();
                ex.printStackTrace();
            }
            return result_;
        }

        @Override
        public void onPostExecute(String result) {
            if (callback == null)
                callback = (DataCallback) context;
            callback.onDataReady(result != null ? result : "", payload);
        }
    }
}
