/*
 * Builds the app's shared dialogs from one message layout and holds the encodings used for service
 * logins and saved data. showMessage creates and shows the dialog and stores it in messageDialog,
 * then showError and showConfirm choose its buttons and their listeners. showProgress replaces
 * progressDialog, which the reply handlers dismiss inside try/catch. Each static field keeps only
 * the latest dialog of its kind, so a new message replaces the reference to the previous one.
 */
package app.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Base64;
import android.view.View;
import android.view.Window;

import com.belsator.customer.R;
import com.belsator.customer.objects.CTextView;

import app.support.DialogResultListener;
import app.support.DismissClickListener;
import app.support.NoClickListener;
import app.support.OkClickListener;
import app.support.PayloadCrypto;
import app.support.YesClickListener;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Message, confirm and progress dialogs, and the encodings the app sends and saves.
 */
public class AppUtils {
    // the message dialog that DismissClickListener and the Ok/Yes/No listeners close
    public static Dialog messageDialog;
    /**
     * Null until showProgress first runs; each call overwrites it, so an earlier progress dialog
     * still on screen can no longer be reached through it.
     */
    public static ProgressDialog progressDialog;

    public static void showError(Context context, String title, String message) {
        // Only Ok is visible here, and its press goes to a DismissClickListener.
        showMessage(context, title, message).findViewById(R.id.btnok).setOnClickListener(new DismissClickListener());
    }

    /**
     * Same single-button dialog with an empty title, but the Ok press goes through OkClickListener
     * to the given listener, for example to finish an activity.
     */
    public static void showError(Context context, String message, DialogResultListener listener) {
        showMessage(context, "", message).findViewById(R.id.btnok).setOnClickListener(new OkClickListener(listener));
    }

    /**
     * Reverses the defaults showMessage sets: Ok hidden, Yes and No shown, each press reported to
     * the same listener.
     */
    public static void showConfirm(Context context, String message, DialogResultListener listener) {
        Dialog dialog = showMessage(context, "", message);
        dialog.findViewById(R.id.btnok).setVisibility(View.GONE);
        dialog.findViewById(R.id.btnyes).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.btnno).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.btnyes).setOnClickListener(new YesClickListener(listener));
        dialog.findViewById(R.id.btnno).setOnClickListener(new NoClickListener(listener));
    }

    public static Dialog showMessage(Context context, String title, String message) {
        messageDialog = new Dialog(context);
        messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        messageDialog.setContentView(R.layout.dialog_message);
        // Not cancelable, so the back key cannot close it and only the button listeners end it.
        messageDialog.setCancelable(false);
        ((CTextView) messageDialog.findViewById(R.id.title)).setText(title);
        ((CTextView) messageDialog.findViewById(R.id.message)).setText(message);
        messageDialog.findViewById(R.id.btnyes).setVisibility(View.GONE);
        messageDialog.findViewById(R.id.btnno).setVisibility(View.GONE);
        messageDialog.show();
        return messageDialog;
    }

    // shown as a request starts; every reply dismisses it
    public static void showProgress(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("لطفا صبر نمایید...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    // user and pass travel AES-encrypted, as the SMS requests do
    public static String encrypt(String text) {
        // AES in CBC mode with PKCS5 padding, the cipher text Base64-encoded without line breaks.
        // Any exception returns an empty string, and that empty value is what the request then
        // carries.
        try {
            byte[] key = PayloadCrypto.buildKey("AES_PASSPHRASE_PLACEHOLDER");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    // the saved bills are kept Base64-encoded in the preferences
    public static String encode(String text) {
        // NO_WRAP keeps the value on one line; decode with DEFAULT accepts that form, so "[]"
        // encodes to "W10=" and decodes back to "[]".
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String text) {
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which reaches the
        // caller.
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
