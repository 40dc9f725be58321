package app.ui;

import android.view.View;

import com.belsator.customer.Master;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks on its own thread that the web service answers; the menu is then built online
 * (full) when it does and the user has not chosen SMS.
 */
public class ConnectionChecker implements Runnable {

    public final Master master;

    public ConnectionChecker(Master master) {
        this.master = master;
    }

    @Override
    public void run() {
        boolean reachable;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://" + AppConfig.serverAddress + "/AndroidServices/Customers.asmx").openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            reachable = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            connection.disconnect();
        } catch (Exception e) {
            reachable = false;
        }
        final boolean full = reachable && master.preferences.getBoolean("connection", true);
        master.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                master.full = full;
                master.pr.setVisibility(View.GONE);
                Master.loadMenuItems(master);
            }
        });
    }
}
