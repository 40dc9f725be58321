/*
 * Runs the main menu screen for one bill identifier. It brands the screen by the selected province
 * and fills a grid of services. For each tapped item it either calls a SOAP web service or sends
 * an encrypted SMS request. The full flag picks between those two channels and also decides which
 * items loadMenuItems shows. Web-service calls made with execute3 pass this activity as their
 * DataCallback, with integer tags that match the cases of onDataReady; SMS replies arrive as
 * broadcasts or launch extras, and service_response maps them onto the same handlers. Most helpers
 * are static, take the Master and write the shared AppConfig.currentInfo before serializing it, so
 * a request has to set its bill and service name before it builds the info parameter.
 */
package com.belsator.customer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.belsator.customer.objects.CEditText;
import com.belsator.customer.objects.CTextView;
import com.belsator.customer.objects.CustomerRankEntity;
import com.belsator.customer.objects.DebitAmount;
import com.belsator.customer.objects.InfoEntity;
import com.belsator.customer.objects.InputSmsServiceEntity;
import com.belsator.customer.objects.KV;
import com.belsator.customer.objects.OfficerEntity;

import app.util.AppUtils;

import app.ui.AppConfig;
import app.ui.ConnectionChecker;
import app.ui.IssueCopyBillConfirmListener;
import app.ui.AmountLimitResponseListener;
import app.ui.ConnectionToggleListener;
import app.ui.CustomerRankResponseListener;
import app.ui.OfficerCheckClickListener;
import app.ui.MasterDismissClickListener;
import app.ui.ReportResultCallback;
import app.ui.ReportOfficerClickListener;
import app.ui.ActivationCodeClickListener;
import app.ui.RegisterBillCallback;
import app.ui.PhoneSubmitClickListener;
import app.ui.SelectRoleClickListener;
import app.ui.BillUpdateCallback;
import app.ui.DatePickerClickListener;
import app.ui.PaymentRequestListener;
import app.ui.ShenasePardakhtListener;
import app.ui.DismissListener;
import app.ui.util.DateFormatter;
import app.ui.adapters.ItemAdapter;
import app.support.DataCallback;
import app.support.DialogResult;
import app.support.DialogResultListener;
import app.support.MenuItem;
import app.support.PayloadCrypto;
import app.support.SoapRequester;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.ksoap2.serialization.PropertyInfo;

import org.json.JSONObject;

/**
 * Implements DataCallback so that execute3 calls can return their replies to onDataReady, and the
 * listeners built by the static helpers below receive this activity to call back into.
 */
public class Master extends AppCompatActivity implements DataCallback {
    /**
     * Default shared preferences; the menu dialog reads the "connection" key from them, and treats
     * a missing key as true, meaning internet.
     */
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;
    /**
     * Grid that shows sources through ItemAdapter; its click listener dispatches on the item id
     * that the adapter reports.
     */
    public GridView lv;
    /**
     * One SoapRequester carries every web-service call in this class, both execute2 calls with
     * their own listeners and execute3 calls whose replies come back to onDataReady.
     */
    public SoapRequester service = new SoapRequester();
    /**
     * The empty default is overwritten in onCreate from the "billid" extra, and becomes null when
     * that extra is missing; the value is declared to the service as a Long and is also embedded
     * in SMS texts and activity extras.
     */
    public String billId = "";
    public ImageView menu;
    /**
     * Backing list for the grid; loadMenuItems clears and refills it, and the order of the list is
     * the order of the grid cells.
     */
    public ArrayList<MenuItem> sources = new ArrayList<>();
    public ProgressBar pr;
    /**
     * When true, menu taps call the web service directly; when false, most of them send an
     * encrypted SMS instead. loadMenuItems also reads it to hide or show items, so the list has to
     * be rebuilt after it changes.
     */
    public boolean full = false;

