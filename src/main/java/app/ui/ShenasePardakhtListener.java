/*
 * Sends the bill id, the date and five readings to the GetShenasePardakhtByCustomerInfoByDate
 * service through master.service.execute2, then opens a payment page in the browser using the pay
 * id returned in the callback. Unlike the payment request listener, it sends every reading, using
 * 0 for any that fails to parse. It also attaches no credentials or info and checks no permission.
 * The progress dialog shown at the end is closed by the callback before the browser is launched.
 */
package app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.belsator.customer.Master;
import com.belsator.customer.R;
import com.belsator.customer.objects.CEditText;

import org.ksoap2.serialization.PropertyInfo;

import app.support.DataCallback;
import app.util.AppUtils;

import java.util.ArrayList;

public class ShenasePardakhtListener implements View.OnClickListener {
    public final CEditText dateText;
    public final Master master;
    public final Dialog dialog;

    public ShenasePardakhtListener(Master master,Dialog dialog,CEditText dateText) {
        this.master=master;
        this.dateText=dateText;
        this.dialog = dialog;
    }
    @Override
    public void onClick(final View view) {

        // These views use the same ids as in the payment request dialog, so both listeners can be
        // bound to the same layout.
        EditText edtNormal=(EditText)dialog.findViewById(R.id.edtnormal);
        EditText edtPeak=(EditText)dialog.findViewById(R.id.edtpeak);
        EditText edtLow=(EditText)dialog.findViewById(R.id.edtlow);
        EditText edtReactive=(EditText)dialog.findViewById(R.id.edtreactive);
        EditText edtDemand=(EditText)dialog.findViewById(R.id.edtdimand);
        ArrayList<PropertyInfo> serviceParams = new ArrayList<>();


        // The parameter order is the order of addition: bill id, date, then the five readings.
        PropertyInfo param = new PropertyInfo();
        param.setName("billId");
        param.setValue(master.billId);
        param.setType(Long.class);
        serviceParams.add(param);


        param = new PropertyInfo();
        param.setName("Date");
        param.setValue(dateText.getText().toString());
        param.setType(String.class);
        serviceParams.add(param);



        // An entry of "" or "abc" throws NumberFormatException, and Normal is then sent as 0, so
        // the service cannot tell a blank field from a real zero.
        try {
            double normal=Double.parseDouble(edtNormal.getText().toString());
            param = new PropertyInfo();
            param.setName("Normal");
            param.setValue(normal);
            param.setType(Double.class);
            serviceParams.add(param);
        }catch (Exception ex){
            param = new PropertyInfo();
            param.setName("Normal");
            param.setValue(0);
            param.setType(Double.class);
            serviceParams.add(param);
        }
        try {
            double peak=Double.parseDouble(edtPeak.getText().toString());
            param = new PropertyInfo();
            param.setName("Peak");
            param.setValue(peak);
            param.setType(Double.class);
            serviceParams.add(param);
        }catch (Exception ex){
            param = new PropertyInfo();
            param.setName("Peak");
            param.setValue(0);
            param.setType(Double.class);
            serviceParams.add(param);
        }
        try {
            double low=Double.parseDouble(edtLow.getText().toString());
            param = new PropertyInfo();
            param.setName("Low");
            param.setValue(low);
            param.setType(Double.class);
            serviceParams.add(param);
        }catch (Exception ex){
            param = new PropertyInfo();
            param.setName("Low");
            param.setValue(0);
            param.setType(Double.class);
            serviceParams.add(param);
        }
        try {
            double reactive=Double.parseDouble(edtReactive.getText().toString());
            param = new PropertyInfo();
            param.setName("reactive");
            param.setValue(reactive);
            param.setType(Double.class);
            serviceParams.add(param);
        }catch (Exception ex){
            param = new PropertyInfo();
            param.setName("reactive");
            param.setValue(0);
            param.setType(Double.class);
            serviceParams.add(param);
        }
        try {
            double demand=Double.parseDouble(edtDemand.getText().toString());
            param = new PropertyInfo();
            param.setName("dimand");
            param.setValue(demand);
            param.setType(Double.class);
            serviceParams.add(param);
        }catch (Exception ex){
            param = new PropertyInfo();
            param.setName("dimand");
            param.setValue(0);
            param.setType(Double.class);
            serviceParams.add(param);
        }


        // The reply arrives through the anonymous DataCallback below, which receives the pay id as
        // its first argument.
        master.service.execute2(master, "GetShenasePardakhtByCustomerInfoByDate",
                serviceParams,
              new DataCallback() {
                  @Override
                  public void onDataReady(String payId, Object obj) {
                      // Any exception from dismissing the progress dialog is ignored, so the
                      // payment page still opens.
                      try {
                          AppUtils.progressDialog.dismiss();
                      }catch (Exception ex){}
                      try {

                          // The page address is built from the server address, the bill id and the
                          // returned payId, which are joined directly into the query string.
                          String url = "http://"+ AppConfig.serverAddress +"/androidservices/Pardakht.html?billid=" +
                                  master.billId + "&payid="+ payId+"&bank=samankish";
                          // ACTION_VIEW lets the system choose a browser. If no app can handle it,
                          // startActivity throws, and the catch below shows the error dialog.
                          Intent i2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                          master.startActivity(i2);

                      }catch (Exception ex){
                          AppUtils.showError(master,"","\u062f\u0631\u06cc\u0627\u0641\u062a \u0628\u0627 \u062e\u0637\u0627 \u0645\u0648\u0627\u062c\u0647 \u0634\u062f. \u0644\u0637\u0641\u0627 \u0645\u062c\u062f\u062f\u0627 \u0633\u0639\u06cc \u0646\u0645\u0627\u06cc\u06cc\u062f");
                      }
                  }
              } );
        // The progress dialog is shown right after the request is dispatched, and the callback
        // above dismisses it.
        AppUtils.showProgress(master);
    }
}
