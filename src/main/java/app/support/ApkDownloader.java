/*
 * Downloads a file from a URL on a background thread into /sdcard/download under the given name,
 * then opens the system package installer on it. onPreExecute runs first on the UI thread: it
 * takes a partial wake lock and shows the caller's progress dialog, which doInBackground then
 * updates through publishProgress. The background step returns null on success or an error text
 * otherwise. onPostExecute or onCancelled then releases the wake lock and dismisses the dialog,
 * and only a successful result starts the install intent.
 */
package app.support;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloader extends AsyncTask<String, Integer, String> {
    /**
     * Used to reach the power service, show the error toast and start the installer.
     */
    public Context context;
    public PowerManager.WakeLock wakeLock;
    public ProgressDialog progressDialog;
    /**
     * File name under /sdcard/download; the same path is built when writing and again when
     * installing, so both must use this value.
     */
    public String fileName = "";

    @Override
    public String doInBackground(String... sUrl) {
        InputStream input = null;
        FileOutputStream output = null;
        HttpURLConnection connection = null;
        try {
            // Only the first argument is read; calling execute with no URL throws here, and the
            // exception text becomes the result.
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            // Any status other than 200 ends the download with a message such as "Server returned
            // HTTP 404 Not Found", which onPostExecute shows as a toast.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }
            // This is -1 when the server sends no length, and then no progress is published at
            // all.
            int fileLength = connection.getContentLength();

            input = connection.getInputStream();
            output = new FileOutputStream("/sdcard/download/" + fileName);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // Checked once per buffer read of up to 4096 bytes, so a cancel takes effect
                // within one chunk.
                if (isCancelled()) {
                    input.close();
                    return null;
                }
                total += count;
                // The long total keeps the product from overflowing: 2048 of 8192 bytes gives
                // 2048*100/8192 = 25 percent.
                if (fileLength > 0)
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            // Any failure, including a failure to open the output file, is returned as the
            // exception's text rather than thrown.
            return e.toString();
        } finally {
            // Both streams are closed and the connection dropped on every exit path, including the
            // early HTTP error return.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    public ApkDownloader(Context appContext, ProgressDialog pd, String fileName) {
        context = appContext;
        progressDialog = pd;
        this.fileName = fileName;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                ApkDownloader.class.getName());
        wakeLock.acquire();
        progressDialog.show();
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // The first progress report switches the dialog to a determinate 0–100 bar; before that it
        // looks however the caller set it up.
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgress(progress[0]);
    }

    // a cancelled download gets this in place of onPostExecute
    @Override
    public void onCancelled(String result) {
        wakeLock.release();
        progressDialog.dismiss();
    }

    @Override
    public void onPostExecute(String result) {
        wakeLock.release();
        progressDialog.dismiss();
        // A null result means the whole body was written.
        if (result != null)
            Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
        else {
            File file = new File("/sdcard/download/" + fileName);
            Intent intent;
            // From API 24 the file is handed over as a FileProvider content URI with a read grant;
            // setFlags replaces any flags set earlier.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri apkUri = FileProvider.getUriForFile(context, "com.belsator.customer.provider", file);
                intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                intent.setData(apkUri);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            } else {
                // Older versions get the raw file URI with the package archive MIME type, and
                // NEW_TASK lets the start succeed from a non-activity context.
                Uri apkUri = Uri.fromFile(file);
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }
}