    /**
     * Sets up branding, the device id and server routing by bill id, then the SMS receiver, grid
     * and menu listeners and permission requests, and finally replays an SMS reply if the launch
     * intent carries one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView; called afterwards, the window throws
        // AndroidRuntimeException.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.master);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferencesEditor = preferences.edit();

        // Marks a fresh start; onResume clears the flag, so it reads true only from here until the
        // first resume.
        AppConfig.isFirstRun = true;
        pr = (ProgressBar) findViewById(R.id.prg);
        menu= (ImageView) findViewById(R.id.menu);


        // Each listed province sets its own title text and logo; a province not listed keeps
        // whatever the layout defines.
        if (AppConfig.selectedProvince.equals(AppConfig.Province.Kerman_Shomal)) {
            ((CTextView) findViewById(R.id.title)).setText(getString(R.string.KermanS));
            ((ImageView) findViewById(R.id.logo)).setImageResource(R.drawable.logo_semnan);
        } else if (AppConfig.selectedProvince.equals(AppConfig.Province.Bojnord)) {
            ((CTextView) findViewById(R.id.title)).setText(getString(R.string.Bojnord));
            ((ImageView) findViewById(R.id.logo)).setImageResource(R.drawable.logo_bojnord);
        } else if (AppConfig.selectedProvince.equals(AppConfig.Province.Kordestan)) {
            ((CTextView) findViewById(R.id.title)).setText(getString(R.string.Kordestan));
            ((ImageView) findViewById(R.id.logo)).setImageResource(R.drawable.logo_kord);
        } else if (AppConfig.selectedProvince.equals(AppConfig.Province.Kerman_Jonob)) {
            ((CTextView) findViewById(R.id.title)).setText(getString(R.string.KermanJ));
            ((ImageView) findViewById(R.id.logo)).setImageResource(R.drawable.logo_kerj);
        } else if (AppConfig.selectedProvince.equals(AppConfig.Province.Birjand)) {
            ((CTextView) findViewById(R.id.title)).setText(getString(R.string.Birjand));
            ((ImageView) findViewById(R.id.logo)).setImageResource(R.drawable.logo_birjand);
        } else if (AppConfig.selectedProvince.equals(AppConfig.Province.Ostan_Khorasan)) {
            ((CTextView) findViewById(R.id.title)).setText(getString(R.string.OstanKhorasanRazavi));
            ((ImageView) findViewById(R.id.logo)).setImageResource(R.drawable.logo_ostan);
        } else if (AppConfig.selectedProvince.equals(AppConfig.Province.ADF)) {
            ((CTextView) findViewById(R.id.title)).setText("تست");
            ((ImageView) findViewById(R.id.logo)).setImageResource(R.drawable.logo_semnan);
        }
        else if (AppConfig.selectedProvince.equals(AppConfig.Province.Semnan)) {
            ((CTextView) findViewById(R.id.title)).setText(getString(R.string.Semnan));
            ((ImageView) findViewById(R.id.logo)).setImageResource(R.drawable.logo_semnan);
        }


        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

        // Without READ_PHONE_STATE on Android 6 and later, the device id is left empty instead of
        // calling getDeviceId, which needs that permission; below Android 6 no runtime check is
        // made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            AppConfig.currentInfo.Serial_IMEI = "";
        } else {
            AppConfig.currentInfo.Serial_IMEI = telephonyManager.getDeviceId();
        }
        // May be null when the intent has no "billid" extra; the Kerman test below checks for null
        // before reading it.
        billId = getIntent().getStringExtra("billid");

        // For the two Kerman provinces only, a 13-character bill id picks the server address and
        // may move the selection between those two provinces.
        if((AppConfig.selectedProvince.equals(AppConfig.Province.Kerman_Shomal)||
                AppConfig.selectedProvince.equals(AppConfig.Province.Kerman_Jonob)) &&
                billId!=null && billId.length()==13)
        {
            // Characters 8 to 12 form txt, and its first three form region. For 1234567812145, txt
            // is 12145 and region is 121, which selects Kerman_Shomal; 122 would select
            // Kerman_Jonob.
            String txt= billId.substring(8);
            String region = txt.substring(0,3);
            if(region.equals("121"))
            {
                AppConfig.serverAddress = "203.0.113.61:7072";
                AppConfig.selectedProvince = AppConfig.Province.Kerman_Shomal;
            }
            else if(region.equals("122"))
            {
                AppConfig.serverAddress="customers.south-power.example:8026";
                AppConfig.selectedProvince = AppConfig.Province.Kerman_Jonob;
            }
            else {
                // Any other region code leaves the province unchanged and hands the address choice
                // to MyApplication.setServerAddress.
                MyApplication.instance.setServerAddress();
            }
        }

        ((CTextView) findViewById(R.id.billid)).setText(billId);

        lv = (GridView) findViewById(R.id.lst);

        // The connection check runs on its own thread so that onCreate does not wait on the
        // network.
        new Thread(new ConnectionChecker(this)).start();


        // Kerman_Jonob fetches payment and debt at start-up; AmountLimitResponseListener handles
        // this reply, not onDataReady.
        if (AppConfig.selectedProvince.equals(AppConfig.Province.Kerman_Jonob)) {
            AppConfig.currentInfo.Bill_Identifier = billId;
            AppConfig.currentInfo.Service_Name = "GetBillPaymentAndDept";

            // Same four parameters that billParameters builds: billId, encrypted user and pass,
            // and the currentInfo JSON, which now holds the values written just above.
            ArrayList<PropertyInfo> arr = new ArrayList<>();
            PropertyInfo p1 = new PropertyInfo();
            p1.name = "billId";
            p1.setValue(billId);
            p1.type = Long.class;
            arr.add(p1);
            PropertyInfo p2 = new PropertyInfo();
            p2.name = "user";
            p2.setValue(AppUtils.encrypt(AppConfig.username));
            p2.type = String.class;
            arr.add(p2);
            PropertyInfo p3 = new PropertyInfo();
            p3.name = "pass";
            p3.setValue(AppUtils.encrypt(AppConfig.servicePassword));
            p3.type = String.class;
            arr.add(p3);
            PropertyInfo p4 = new PropertyInfo();
            p4.name = "info";
            Gson gson = new Gson();
            p4.setValue(gson.toJson(AppConfig.currentInfo));
            p4.type = String.class;
            arr.add(p4);
            service.execute2(this, "GetBillPaymentAndDept", arr,new AmountLimitResponseListener(this));
        }

        // Receiver for in-app "SMS_DATA" broadcasts; RECEIVER_NOT_EXPORTED stops other apps from
        // delivering to it, and onDestroy unregisters it.
        ContextCompat.registerReceiver(this, SMSReceiver, new IntentFilter("SMS_DATA"),
                ContextCompat.RECEIVER_NOT_EXPORTED);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int index, long arg) {
                Uri targetUri;
                Intent launchIntent;
                // Switches on the row id from the adapter rather than on the position index; the
                // case numbers are the same codes that loadMenuItems gives its MenuItems.
                switch ((int) arg) {
                    case 0:
                        // On Android 6 and later without storage write permission, this only asks
                        // for it under request code 1; the notice then appears from
                        // onRequestPermissionsResult once the permission is granted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(Master.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            1);
                        }
                        else {
                            showLastPaymentNotice (Master.this);
                        }
                        break;
                    case 1:
                        // Cases 1, 2, 3, 12 and 13 follow one rule: with full set they call the
                        // web service, otherwise they send SMS modes 1, 4, 3, 2 and 5, whose
                        // numbers match the serviceId cases in service_response.
                        if (full)
                            requestBillPrefetch(Master.this);
                        else {
                            sendEncryptedRequest(Master.this, 1);
                        }
                        break;
                    case 2:
                        if (full)
                            requestConsumptionHistory(Master.this);
                        else
                            sendEncryptedRequest(Master.this, 4);
                        break;
                    case 3:
                        if (full)
                            requestPaymentHistory(Master.this);
                        else
                            sendEncryptedRequest(Master.this, 3);
                        break;
                    case 4:
                        launchIntent = new Intent(Master.this, News.class);
                        startActivity(launchIntent);
                        break;
                    case 5:
                        requestCustomerInfo(Master.this);
                        break;
                    case 6:
                        requestBillPaymentAndDept(Master.this);
                        break;
                    case 7:
                        // Each listed province has its own services page; every other province
                        // parses an empty string, which no activity can open.
                        if (AppConfig.selectedProvince.equals(AppConfig.Province.Birjand))
                            targetUri = Uri.parse("http://203.0.113.218:4546/");
                        else if (AppConfig.selectedProvince.equals(AppConfig.Province.Kerman_Jonob))
                            targetUri = Uri.parse("https://www.south-power.example/index.aspx?tempname=portalEservices&lang=1&sub=0");
                        else if (AppConfig.selectedProvince.equals(AppConfig.Province.Kordestan))
                            targetUri = Uri.parse("http://app.west-power.example/electronic_service/ui/service/index");
                        else if (AppConfig.selectedProvince.equals(AppConfig.Province.Kerman_Shomal))
                            targetUri = Uri.parse("http://portal.north-power.example:9023/tvn-internetservice/");
                        else
                            targetUri = Uri.parse("");
                        launchIntent = new Intent(Intent.ACTION_VIEW, targetUri);
                        try {
                            startActivity(launchIntent);
                        } catch (ActivityNotFoundException ex) {
                            // a province with no services page
                            AppUtils.showError(Master.this,"", "این امکان به زودی فعال می گردد");
                        }
                        break;
                    case 8: // edit customer information
                        // Editing requires the bill to be listed as active in AppConfig.bills;
                        // otherwise the phone-number dialog opens instead.
                        if (hasActiveBill(Master.this))
                            requestCustomerInfoForEdit(Master.this);
                        else
                            showPhoneDialog(Master.this);
                        break;
                    case 9:
                        openHelpPdf(Master.this);
                        break;
                    case 10:
                        launchIntent = new Intent(Master.this, Suggestion.class);
                        launchIntent.putExtra("billid", billId);
                        startActivity(launchIntent);
                        break;
                    case 11:
                        // Birjand gets a message in place of the officer verification dialog.
                        if (AppConfig.selectedProvince.equals(AppConfig.Province.Birjand))
                            AppUtils.showError(Master.this,"", "این امکان به زودی فعال می گردد");
                        else
                            showOfficerVerifyDialog(Master.this);
                        break;
                    case 12:
                        if (full)
                            requestManageConsumption(Master.this);
                        else
                            sendEncryptedRequest(Master.this, 2);
                        break;
                    case 13:
                        if (AppConfig.selectedProvince.equals(AppConfig.Province.Birjand))
                            AppUtils.showError(Master.this,"", "این امکان به زودی فعال می گردد");
                        else
                        {
                            if (full)
                                requestPowerOutageList(Master.this);
                            else
                                sendEncryptedRequest(Master.this, 5);
                        }
                        break;
                    case 14: // sabt shomare homrah
                        // Registration goes out by SMS only after the user answers YES. The text
                        // carries a P marker and the bill id between * and #, for example
                        // *P*1234567812145#; removal below uses D the same way.
                        AppUtils.showConfirm(Master.this, "شماره همراه شما برای این اشتراک ثبت شود؟", new DialogResultListener() {
                            @Override
                            public void onResult(DialogResult result) {
                                 if(result==DialogResult.YES)
                                 {
                                     String msg="*P*"+ billId +"#";
                                     sendSms(msg);
                                 }
                            }
                        });
                        break;
                    case 15: // Delete shomare homrah
                        AppUtils.showConfirm(Master.this, "شماره همراه شما از این اشتراک حذف شود؟", new DialogResultListener() {
                            @Override
                            public void onResult(DialogResult result) {
                                if(result==DialogResult.YES)
                                {
                                    String msg="*D*"+ billId +"#";
                                    sendSms(msg);
                                }
                            }
                        });
                        break;
                    case 16:
                        // Item 16 is listed only when full is false, so this case always sends SMS
                        // mode 6, whose reply is handled by case "6" of service_response.
                        sendEncryptedRequest(Master.this, 6);
                        break;
                    case 17:
                        // Opens this package's WebView activity with a page built from the bill id
                        // and a fixed title.
                        launchIntent = new Intent(Master.this, WebView.class);
                        launchIntent.putExtra("url", "https://saapa.ir/r/" + billId);
                        launchIntent.putExtra("title", "اعلام کارکرد کنتور");
                        startActivity(launchIntent);
                        break;
                }
            }
        });

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                         // Only Kerman_Jonob gets the connection-type dialog; in any other
                         // province, tapping the menu icon does nothing.
                         if (AppConfig.selectedProvince.equals(AppConfig.Province.Kerman_Jonob)) {
                            Dialog dialog = new Dialog(Master.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_connection_type);
                            dialog.setCancelable(true);
                            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            final CTextView title=(CTextView) dialog.findViewById(R.id.title);
                            RadioButton internet=(RadioButton) dialog.findViewById(R.id.internet);
                            RadioButton sms=(RadioButton) dialog.findViewById(R.id.sms);
                            // The radio state mirrors the stored "connection" choice, with
                            // internet as the default. The toggle listener is attached after
                            // setChecked, so setting the initial state does not fire it.
                            if(preferences.getBoolean("connection",true)) {
                                internet.setChecked(true);
                            } else {
                                sms.setChecked(true);
                            }
                            internet.setOnCheckedChangeListener(new ConnectionToggleListener(Master.this, dialog));

                            title.setText("لطفا نحوه ارتباط خود را انتخاب نمایید");
                            Point p = new Point();
                            getWindowManager().getDefaultDisplay().getSize(p);
                            int width = p.x;
                            // The panel width is 85% of the display width, truncated to an int: a
                            // 1080-pixel screen gives 918.
                            double ww = (width * 0.85);
                            int dw = (int) ww;
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    dw,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            (dialog.findViewById(R.id.dialog_ln)).setLayoutParams(params);
                             dialog.show();
                         }
            }
        });


        // SMS send and receive permissions are requested together under code 1, the same code as
        // the storage request; onRequestPermissionsResult tells them apart by the first permission
        // name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.SEND_SMS)
                    != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.RECEIVE_SMS)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS},
                        1);
            }
        }

        // A launch that carries an encrypted smsData extra is decrypted and dispatched the same
        // way a broadcast would be, using the serviceId extra from the same intent.
        if (getIntent().getStringExtra("smsData")!=null) {
            String value = PayloadCrypto.decryptPayload(getIntent().getStringExtra("smsData"));
            service_response(value, getIntent().getStringExtra("serviceId"));
        }
    }

    /**
     * Receives SMS replies forwarded as in-app broadcasts. It decrypts the smsData extra with
     * PayloadCrypto and dispatches on the serviceId extra through service_response.
     */
    public BroadcastReceiver SMSReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

