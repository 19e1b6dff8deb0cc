/*
 * Base for the GDPR screens. onCreate inflates the subclass layout and then calls initViews. Back
 * presses are ignored unless canExit is overridden to return true. clearAppData stops several SDK
 * services and then wipes the app's data.
 */
package com.my.file.free.home.gdpr;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.cs.bd.dyload.pl.chargelocker.ChargeLockerAPI;
import com.my.file.free.TheApplication;

import java.io.IOException;

import unnamed.NotificationSdk;

public abstract class GDPRBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because subclasses look up their views there.
        setContentView(getLayoutId());
        initViews();
    }

    protected abstract void initViews();

    public abstract int getLayoutId();

    /**
     * Any exception from the stop calls is only printed. The finally block still runs the data
     * wipe, so the wipe happens whether or not the services stopped cleanly.
     */
    protected void clearAppData() {
        try {
            ChargeLockerAPI.stopChargeLockerService(TheApplication.getAppContext(), 0);
            NotificationSdk.stopSdk(TheApplication.getAppContext());
            com.cs.bd.callersdk.a.a().a(TheApplication.getAppContext(), false);
            com.cs.bd.daemon.a.a().a(TheApplication.getAppContext(), false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            String command = "pm clear " + TheApplication.getAppContext().getPackageName();
            try {
                // If exec itself throws an IOException, CacheCleaner empties the standard app
                // directories instead, with no extra paths.
                Runtime.getRuntime().exec(command);
            } catch (IOException e) {
                e.printStackTrace();
                new CacheCleaner(TheApplication.getAppContext()).clearPaths();
            }
        }
    }

    protected boolean canExit() {
        // Returning false keeps the user on GDPR screens that do not override this method.
        return false;
    }

    @Override
    public void onBackPressed() {
        if (canExit()) {
            super.onBackPressed();
        }
    }
}
