/*
 * Handles a click in the readings dialog by sending a payment request to the
 * GetPaymentReqByCustomerInfoByDate service. It first checks that external storage may be written,
 * then builds SOAP parameters in a fixed order: bill id, the date text, up to five readings, the
 * encrypted user and password, and the shared current info as JSON. The parameters go out through
 * master.service.execute3, and a progress indicator is shown once the call has been handed off.
 */
package app.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.belsator.customer.Master;
import com.belsator.customer.R;
import com.belsator.customer.objects.CEditText;

import org.ksoap2.serialization.PropertyInfo;

import app.util.AppUtils;

import java.util.ArrayList;

public class PaymentRequestListener implements View.OnClickListener {
    /**
     * Its text is sent as the Date parameter exactly as typed, with no format check here.
     */
    public final CEditText dateText;
    public final Master master;
    public final Dialog dialog;

    public PaymentRequestListener(Master master,Dialog dialog,CEditText dateText) {
        this.master=master;
        this.dateText=dateText;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {

        // On API 23 and later, a missing permission triggers a request with code 1 and a return
        // without sending anything, so the user has to click again after granting it because
        // nothing in this method resumes the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && master.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(master, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
            return;
        }
        // Fields are looked up in the dialog on every click. Each later getText call sits inside a
        // try, so a field missing from the layout is treated the same way as unparseable text.
        EditText edtNormal=(EditText)dialog.findViewById(R.id.edtnormal);
        EditText edtPeak=(EditText)dialog.findViewById(R.id.edtpeak);
        EditText edtLow=(EditText)dialog.findViewById(R.id.edtlow);
        EditText edtReactive=(EditText)dialog.findViewById(R.id.edtreactive);
        EditText edtDemand=(EditText)dialog.findViewById(R.id.edtdimand);
        // AppConfig.currentInfo is a shared static object. It is changed here and serialized into
        // the info parameter at the end, so these assignments must come before the Gson call.
        AppConfig.currentInfo.Bill_Identifier = master.billId;
        AppConfig.currentInfo.Service_Name = "GetPaymentReqByCustomerInfoByDate";
        ArrayList<PropertyInfo> serviceParams = new ArrayList<>();


        // The service receives parameters in the order they are added to this list.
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


        // Normal, Peak and Low are sent only when they parse; reactive and dimand fall back to 0
        try {
            // Double.parseDouble trims surrounding whitespace, so " 12.5 " is sent as 12.5, while
            // an empty or non-numeric entry throws and the Normal parameter is left out entirely.
            double normal=Double.parseDouble(edtNormal.getText().toString());
            param = new PropertyInfo();
            param.setName("Normal");
            param.setValue(normal);
            param.setType(Double.class);
            serviceParams.add(param);
        }catch (Exception ex){

        }
        try {
            double peak=Double.parseDouble(edtPeak.getText().toString());
            param = new PropertyInfo();
            param.setName("Peak");
            param.setValue(peak);
            param.setType(Double.class);
            serviceParams.add(param);
        }catch (Exception ex){

        }
        try {
            double low=Double.parseDouble(edtLow.getText().toString());
            param = new PropertyInfo();
            param.setName("Low");
            param.setValue(low);
            param.setType(Double.class);
            serviceParams.add(param);
        }catch (Exception ex){

        }
        try {
            // Unlike the three readings above, a blank or invalid reactive entry is still sent,
            // with the value 0.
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




        // The user name and service password are passed through AppUtils.encrypt before being
        // added as plain string parameters.
        param = new PropertyInfo();
        param.setName("user");
        param.setValue(AppUtils.encrypt(AppConfig.username));
        param.setType(String.class);
        serviceParams.add(param);

        param = new PropertyInfo();
        param.setName("pass");
        param.setValue(AppUtils.encrypt(AppConfig.servicePassword));
        param.setType(String.class);
        serviceParams.add(param);

        // The JSON reflects the bill id and service name set at the top of the method.
        param = new PropertyInfo();
        param.setName("info");
        param.setValue(new Gson().toJson(AppConfig.currentInfo));
        param.setType(String.class);
        serviceParams.add(param);


        // This method name must stay in step with the Service_Name stored in currentInfo, because
        // both reach the service.
        master.service.execute3(master, "GetPaymentReqByCustomerInfoByDate",
                serviceParams,
                4);
        // The indicator appears after execute3 returns, and nothing in this method dismisses it.
        AppUtils.showProgress(master);
    }
}
