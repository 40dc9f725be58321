/*
 * Entry screen where a bill id is typed or chosen. onCreate restores AppConfig.bills from the
 * "bills" preference and wires five buttons: open Master for the typed id, saved bills, add a
 * bill, find bills by national code, and the inbox. It then sends GetDebits for the saved bills
 * and GetLastVersion. The static helpers build the list and input dialogs and the service
 * requests, whose replies go to listener classes or to the inline version callback.
 * requestLastVersion compares the reply's VersionCode with the installed one and offers an APK
 * download when it is higher.
 */
package com.belsator.customer;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.belsator.customer.objects.BillIdEntity;
import com.belsator.customer.objects.CTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

import app.support.ApkDownloader;
import app.support.DataCallback;
import app.support.FeedbackForm;
import app.support.SoapRequester;
import app.ui.AddBillClickListener;
import app.ui.AppConfig;
import app.ui.BillListResponseListener;
import app.ui.DebitUpdateResponseListener;
import app.ui.MainCancelClickListener;
import app.ui.NationalCodeCheckClickListener;
import app.ui.OkDismissClickListener;
import app.ui.ProgressCloseClickListener;
import app.ui.SpinnerItemClickListener;
import app.ui.adapters.BillIdAdapter;
import app.ui.adapters.WhatsNewAdapter;
import app.util.AppUtils;

import java.util.ArrayList;

/**
 * The bill id entry: opens a bill's service menu, keeps saved bills, finds bills by national
 * code, and on start updates the saved bills' debits and checks for a newer version.
 */
public class Main extends AppCompatActivity {
    /**
     * Read only when Ok is pressed; its text is passed on as it stands.
     */
    public EditText billIdField;
    /**
     * One requester carries every request this screen sends.
     */
    public SoapRequester serviceClient = new SoapRequester();
    public SharedPreferences preferences;
    /**
     * Made once from preferences; edits through it are stored only when commit or apply is called.
     */
    public SharedPreferences.Editor prefsEditor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = preferences.edit();
        // The empty default means nothing was saved yet, and AppConfig.bills keeps the value it
        // already had.
        String saved = preferences.getString("bills", "");
        // The stored value is Base64 of the Gson JSON of the list, the form BillUpdateCallback
        // writes. The TypeToken keeps BillIdEntity as the element type, so entries are not read
        // back as maps.
        if (!saved.equals(""))
            AppConfig.bills = new Gson().fromJson(AppUtils.decode(saved), new TypeToken<ArrayList<BillIdEntity>>() {
            }.getType());

