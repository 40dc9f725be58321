/*
 * Sends an IssueCopyBill request for the master screen's bill id once the confirmation dialog
 * answers, and shows the progress dialog while it runs. The shared request info gets the bill id
 * and service name before it is turned into the info parameter.
 */
package app.ui;

import com.google.gson.Gson;
import com.belsator.customer.Master;
import app.util.AppUtils;
import org.ksoap2.serialization.PropertyInfo;
import app.support.DialogResult;
import app.support.DialogResultListener;

import java.util.ArrayList;

public class IssueCopyBillConfirmListener implements DialogResultListener {

    public final Master master;

    public IssueCopyBillConfirmListener(Master master) {
        this.master = master;
    }

    @Override
    public void onResult(DialogResult result) {
        // The result value is not checked, so every answer to the dialog sends the request.
        AppConfig.currentInfo.Bill_Identifier = master.billId;
        AppConfig.currentInfo.Service_Name = "IssueCopyBill";

        final ArrayList<PropertyInfo> parameterList = new ArrayList<>();

        PropertyInfo parameter = new PropertyInfo();
        parameter.name = "billId";
        parameter.setValue(master.billId);
        // The bill id is declared to the SOAP layer as Long, while user and pass are sent
        // encrypted as strings.
        parameter.type = Long.class;
        parameterList.add(parameter);

        parameter = new PropertyInfo();
        parameter.name = "user";
        parameter.setValue(AppUtils.encrypt(AppConfig.username));
        parameter.type = String.class;
        parameterList.add(parameter);

        parameter = new PropertyInfo();
        parameter.name = "pass";
        parameter.setValue(AppUtils.encrypt(AppConfig.servicePassword));
        parameter.type = String.class;
        parameterList.add(parameter);

        parameter = new PropertyInfo();
        parameter.name = "info";
        parameter.setValue(new Gson().toJson(AppConfig.currentInfo));
        parameter.type = String.class;
        parameterList.add(parameter);


        master.service.execute3(master, "IssueCopyBill", parameterList, 1);
        AppUtils.showProgress(master);

    }
}
