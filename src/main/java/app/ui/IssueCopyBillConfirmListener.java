package app.ui;

import com.google.gson.Gson;
import com.belsator.customer.Master;
import e.d.a.b.c.n.q;
import k.b.e.i_2;
import app.support.DialogResult;
import app.support.DialogResultListener;

import java.util.ArrayList;

public class IssueCopyBillConfirmListener implements DialogResultListener {

    public final Master master;

    public IssueCopyBillConfirmListener(Master master) {
        this.master = master;
    }

    /**
     * The result is not checked, so any dialog result sends the copy-bill request, not only YES.
     */
    @Override
    public void onResult(DialogResult result) {
        // currentInfo must be filled before it is serialized into the "info" parameter below, or
        // stale values are sent.
        AppConfig.currentInfo.Bill_Identifier = master.billId;
        AppConfig.currentInfo.Service_Name = "IssueCopyBill";

        final ArrayList<i_2> parameterList = new ArrayList<>();

        i_2 parameter = new i_2();
        parameter.b = "billId";
        parameter.e = master.billId;
        parameter.f = Long.class;
        parameterList.add(parameter);

        parameter = new i_2();
        parameter.b = "user";
        parameter.e = q.d(AppConfig.username);
        parameter.f = String.class;
        parameterList.add(parameter);

        parameter = new i_2();
        parameter.b = "pass";
        parameter.e = q.d(AppConfig.servicePassword);
        parameter.f = String.class;
        parameterList.add(parameter);

        parameter = new i_2();
        parameter.b = "info";
        parameter.e = new Gson().toJson(AppConfig.currentInfo);
        parameter.f = String.class;
        parameterList.add(parameter);


        // Parameters go out in list order: billId, user, pass, info.
        master.serviceClient.callService(master, "IssueCopyBill", parameterList, 1);
        q.c(master);

    }
}