                setResultCode(RESULT_OK);
                String value = PayloadCrypto.decryptPayload(intent.getStringExtra("smsData"));
                String serviceId = intent.getStringExtra("serviceId");
                service_response(value, serviceId);
        }
    };

    /**
     * Only a granted request whose first permission is storage write reopens the notice. The SMS
     * request shares code 1 but starts with RECEIVE_SMS, so it falls through. Denials and empty
     * results do nothing.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])) {
                        showLastPaymentNotice(Master.this);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the grid from scratch. Which items appear depends on the province and on full, and
     * their order follows the add calls. Both API branches hold the same rules and need to change
     * together. For example, Kerman_Jonob with full shows 15 items; without full it shows 7, with
     * codes 1, 2, 3, 13, 9, 12 and 16.
     */
    public static void loadMenuItems(Master master) {
        // Clearing first lets repeated calls, such as after full changes, replace the list instead
        // of appending to it.
        master.sources.clear();

        // Context.getDrawable exists from API 21; older devices go through Resources.getDrawable
        // in the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (master.full)
                master.sources.add(new MenuItem("قبض المثنی", master.getDrawable(R.drawable.i0), 0));
            master.sources.add(new MenuItem("اطلاعات انشعاب", master.getDrawable(R.drawable.i1), 1));
            master.sources.add(new MenuItem("سوابق مصرف", master.getDrawable(R.drawable.i2), 2));
            master.sources.add(new MenuItem("سوابق پرداخت", master.getDrawable(R.drawable.i3), 3));
            if (master.full)
                master.sources.add(new MenuItem("اخبار", master.getDrawable(R.drawable.i4), 4));
            if (master.full)
                master.sources.add(new MenuItem("محاسبه بهای برق مصرفی", master.getDrawable(R.drawable.i5), 5));
            if (master.full)
                master.sources.add(new MenuItem("پرداخت", master.getDrawable(R.drawable.i6), 6));
            if ((AppConfig.selectedProvince.equals(AppConfig.Province.Kerman_Jonob) ||
                    AppConfig.selectedProvince.equals(AppConfig.Province.Kerman_Shomal) ||
                    AppConfig.selectedProvince.equals(AppConfig.Province.ADF) ||
                    AppConfig.selectedProvince.equals(AppConfig.Province.Birjand) ||
                    AppConfig.selectedProvince.equals(AppConfig.Province.Kordestan)) &&
                    master.full)
                master.sources.add(new MenuItem("خدمات", master.getDrawable(R.drawable.i7), 7));
            // The outer test admits three provinces, but the inner one adds item 8 for
            // Kerman_Jonob only.
            if ((AppConfig.selectedProvince.equals(AppConfig.Province.Kerman_Jonob) ||
                    AppConfig.selectedProvince.equals(AppConfig.Province.ADF) ||
                    AppConfig.selectedProvince.equals(AppConfig.Province.Birjand)) &&
                    master.full) {
                if (AppConfig.selectedProvince.equals(AppConfig.Province.Kerman_Jonob))
                    master.sources.add(new MenuItem("ویرایش اطلاعات", master.getDrawable(R.drawable.i8), 8));
            }
            if ((AppConfig.selectedProvince.equals(AppConfig.Province.Kerman_Jonob) ||
                    AppConfig.selectedProvince.equals(AppConfig.Province.ADF) ||
                    AppConfig.selectedProvince.equals(AppConfig.Province.Birjand)) &&
                    master.full)
                master.sources.add(new MenuItem("احراز هویت مامور", master.getDrawable(R.drawable.i11), 11));
            // Outage notices are listed whatever full is; the click handler still chooses SMS or
            // the web service by full, and shows Birjand a message instead.
            if (AppConfig.selectedProvince.equals(AppConfig.Province.Kerman_Jonob) ||
                    AppConfig.selectedProvince.equals(AppConfig.Province.Kerman_Shomal) ||
                    AppConfig.selectedProvince.equals(AppConfig.Province.Birjand))
                master.sources.add(new MenuItem("اطلاعیه خاموشی ها", master.getDrawable(R.drawable.i13), 13));

            master.sources.add(new MenuItem("راهنمای قرائت کنتور", master.getDrawable(R.drawable.i9), 9));
            if (master.full)
                master.sources.add(new MenuItem("نظرات و پیشنهادات", master.getDrawable(R.drawable.comments), 10));
            if (AppConfig.selectedProvince.equals(AppConfig.Province.Ostan_Khorasan) ||
                    AppConfig.selectedProvince.equals(AppConfig.Province.ADF) ||
                    AppConfig.selectedProvince.equals(AppConfig.Province.Birjand) ||
                    AppConfig.selectedProvince.equals(AppConfig.Province.Kerman_Jonob))
                master.sources.add(new MenuItem("مدیریت مصرف", master.getDrawable(R.drawable.i12), 12));

            // Items 14 and 15 are listed whatever full is, because their click cases send SMS
            // directly.
            if (AppConfig.selectedProvince.equals(AppConfig.Province.Kordestan) ||
                    AppConfig.selectedProvince.equals(AppConfig.Province.Bojnord) ||
                    AppConfig.selectedProvince.equals(AppConfig.Province.Birjand)) {
                master.sources.add(new MenuItem("ثبت شماره همراه", master.getDrawable(R.drawable.i16), 14));
                master.sources.add(new MenuItem("حذف شماره همراه", master.getDrawable(R.drawable.i17), 15));
            }

            // Item 16 is the SMS-only payment information for Kerman_Jonob and is listed only when
            // full is false.
            if (AppConfig.selectedProvince.equals(AppConfig.Province.Kerman_Jonob) &&
                    !master.full)
                master.sources.add(new MenuItem("دریافت اطلاعات پرداخت", master.getDrawable(R.drawable.i6), 16));

            if ((AppConfig.selectedProvince.equals(AppConfig.Province.Kerman_Jonob) ||
                    AppConfig.selectedProvince.equals(AppConfig.Province.Kordestan)) &&
                    master.full)
                master.sources.add(new MenuItem("اعلام کارکرد کنتور براساس خود اظهاری", master.getDrawable(R.drawable.i18), 17));
        } else {

            if (master.full)
                master.sources.add(new MenuItem("قبض المثنی", master.getResources().getDrawable(R.drawable.i0), 0));
            master.sources.add(new MenuItem("اطلاعات انشعاب", master.getResources().getDrawable(R.drawable.i1), 1));
            master.sources.add(new MenuItem("سوابق مصرف", master.getResources().getDrawable(R.drawable.i2), 2));
            master.sources.add(new MenuItem("سوابق پرداخت", master.getResources().getDrawable(R.drawable.i3), 3));
            if (master.full)
                master.sources.add(new MenuItem("اخبار", master.getResources().getDrawable(R.drawable.i4), 4));
            if (master.full)
                master.sources.add(new MenuItem("محاسبه بهای برق مصرفی", master.getResources().getDrawable(R.drawable.i5), 5));
            if (master.full)
                master.sources.add(new MenuItem("پرداخت", master.getResources().getDrawable(R.drawable.i6), 6));
            if ((AppConfig.selectedProvince.equals(AppConfig.Province.Kerman_Jonob) ||
                    AppConfig.selectedProvince.equals(AppConfig.Province.Kerman_Shomal) ||
                    AppConfig.selectedProvince.equals(AppConfig.Province.Birjand) ||
                    AppConfig.selectedProvince.equals(AppConfig.Province.ADF) ||
                    AppConfig.selectedProvince.equals(AppConfig.Province.Kordestan)) &&
                    master.full)
                master.sources.add(new MenuItem("خدمات", master.getResources().getDrawable(R.drawable.i7), 7));
            if ((AppConfig.selectedProvince.equals(AppConfig.Province.Kerman_Jonob) ||
                    AppConfig.selectedProvince.equals(AppConfig.Province.ADF) ||
                    AppConfig.selectedProvince.equals(AppConfig.Province.Birjand)) &&
                    master.full) {
                if (AppConfig.selectedProvince.equals(AppConfig.Province.Kerman_Jonob))
                    master.sources.add(new MenuItem("ویرایش اطلاعات", master.getResources().getDrawable(R.drawable.i8), 8));
            }
            if ((AppConfig.selectedProvince.equals(AppConfig.Province.Kerman_Jonob) ||
                    AppConfig.selectedProvince.equals(AppConfig.Province.ADF) ||
                    AppConfig.selectedProvince.equals(AppConfig.Province.Birjand)) &&
                    master.full)
                master.sources.add(new MenuItem("احراز هویت مامور", master.getResources().getDrawable(R.drawable.i11), 11));
            if (AppConfig.selectedProvince.equals(AppConfig.Province.Kerman_Jonob) ||
                    AppConfig.selectedProvince.equals(AppConfig.Province.Birjand) ||
                    AppConfig.selectedProvince.equals(AppConfig.Province.Kerman_Shomal))
                master.sources.add(new MenuItem("اطلاعیه خاموشی ها", master.getResources().getDrawable(R.drawable.i13), 13));
            master.sources.add(new MenuItem("راهنمای قرائت کنتور", master.getResources().getDrawable(R.drawable.i9), 9));
            if (master.full)
                master.sources.add(new MenuItem("نظرات و پیشنهادات", master.getResources().getDrawable(R.drawable.comments), 10));
            if (AppConfig.selectedProvince.equals(AppConfig.Province.Ostan_Khorasan) ||
                    AppConfig.selectedProvince.equals(AppConfig.Province.ADF) ||
                    AppConfig.selectedProvince.equals(AppConfig.Province.Birjand) ||
                    AppConfig.selectedProvince.equals(AppConfig.Province.Kerman_Jonob))
                master.sources.add(new MenuItem("مدیریت مصرف", master.getResources().getDrawable(R.drawable.i12), 12));

            if (AppConfig.selectedProvince.equals(AppConfig.Province.Kordestan) ||
                    AppConfig.selectedProvince.equals(AppConfig.Province.Bojnord) ||
                    AppConfig.selectedProvince.equals(AppConfig.Province.Birjand)) {
                master.sources.add(new MenuItem("ثبت شماره همراه", master.getResources().getDrawable(R.drawable.i16), 14));
                master.sources.add(new MenuItem("حذف شماره همراه", master.getResources().getDrawable(R.drawable.i17), 15));
            }

            if (AppConfig.selectedProvince.equals(AppConfig.Province.Kerman_Jonob) &&
                    !master.full)
                master.sources.add(new MenuItem("دریافت اطلاعات پرداخت", master.getResources().getDrawable(R.drawable.i6), 16));
            if ((AppConfig.selectedProvince.equals(AppConfig.Province.Kerman_Jonob) ||
                    AppConfig.selectedProvince.equals(AppConfig.Province.Kordestan)) &&
                    master.full)
                master.sources.add(new MenuItem("اعلام کارکرد کنتور براساس خود اظهاری", master.getResources().getDrawable(R.drawable.i18), 17));

        }

        // A new ItemAdapter over the same list is set on each call, so the grid shows the list
        // just built.
        ItemAdapter adapter = new ItemAdapter(master, master.sources);
        master.lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows a fixed notice for item 0; IssueCopyBillConfirmListener receives the user's answer to
     * it.
     */
    public static void showLastPaymentNotice(Master master) {
        AppUtils.showError(master,
                "مشترک گرامی، مبلغ قبض المثنی نشان دهنده مبلغ آخرین قبض صادر شده درسیستم برای شما می باشد. آخرین مبلغ بدهی شما در بخش اطلاعات انشعاب قابل رویت می باشد و همچنین می توانید از طریق منوی پرداخت اقدام به پرداخت بدهی خود نمایید.",
                new IssueCopyBillConfirmListener(master));
    }

    /**
     * The dialog cannot be cancelled, so only its two buttons close it. Its panel is 80% of the
     * display width, and OK hands the dialog to PhoneSubmitClickListener.
     */
    public static void showPhoneDialog(Master master) {
        final Dialog dialog = new Dialog(master);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_getphone);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Point p = new Point();
        master.getWindowManager().getDefaultDisplay().getSize(p);
        int width = p.x;
        double ww = (width * 0.8);
        int dw = (int) ww;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                dw,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        (dialog.findViewById(R.id.ln)).setLayoutParams(params);
        dialog.findViewById(R.id.btnok).setOnClickListener(new PhoneSubmitClickListener(master, dialog));
        dialog.findViewById(R.id.btncancel).setOnClickListener(new MasterDismissClickListener(master, dialog));

        dialog.show();
    }

    /**
     * Shows the current mobile number and bill id with three radio buttons, which
     * SelectRoleClickListener reads when yes is pressed; the panel takes 90% of the display width.
     */
    public static void showOwnerConfirmDialog(Master master) {
        final Dialog dialog = new Dialog(master);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm);
        dialog.setCancelable(false);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Point p = new Point();
        master.getWindowManager().getDefaultDisplay().getSize(p);
        int width = p.x;
        double ww = (width * 0.9);
        int dw = (int) ww;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                dw,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Loads the asset font on each call and applies it to the three radio buttons;
        // createFromAsset throws at runtime if the asset path is absent.
        Typeface font = Typeface.createFromAsset(master.getAssets(), "font/vazir.ttf");
        RadioButton malek = (RadioButton) dialog.findViewById(R.id.malek);
        RadioButton mostajer = (RadioButton) dialog.findViewById(R.id.mostajer);
        RadioButton vakil = (RadioButton) dialog.findViewById(R.id.vakil);
        CTextView tell = (CTextView) dialog.findViewById(R.id.txttell);
        CTextView bill = (CTextView) dialog.findViewById(R.id.txtbill);
        tell.setText(AppConfig.currentInfo.Mobile_Number);
        bill.setText(master.billId);
        malek.setTypeface(font);
        mostajer.setTypeface(font);
        vakil.setTypeface(font);
        (dialog.findViewById(R.id.ln)).setLayoutParams(params);
        dialog.findViewById(R.id.yes).setOnClickListener(new SelectRoleClickListener(master, malek, mostajer, vakil, dialog));
        dialog.findViewById(R.id.no).setOnClickListener(new MasterDismissClickListener(master, dialog));

        dialog.show();
    }

    /**
     * Shows the result of an officer check. result is read only when isOfficer is true, so callers
     * may pass null otherwise. For someone who is not an officer, the close button stays visible
     * and reports the national code through ReportOfficerClickListener.
     */
    public static void showOfficerDetail(Master master, boolean isOfficer, String nationalcode, OfficerEntity result) {

        final Dialog dialog = new Dialog(master);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_officer_detail);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Point p = new Point();
        master.getWindowManager().getDefaultDisplay().getSize(p);
        int width = p.x;
        double ww = (width * 0.8);
        int dw = (int) ww;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                dw,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        CTextView title = (CTextView) dialog.findViewById(R.id.title);
        CTextView msg = (CTextView) dialog.findViewById(R.id.message);
        CTextView cancel = (CTextView) dialog.findViewById(R.id.btncancel);
        CTextView close = (CTextView) dialog.findViewById(R.id.btnok);
        if (isOfficer) {
            title.setText("احراز هویت");
            msg.setText("مشترک گرامی"
                    + System.getProperty("line.separator")
                    + " فرد ارائه دهنده کارت با کد ملی "
                    + nationalcode
                    + " آقای "
                    + result.NAME
                    + " از شهرستان "
                    + result.REGION
                    + " از پرسنل این شرکت می باشد.");
            // INVISIBLE rather than GONE hides the button but keeps its space in the layout.
            close.setVisibility(View.INVISIBLE);
        } else {
            title.setText("هشدار");
            msg.setText("مشترک گرامی"
                    + System.getProperty("line.separator")
                    + " فرد ارائه دهنده کارت با کد ملی "
                    + nationalcode
                    + " از پرسنل این شرکت نمی باشد ");
            close.setVisibility(View.VISIBLE);
        }


        (dialog.findViewById(R.id.ln)).setLayoutParams(params);

        cancel.setOnClickListener(new MasterDismissClickListener(master, dialog));
        close.setOnClickListener(new ReportOfficerClickListener(master, nationalcode, dialog));

        dialog.show();
    }

    /**
     * Writes the bill and service name into the shared currentInfo before serializing it, so the
     * info parameter names this request; the last execute3 argument, 3, matches the GetConsumption
     * case of onDataReady.
     */
    public static void requestConsumptionHistory(Master master) {
        AppConfig.currentInfo.Bill_Identifier = master.billId;
        AppConfig.currentInfo.Service_Name ="GetConsumptionAndBills";

        ArrayList<PropertyInfo> arr = new ArrayList<>();
        PropertyInfo p1 = new PropertyInfo();
        p1.name = "billId";
        p1.setValue(master.billId);
        p1.type = Long.class;
        arr.add(p1);
        PropertyInfo p2 = new PropertyInfo();
        p2.name = "user";
        p2.setValue(AppUtils.encrypt(AppConfig.username));
        p2.type = String.class;
        arr.add(p2);
        PropertyInfo p3 = new PropertyInfo();
        p3.name = "pass";
        p3.setValue(AppUtils.encrypt(AppConfig.servicePassword));
        p3.type = String.class;
        arr.add(p3);
        PropertyInfo p4 = new PropertyInfo();
        p4.name = "info";
        Gson gson = new Gson();
        p4.setValue(gson.toJson(AppConfig.currentInfo));
        p4.type = String.class;
        arr.add(p4);

        master.service.execute3(master,"GetConsumptionAndBills", arr, 3);
        // The progress dialog opens after the call is handed to SoapRequester; onDataReady
        // dismisses it when the reply arrives.
        AppUtils.showProgress(master);
    }



    /**
     * Same request shape as requestConsumptionHistory, for the PaymentHistory service; tag 2 leads
     * to the PaymentHistory screen in onDataReady.
     */
    public static void requestPaymentHistory(Master master) {
        AppConfig.currentInfo.Bill_Identifier = master.billId;
        AppConfig.currentInfo.Service_Name ="PaymentHistory";

        ArrayList<PropertyInfo> arr = new ArrayList<>();
        PropertyInfo p1 = new PropertyInfo();
        p1.name = "billId";
        p1.setValue(master.billId);
        p1.type = Long.class;
        arr.add(p1);
        PropertyInfo p2 = new PropertyInfo();
        p2.name = "user";
        p2.setValue(AppUtils.encrypt(AppConfig.username));
        p2.type = String.class;
        arr.add(p2);
        PropertyInfo p3 = new PropertyInfo();
        p3.name = "pass";
        p3.setValue(AppUtils.encrypt(AppConfig.servicePassword));
        p3.type = String.class;
        arr.add(p3);
        PropertyInfo p4 = new PropertyInfo();
        p4.name = "info";
        Gson gson = new Gson();
        p4.setValue(gson.toJson(AppConfig.currentInfo));
        p4.type = String.class;
        arr.add(p4);

        master.service.execute3(master,"PaymentHistory", arr, 2);
        AppUtils.showProgress(master);
    }



    /**
     * Branch information over the web service; tag 0 opens BranchInfo in onDataReady, the same
     * screen that serviceId "1" reaches through service_response.
     */
    public static void requestBillPrefetch(Master master) {
        master.service.execute3(master, "GetBillInfo", billParameters(master, "GetBillInfo"), 0);
        AppUtils.showProgress(master);
    }

    /**
     * The rank reply goes to CustomerRankResponseListener, not onDataReady; the SMS path for the
     * same item ends in showCustomerRank.
     */
    public static void requestManageConsumption(Master master) {
        master.service.execute2(master, "GetCustomerRank", billParameters(master, "GetCustomerRank"), new CustomerRankResponseListener(master));
        AppUtils.showProgress(master);
    }

    /**
     * Tag 7 expects a JSON object reply and opens SubscriberOutage with it.
     */
    public static void requestPowerOutageList(Master master) {
        master.service.execute3(master, "GetSubscriberOutage", billParameters(master, "GetSubscriberOutage"), 7);
        AppUtils.showProgress(master);
    }

    /**
     * Tag 6 passes the raw reply to EditCustInfo under the Cust extra.
     */
    public static void requestCustomerInfoForEdit(Master master) {
        master.service.execute3(master, "GetCustInfo", billParameters(master, "GetCustInfo"), 6);
        AppUtils.showProgress(master);
    }

    // billId, user, pass and info, as the bill's requests send them
    public static ArrayList<PropertyInfo> billParameters(Master master, String serviceName) {
        // These writes have to come before the toJson below, which captures currentInfo into the
        // info string at that moment.
        AppConfig.currentInfo.Bill_Identifier = master.billId;
        AppConfig.currentInfo.Service_Name = serviceName;
        ArrayList<PropertyInfo> arr = new ArrayList<>();
        arr.add(property("billId", master.billId, Long.class));
        arr.add(property("user", AppUtils.encrypt(AppConfig.username), String.class));
        arr.add(property("pass", AppUtils.encrypt(AppConfig.servicePassword), String.class));
        // Parameters go in the fixed order billId, user, pass, info, and the credentials pass
        // through AppUtils.encrypt on each call.
        arr.add(property("info", new Gson().toJson(AppConfig.currentInfo), String.class));
        return arr;
    }

    /**
     * Builds a ksoap2 PropertyInfo. type is the declared class, for example Long.class for billId
     * even though the value passed is a String.
     */
    public static PropertyInfo property(String name, Object value, Object type) {
        PropertyInfo p = new PropertyInfo();
        p.name = name;
        p.setValue(value);
        p.type = type;
        return p;
    }

    /**
     * Requests the key-value customer information with only billId, user and pass; it neither
     * updates currentInfo nor sends info, and ReportResultCallback handles the reply.
     */
    public static void requestCustomerInfo(Master master) {
        ArrayList<PropertyInfo> arr = new ArrayList<>();
        PropertyInfo p1 = new PropertyInfo();
        p1.name = "billId";
        p1.setValue(master.billId);
        p1.type = Long.class;
        arr.add(p1);
        PropertyInfo p2 = new PropertyInfo();
        p2.name = "user";
        p2.setValue(AppUtils.encrypt(AppConfig.username));
        p2.type = String.class;
        arr.add(p2);
        PropertyInfo p3 = new PropertyInfo();
        p3.name = "pass";
        p3.setValue(AppUtils.encrypt(AppConfig.servicePassword));
        p3.type = String.class;
        arr.add(p3);

        master.service.execute2(master,"GetCustKVInfo", arr, new ReportResultCallback(master));
        AppUtils.showProgress(master);
    }


    /**
     * Copies the bundled help.pdf to a fixed external path once, then opens it; an existing file
     * at that path is reused as is. A failed copy is only logged, and openPdf still runs on
     * whatever file is there.
     */
    public static void openHelpPdf(Master master) {
        File file = new File("/sdcard/help.pdf");
        AssetManager assetManager = master.getAssets();

        if (!file.exists()) {
            try {
                InputStream in = assetManager.open("help.pdf");
                file.createNewFile();
                BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
                // Copies in 1 KB chunks; read returns -1 at the end of the stream, and only the
                // bytes actually read are written.
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                in.close();
                out.flush();
                out.close();
            } catch (Exception e) {
                Log.e("tag", String.valueOf(e.getMessage()));
            }
        }

        master.openPdf(file);
    }


    /**
     * Dialog for checking an officer's identity; OfficerCheckClickListener takes over when OK is
     * pressed.
     */
    public static void showOfficerVerifyDialog(Master master) {
        final Dialog dialog = new Dialog(master);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_verifyofficer);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Point p = new Point();
        master.getWindowManager().getDefaultDisplay().getSize(p);
        int width = p.x;
        double ww = (width * 0.8);
        int dw = (int) ww;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                dw,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        (dialog.findViewById(R.id.ln)).setLayoutParams(params);
        dialog.findViewById(R.id.btnok).setOnClickListener(new OfficerCheckClickListener(master, dialog));
        dialog.findViewById(R.id.btncancel).setOnClickListener(new MasterDismissClickListener(master, dialog));

        dialog.show();
    }


    /**
     * Tag 5 makes onDataReady treat the reply as a payment id and open the payment page.
     */
    public static void requestBillPaymentAndDept(Master master) {
        AppConfig.currentInfo.Bill_Identifier = master.billId;
        AppConfig.currentInfo.Service_Name ="GetBillPaymentAndDept";

        ArrayList<PropertyInfo> arr = new ArrayList<>();
        PropertyInfo p1 = new PropertyInfo();
        p1.name = "billId";
        p1.setValue(master.billId);
        p1.type = Long.class;
        arr.add(p1);
        PropertyInfo p2 = new PropertyInfo();
        p2.name = "user";
        p2.setValue(AppUtils.encrypt(AppConfig.username));
        p2.type = String.class;
        arr.add(p2);
        PropertyInfo p3 = new PropertyInfo();
        p3.name = "pass";
        p3.setValue(AppUtils.encrypt(AppConfig.servicePassword));
        p3.type = String.class;
        arr.add(p3);
        PropertyInfo p4 = new PropertyInfo();
        p4.name = "info";
        Gson gson = new Gson();
        p4.setValue(gson.toJson(AppConfig.currentInfo));
        p4.type = String.class;
        arr.add(p4);
        master.service.execute3(master, "GetBillPaymentAndDept", arr, 5);
        AppUtils.showProgress(master);
    }


    /**
     * Scans AppConfig.bills for an entry with this bill id that is also active. An inactive match
     * does not stop the scan, so a later active duplicate still counts. An empty list gives false.
     */
    public static boolean hasActiveBill(Master master) {
        boolean res = false;
        for (int i = 0; i < AppConfig.bills.size(); i++) {
            if (AppConfig.bills.get(i).Bill.equals(master.billId)) {
                if (AppConfig.bills.get(i).IsActive) {
                    res = true;
                    break;
                }
            }
        }
        return res;
    }


    /**
     * Sends a request by SMS. The JSON of SDK level, app version, device id and bill id is
     * AES-encrypted, Base64-encoded and appended after AndroidApp*<mode>*; for example, mode 4
     * starts the text with AndroidApp*4*.
     */
    public static void sendEncryptedRequest(Master master, int mode) {
        Gson gson = new Gson();
        InputSmsServiceEntity o = new InputSmsServiceEntity();
        o.androidVersion = String.valueOf(android.os.Build.VERSION.SDK_INT);
        // The app version sent is a fixed 46 in every request, not read from the package.
        o.appVersion = String.valueOf(46);
        o.imei = AppConfig.currentInfo.Serial_IMEI;
        o.billId = master.billId;
        StringBuilder val = new StringBuilder("AndroidApp*"+mode+"*");

        String json = gson.toJson(o);
        String m = "";
        try {
            // Create key and cipher; the key bytes also serve as the IV
            byte[] enc = json.getBytes("UTF-8");
            byte[] raw = PayloadCrypto.buildKey("AES_PASSPHRASE_PLACEHOLDER");
            Cipher secretCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec key = new SecretKeySpec(raw, "AES");
            IvParameterSpec iv = new IvParameterSpec(raw);
            secretCipher.init(Cipher.ENCRYPT_MODE, key, iv);
            // Base64.DEFAULT inserts a line break every 76 characters and adds a trailing newline,
            // and these become part of the SMS text.
            m = Base64.encodeToString(secretCipher.doFinal(enc), Base64.DEFAULT);
        } catch (Exception err) {
        }

        // If encryption fails, m stays empty and the SMS goes out as AndroidApp*<mode>* with no
        // payload.
        val.append(m);
        String msg = val.toString();
        master.sendSms(msg);
    }


    /**
     * Parses the KV JSON and falls back to an empty KV on null or unparseable input, so the four
     * fields show blank text instead of failing.
     */
    public static void showPaymentDialog(Master master, String b) {
        KV kv = null;
        try {
            Gson gson = new Gson();
            kv = gson.fromJson(b, KV.class);
            if (kv == null)
                kv = new KV();
        } catch (Exception err) {
            kv = new KV();
        }
        final Dialog dialog = new Dialog(master);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.get_peyment);
        dialog.setCancelable(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        CTextView kw1 = (CTextView) dialog.findViewById(R.id.kw1);
        CTextView kw2 = (CTextView) dialog.findViewById(R.id.kw2);
        CTextView kw3 = (CTextView) dialog.findViewById(R.id.kw3);
        CTextView kwr = (CTextView) dialog.findViewById(R.id.kwr);

        final CEditText date = (CEditText) dialog.findViewById(R.id.date);

        kw1.setText(kv.KV1);
        kw2.setText(kv.KV2);
        kw3.setText(kv.KV3);
        kwr.setText(kv.KVR);

        Point p = new Point();
        master.getWindowManager().getDefaultDisplay().getSize(p);
        int width = p.x;
        int height = p.y;
        // The panel is 85% of the display width and 80% of its height: a 1080 by 1920 display
        // gives 918 by 1536.
        double ww = (width * 0.85);
        int dw = (int) ww;
        double hh = (height * 0.8);
        int dh = (int) hh;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                dw,
                dh);

        // The date field starts at today's date as formatted by DateFormatter and reopens a picker
        // when tapped; both pay buttons read it.
        DateFormatter persianCal = new DateFormatter(System.currentTimeMillis());
        date.setText(persianCal.format());
        date.setOnClickListener(new DatePickerClickListener(master, date));
        (dialog.findViewById(R.id.dialog_ln)).setLayoutParams(params);

        // OK and pay each receive the dialog and the date field; cancel receives only the dialog.
        dialog.findViewById(R.id.btnok).setOnClickListener(new PaymentRequestListener(master, dialog, date));
        dialog.findViewById(R.id.btnpay).setOnClickListener(new ShenasePardakhtListener(master, dialog, date));
        dialog.findViewById(R.id.btncancel).setOnClickListener(new DismissListener(master, dialog));

        dialog.show();
    }


    /**
     * Sends the current mobile number, this bill and the given state code to UpdatePhone;
     * BillUpdateCallback receives the reply together with the dialog.
     */
    public static void updatePhone(Master master, int state, Dialog dialog) {
        ArrayList<PropertyInfo> arr = new ArrayList<>();
        PropertyInfo p1 = new PropertyInfo();
        p1.name = "mobile";
        p1.setValue(AppConfig.currentInfo.Mobile_Number);
        p1.type = String.class;
        arr.add(p1);
        PropertyInfo p2 = new PropertyInfo();
        p2.name = "billId";
        p2.setValue(master.billId);
        p2.type = Long.class;
        arr.add(p2);
        PropertyInfo p3 = new PropertyInfo();
        p3.name = "state";
        p3.setValue(state);
        p3.type = Integer.class;
        arr.add(p3);
        PropertyInfo p4 = new PropertyInfo();
        p4.name = "user";
        p4.setValue(AppUtils.encrypt(AppConfig.username));
        p4.type = String.class;
        arr.add(p4);
        PropertyInfo p5 = new PropertyInfo();
        p5.name = "pass";
        p5.setValue(AppUtils.encrypt(AppConfig.servicePassword));
        p5.type = String.class;
        arr.add(p5);

        master.service.execute2(master, "UpdatePhone", arr, new BillUpdateCallback(master, dialog));
        AppUtils.showProgress(master);
    }


    /**
     * The code and op travel with the OK listener; nothing here puts the code on screen.
     */
    public static void showActivationDialog(Master master, String code, int op) {
        final Dialog dialog = new Dialog(master);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_activation);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Point p = new Point();
        master.getWindowManager().getDefaultDisplay().getSize(p);
        int width = p.x;
        double ww = (width * 0.8);
        int dw = (int) ww;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                dw,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        (dialog.findViewById(R.id.ln)).setLayoutParams(params);

        dialog.findViewById(R.id.btnok).setOnClickListener(new ActivationCodeClickListener(master, dialog, code, op));
        dialog.findViewById(R.id.btncancel).setOnClickListener(new MasterDismissClickListener(master, dialog));

        dialog.show();
    }


    /**
     * Creates a five-digit code and sends it encrypted to the SendSms service along with the
     * mobile number. The plain code and op are kept in RegisterBillCallback for the next step.
     */
    public static void requestSmsCode(Master master, int op) {
        // Unlike the other request helpers, this one shows progress before building the request.
        AppUtils.showProgress(master);

        ArrayList<PropertyInfo> arr = new ArrayList<>();
        PropertyInfo p1 = new PropertyInfo();
        p1.name = "mobile";
        p1.setValue(AppConfig.currentInfo.Mobile_Number);
        p1.type = String.class;
        arr.add(p1);
        PropertyInfo p2 = new PropertyInfo();
        p2.name = "user";
        p2.setValue(AppUtils.encrypt(AppConfig.username));
        p2.type = String.class;
        arr.add(p2);
        PropertyInfo p3 = new PropertyInfo();
        p3.name = "pass";
        p3.setValue(AppUtils.encrypt(AppConfig.servicePassword));
        p3.type = String.class;
        arr.add(p3);
        String code = master.generateRandomDigits();
        PropertyInfo p4 = new PropertyInfo();
        p4.name = "Acode";
        p4.setValue(AppUtils.encrypt(code));
        p4.type = String.class;
        arr.add(p4);

        master.service.execute2(master,"SendSms", arr, new RegisterBillCallback(master, code, op));
    }


    /**
     * Maps SMS reply ids to handlers: 1, 3, 4 and 5 reuse onDataReady with tags 0, 2, 3 and 7,
     * while 2 and 6 are parsed here. Unknown ids do nothing, and a null serviceId makes the String
     * switch throw NullPointerException.
     */
    public final void service_response(String value, String serviceId) {
        switch (serviceId) {
            case "1":
                onDataReady(value, 0);
                break;
            case "2": {
                CustomerRankEntity entity = null;
                try {
                    Gson gson = new Gson();
                    // replace removes every "OK" in the reply, not only a leading one, before Gson
                    // reads the rank fields.
                    entity = gson.fromJson(value.replace("OK", ""), CustomerRankEntity.class);
                } catch (Exception error) {
                    AppUtils.showError(Master.this, "", "خطا در ارتباط رخ داده است. لطفا مجدد سعی نمایید");
                }
                // entity stays null after a parse error, which is already reported above, or when
                // Gson returns null for empty input; no dialog opens in either case.
                if (entity != null)
                    showCustomerRank(entity);
                break;
            }
            case "3":
                onDataReady(value, 2);
                break;
            case "4":
                onDataReady(value, 3);
                break;
            case "5":
                onDataReady(value, 7);
                break;
            case "6":
                try {
                    Gson gson = new Gson();
                    // An empty reply gives a null amount, whose field access throws and lands in
                    // the catch, which shows the retry message.
                    DebitAmount amount = gson.fromJson(value, DebitAmount.class);
                    AppUtils.showError(Master.this, "", amount.BillId + "شناسه قبض :"
                            + System.getProperty("line.separator") + amount.PaymentId
                            + "شناسه پرداخت :"
                            + System.getProperty("line.separator") + amount.Debit
                            + " مبلغ قبض:"
                            + System.getProperty("line.separator"));
                } catch (Exception error) {
                    AppUtils.showError(Master.this, "", "خطا در ارتباط رخ داده است. لطفا مجدد سعی نمایید");
                }
                break;
        }
    }

    /**
     * Receives web-service replies and the SMS replies that service_response routes here; the tag
     * picks the screen. A null or literal "null" response shows an error whatever the tag.
     */
    @Override
    public void onDataReady(String response, Object tag) {
        // The progress dialog may be missing or already closed; the exception is ignored so that
        // handling continues.
        try {
            AppUtils.progressDialog.dismiss();
        } catch (Exception error) {
        }
        if (response == null || response.equals("null")) {
            AppUtils.showError(Master.this, "", "دریافت با خطا مواجه شد. لطفا مجددا سعی نمایید");
        } else {
            Intent intent;
            // tag has to be numeric text; otherwise Integer.parseInt throws NumberFormatException,
            // which no catch here handles.
            int a = Integer.parseInt(tag.toString());
            switch (a) {
                case 0:
                    intent = new Intent(Master.this, BranchInfo.class);
                    intent.putExtra("billid", billId);
                    intent.putExtra("Info", response);
                    startActivity(intent);
                    break;
                case 1:
                    // Writes the Base64-decoded bill PDF to a fixed path and opens it; a decode or
                    // write failure replaces response with a fixed message.
                    File file = new File("/sdcard/Bill.pdf");
                    try {
                        byte[] decoded = Base64.decode(response, Base64.DEFAULT);
                        file.createNewFile();
                        BufferedOutputStream o = new BufferedOutputStream(new FileOutputStream(file));
                        o.write(decoded);
                        o.flush();
                        o.close();
                        openPdf(file);
                    } catch (Exception error) {
                        response = "خطا در دریافت اطلاعات. لطفا مجددا سعی کنید";
                        AppUtils.showError(Master.this, "", response);
                    }
                    break;
                case 2:
                    intent = new Intent(Master.this, PaymentHistory.class);
                    intent.putExtra("billid", billId);
                    intent.putExtra("Info", response);
                    startActivity(intent);
                    break;
                case 3:
                    intent = new Intent(Master.this, GetConsumption.class);
                    intent.putExtra("billid", billId);
                    intent.putExtra("Info", response);
                    startActivity(intent);
                    break;
                case 4:
                    // Same as case 1 but under the external storage directory; a failure shows the
                    // raw response, such as server error text that was not Base64.
                    File pdfFile = new File(Environment.getExternalStorageDirectory().getPath() + "/Bill.pdf");
                    try {
                        byte[] decoded = Base64.decode(response, Base64.DEFAULT);
                        pdfFile.createNewFile();
                        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(pdfFile));
                        out.write(decoded);
                        out.flush();
                        out.close();
                        openPdf(pdfFile);
                    } catch (Exception error) {
                        AppUtils.showError(Master.this, "", response);
                    }
                    break;
                case 5:
                    try {
                        // The reply has to parse as a long payment id, or the catch shows it as
                        // error text. The parsed value is discarded, and the original string goes
                        // into the URL on AppConfig.serverAddress, which onCreate may have
                        // switched by bill id.
                        Long.parseLong(response);
                        String url = "http://" + AppConfig.serverAddress + "/androidservices/Pardakht.html?billid=" +
                                billId + "&payid=" +
                                response + "&bank=samankish";
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i);
                    } catch (Exception error) {
                        try {
                            AppUtils.showError(Master.this, "", response);
                        } catch (Exception err2) {
                            response = "دریافت با خطا مواجه شد. لطفا مجددا سعی نمایید";
                            AppUtils.showError(Master.this, "", response);
                        }
                    }
                    break;
                case 6:
                    try {
                        Intent i = new Intent(Master.this, EditCustInfo.class);
                        i.putExtra("BillId", billId);
                        i.putExtra("Cust", response);
                        startActivity(i);
                    } catch (Exception error) {
                        response = "دریافت با خطا مواجه شد. لطفا مجددا سعی نمایید";
                        AppUtils.showError(Master.this, "", response);
                    }
                    break;
                case 7:
                    try {
                        // Parsing into a JSONObject checks that the reply is a JSON object; on
                        // failure the raw reply is shown instead of opening SubscriberOutage.
                        JSONObject _o = new JSONObject(response);
                        Intent i = new Intent(Master.this, SubscriberOutage.class);
                        i.putExtra("billid", billId);
                        i.putExtra("Info", _o.toString());
                        startActivity(i);
                    } catch (Exception error) {
                        AppUtils.showError(Master.this, "", response);
                    }
                    break;
            }
        }
    }

    /**
     * Opens a PDF in an external viewer; if no app can handle it, startActivity throws
     * ActivityNotFoundException to the caller.
     */
    public final void openPdf(File file) {
        Intent intent;
        int flag;
        // Below Android 6 a plain file Uri is used; from Android 6 on, the file is shared through
        // the FileProvider authority with grants for each package.
        if (Build.VERSION_CODES.M > Build.VERSION.SDK_INT) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
            flag = Intent.FLAG_ACTIVITY_NO_HISTORY;
        } else {
            Uri uri = FileProvider.getUriForFile(this, "com.belsator.customer.provider", file);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            List<ResolveInfo> resInfoList = this.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // Grants read and write on the content Uri to each package that resolves this view
            // intent.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                this.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // Each setFlags call replaces the whole flag set, so the intent ends with only the
            // flag set at the end; access to the file comes from the grants above.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            flag = Intent.FLAG_ACTIVITY_CLEAR_TOP;
        }
        intent.setFlags(flag);
        startActivity(intent);
    }

    /**
     * Static entry points for helper classes that hold a Master but need its instance methods.
     */
    public static void handleSmsResponse(Master master, String value, String serviceId) {
        master.service_response(value, serviceId);
    }

    /**
     * Uses the same five-digit generator as requestSmsCode.
     */
    public static String createActivationCode(Master master) {
        return master.generateRandomDigits();
    }

    /**
     * Shows the consumption rank from a parsed entity; min, max and average get a " (kwh)" suffix,
     * while count and rank are shown as given.
     */
    public void showCustomerRank(CustomerRankEntity entity) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_manage_consumtion);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        CTextView ok = (CTextView) dialog.findViewById(R.id.btnok);
        CTextView count = (CTextView) dialog.findViewById(R.id.count);
        CTextView min = (CTextView) dialog.findViewById(R.id.min);
        CTextView max = (CTextView) dialog.findViewById(R.id.max);
        CTextView rank = (CTextView) dialog.findViewById(R.id.rank);
        CTextView avg = (CTextView) dialog.findViewById(R.id.avg);
        count.setText(entity.Count);
        min.setText(entity.Min + " (kwh)");
        max.setText(entity.Max + " (kwh)");
        rank.setText(entity.Rank);
        avg.setText(entity.Avg + " (kwh)");
        Point p = new Point();
        getWindowManager().getDefaultDisplay().getSize(p);
        int width = p.x;
        double ww = (width * 0.85);
        int dw = (int) ww;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                dw,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        (dialog.findViewById(R.id.dialog_ln)).setLayoutParams(params);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Builds five digits from SecureRandom, each '0' plus a value from 0 to 9. Leading zeros stay,
     * as in "04719", which gives 100000 possible codes.
     */
    public final String generateRandomDigits() {
        String code = "";
        SecureRandom r = new SecureRandom();
        for (int i = 0; i < 5; i++) {
            code += (char) ('0' + r.nextInt(10));
        }
        return code;
    }


    /**
     * Sends text to the province's SMS service number after splitting it into segments. No sent or
     * delivery intents are passed, so the toast only means the message was handed to the system.
     */
    public final void sendSms(String msg) {
        try {
            // Provinces without a number keep an empty destination; SmsManager then throws
            // IllegalArgumentException, and the catch shows its message.
            String server = "";
            if (AppConfig.selectedProvince.equals(AppConfig.Province.Kerman_Jonob))
                server = "2000000001";
            else if (AppConfig.selectedProvince.equals(AppConfig.Province.Kordestan))
                server = "2000000002";
            else if (AppConfig.selectedProvince.equals(AppConfig.Province.Bojnord))
                server = "2000000003";
            else if (AppConfig.selectedProvince.equals(AppConfig.Province.Birjand))
                server = "2000000004";
            SmsManager sms = SmsManager.getDefault();
            // divideMessage splits long texts, such as the Base64 payloads from
            // sendEncryptedRequest, into segments that fit one SMS each.
            ArrayList<String> parts = sms.divideMessage(msg);
            sms.sendMultipartTextMessage(server, null, parts, null, null);
            // Only Kerman_Jonob and Kordestan get a confirmation toast, each with its own wording.
            if (AppConfig.selectedProvince.equals(AppConfig.Province.Kerman_Jonob)) {
                Toast.makeText(getApplicationContext(), "درخواست شما ارسال شد. لطفا تا زمان دریافت پاسخ صبر نمایید.", Toast.LENGTH_LONG).show();
            } else if (AppConfig.selectedProvince.equals(AppConfig.Province.Kordestan)) {
                Toast.makeText(getApplicationContext(), "درخواست شما ارسال شد. نتیجه برای شما پیامک می گردد.", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            // Exceptions such as a SecurityException from a missing SEND_SMS permission end up
            // here as a toast.
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; a receiver left registered would keep
        // this destroyed activity referenced.
        unregisterReceiver(SMSReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // From the first resume on, isFirstRun reads false for the rest of this activity's life.
        AppConfig.isFirstRun = false;
    }
}