        billIdField = (EditText) findViewById(R.id.edt_billid);
        findViewById(R.id.btnok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main.this, Master.class);
                // No check is made here, so an empty field still opens Master with an empty billid
                // extra.
                intent.putExtra("billid", billIdField.getText().toString());
                startActivity(intent);
            }
        });
        findViewById(R.id.btnbills).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter is given AppConfig.bills itself, so it shows the list as restored or
                // changed in this process.
                Dialog dialog = listDialog(Main.this, "قبض های ذخیره شده");
                ListView list = (ListView) dialog.findViewById(R.id.lst);
                list.setAdapter(new BillIdAdapter(Main.this, AppConfig.bills));
                // A tapped entry is handled by SpinnerItemClickListener, which also receives the
                // dialog.
                list.setOnItemClickListener(new SpinnerItemClickListener(Main.this, dialog));
                dialog.findViewById(R.id.exit).setOnClickListener(new MainCancelClickListener(Main.this, dialog));
                dialog.show();
            }
        });
        findViewById(R.id.btnadd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both input dialogs reuse the dialog_getphone layout and change only the title.
                Dialog dialog = inputDialog(Main.this, "یک نام برای این شناسه قبض وارد نمایید");
                dialog.findViewById(R.id.btnok).setOnClickListener(new AddBillClickListener(Main.this, dialog));
                dialog.findViewById(R.id.btncancel).setOnClickListener(new MainCancelClickListener(Main.this, dialog));
                dialog.show();
            }
        });
        findViewById(R.id.btnnational).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = inputDialog(Main.this, "کد ملی خود را وارد نمایید");
                dialog.findViewById(R.id.btnok).setOnClickListener(new NationalCodeCheckClickListener(Main.this, dialog));
                // Cancel here goes to OkDismissClickListener, while the add dialog's cancel uses
                // MainCancelClickListener.
                dialog.findViewById(R.id.btncancel).setOnClickListener(new OkDismissClickListener(Main.this, dialog));
                dialog.show();
            }
        });
        findViewById(R.id.btninbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Main.this, InboxActivity.class));
            }
        });

        // GetDebits is sent only when at least one bill is saved; the version check is sent on
        // every creation.
        if (AppConfig.bills.size() > 0)
            requestDebits(this);
        requestLastVersion(this);
    }

    /**
     * Returned unshown, so the caller can attach listeners first and then call show.
     */
    public static Dialog inputDialog(Main main, String title) {
        Dialog dialog = new Dialog(main);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_getphone);
        ((CTextView) dialog.findViewById(R.id.title)).setText(title);
        return dialog;
    }

    public static Dialog listDialog(Main main, String title) {
        Dialog dialog = new Dialog(main);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_tozi);
        ((CTextView) dialog.findViewById(R.id.title)).setText(title);
        return dialog;
    }

    /**
     * The national code goes as plain text while the login is encrypted; the reply goes to
     * BillListResponseListener, and the progress dialog is shown once the request is queued.
     */
    public static void fetchBillIdsByNationalCode(Main main, String nationalCode) {
        ArrayList<PropertyInfo> arr = new ArrayList<>();
        arr.add(Master.property("NationalCode", nationalCode, String.class));
        arr.add(Master.property("user", AppUtils.encrypt(AppConfig.username), String.class));
        arr.add(Master.property("pass", AppUtils.encrypt(AppConfig.servicePassword), String.class));
        main.serviceClient.execute2(main, "GetBillIdsByNationalCode", arr, new BillListResponseListener(main));
        AppUtils.showProgress(main);
    }

    public static void showBillIdsDialog(Main main, ArrayList<BillIdEntity> billIds) {
        // A null list and an empty list both end in the not-found message, with no list dialog.
        if (billIds == null || billIds.size() == 0) {
            AppUtils.showError(main, "", "شناسه قبضی برای این کد ملی یافت نشد");
            return;
        }
        // Only the Bill field of each entry is listed, in the reply's order; two entries give two
        // rows.
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < billIds.size(); i++)
            ids.add(billIds.get(i).Bill);
        Dialog dialog = listDialog(main, "شناسه های قبض");
        ListView list = (ListView) dialog.findViewById(R.id.lst);
        list.setAdapter(new ArrayAdapter<>(main, R.layout.simple_spinner_item, ids));
        list.setOnItemClickListener(new SpinnerItemClickListener(main, dialog));
        // Exit here uses ProgressCloseClickListener, unlike the saved-bills dialog's
        // MainCancelClickListener.
        dialog.findViewById(R.id.exit).setOnClickListener(new ProgressCloseClickListener(main, dialog));
        dialog.show();
    }

    /**
     * Sends all saved ids as one JSON array string, such as ["123","456"] for two bills. No
     * progress dialog is shown, and the reply goes to DebitUpdateResponseListener.
     */
    public static void requestDebits(Main main) {
        ArrayList<String> billIds = new ArrayList<>();
        for (int i = 0; i < AppConfig.bills.size(); i++)
            billIds.add(AppConfig.bills.get(i).Bill);
        ArrayList<PropertyInfo> arr = new ArrayList<>();
        arr.add(Master.property("billIds", new Gson().toJson(billIds), String.class));
        arr.add(Master.property("user", AppUtils.encrypt(AppConfig.username), String.class));
        arr.add(Master.property("pass", AppUtils.encrypt(AppConfig.servicePassword), String.class));
        main.serviceClient.execute2(main, "GetDebits", arr, new DebitUpdateResponseListener(main));
    }

    public static void requestLastVersion(final Main main) {
        // Sent with an empty parameter list, not even the encrypted login.
        main.serviceClient.execute2(main, "GetLastVersion", new ArrayList<PropertyInfo>(), new DataCallback() {
            @Override
            public void onDataReady(String data, Object tag) {
                try {
                    // A reply that is not an object with VersionCode, WhatsNew and Url throws; the
                    // stack trace is printed and nothing is shown.
                    JSONObject version = new JSONObject(data);
                    // A reply VersionCode of 12 against an installed 11 offers the update; 11 or
                    // lower does nothing.
                    int current = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionCode;
                    if (version.getInt("VersionCode") > current) {
                        // WhatsNew is turned back into a string so Gson can read it as a list of
                        // FeedbackForm for WhatsNewAdapter.
                        ArrayList<FeedbackForm> notes = new Gson().fromJson(version.getJSONArray("WhatsNew").toString(),
                                new TypeToken<ArrayList<FeedbackForm>>() {
                                }.getType());
                        showUpdateDialog(main, notes, version.getString("Url"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void showUpdateDialog(final Main main, ArrayList<FeedbackForm> notes, final String url) {
        final Dialog dialog = new Dialog(main);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_whatsnew);
        ((CTextView) dialog.findViewById(R.id.title)).setText("نسخه جدید برنامه");
        ((ListView) dialog.findViewById(R.id.lst)).setAdapter(new WhatsNewAdapter(main, notes));
        dialog.findViewById(R.id.btnok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The offer dialog closes first. The ProgressDialog is set up but not shown here,
                // and goes to ApkDownloader with the URL and the file name customer.apk.
                dialog.dismiss();
                ProgressDialog progress = new ProgressDialog(main);
                progress.setMessage("در حال دریافت نسخه جدید");
                progress.setIndeterminate(true);
                progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progress.setCancelable(false);
                new ApkDownloader(main, progress, "customer.apk").execute(url);
            }
        });
        dialog.findViewById(R.id.btncancel).setOnClickListener(new OkDismissClickListener(main, dialog));
        dialog.show();
    }

    /**
     * On Android 8.0 and later a notification needs a channel, so "bills" is created each time;
     * creating an existing channel again only updates its name, here the title. Id 1 is always
     * used, so each call replaces the previous notification.
     */
    public void showNotification(String title, String text) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel("bills", title, NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify(1, new NotificationCompat.Builder(this, "bills")
                .setSmallIcon(R.drawable.i6)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .build());
    }
}
