/*
 * Runs once when the process starts and fills the static state the rest of the app reads. That
 * state is the application itself, a blank AppConfig.currentInfo, the inbox database, the Parse
 * client and AppConfig.serverAddress.
 */
package com.belsator.customer;

import android.app.Application;

import com.belsator.customer.database.AppDatabase;
import com.belsator.customer.objects.InfoEntity;
import com.parse.Parse;

import app.ui.AppConfig;

public class MyApplication extends Application {
    public static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppConfig.currentInfo = new InfoEntity();
        // Must come before any receiver or screen calls AppDatabase.getInstance(), which only
        // returns what open stored.
        AppDatabase.open(this);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .server(getString(R.string.parse_server_url))
                .build());
        setServerAddress();
    }

    // the customers web service's host:port, from the server_address setting
    public void setServerAddress() {
        AppConfig.serverAddress = getString(R.string.server_address);
    }
}
