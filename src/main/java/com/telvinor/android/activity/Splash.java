/*
 * Launch screen that starts install-referrer, A4S and Adjust tracking, then after 750 ms opens the
 * restaurant list with a slide animation and finishes itself. onResume and onPause pair the A4S
 * start and stop calls, and onResume can finish the screen early when the application dataset is
 * marked as closing, which makes the delayed navigation skip. Deep-link data from the launching
 * intent and from any later intent is passed to Adjust.
 */
package com.telvinor.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.Window;

import com.ad4screen.sdk.A4S;
import com.adjust.sdk.Adjust;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.telvinor.android.R;
import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.data.Dataset;
import com.telvinor.android.newarch.splash.SplashActivity;

public class Splash extends Activity implements InstallReferrerStateListener {

    private InstallReferrerClient mReferrerClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before any content is set, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mReferrerClient = InstallReferrerClient.newBuilder(this).build();
        // The outcome arrives asynchronously in onInstallReferrerSetupFinished.
        mReferrerClient.startConnection(this);

        TakeawayLog.log("Splash screen onCreate()");
        // When this check holds, control passes to SplashActivity and none of the tracking setup
        // or delayed navigation below runs.
        if("release".contains("debugLiveNewArch")) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return;
        }

        // Push and in-app messages stay locked while the splash is shown.
        A4S.get(this).setPushNotificationLocked(true);
        A4S.get(this).setInAppDisplayLocked(true);
        Adjust.appWillOpenUrl(getIntent().getData(), this);
        Adjust.onResume();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips navigation if the screen was finished meanwhile, for example by the
                // closing-app check in onResume.
                if (isFinishing()) {
                    return;
                }
                TakeawayLog.log("Splash screen: open restaurant list screen");

                Intent mainIntent = new Intent(Splash.this,
                        RestaurantListActivity.class);
                Splash.this.startActivity(mainIntent);
                Splash.this.overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_top);
                Splash.this.finish();

             }
        }, 750);
    }

    @Override
    public void onResume() {
        super.onResume();
        A4S.get(this).startActivity(this);
        Dataset dataset = (Dataset) getApplication();
        // The flag is cleared before finishing so the next launch is not closed again.
        if (dataset != null && dataset.isClosingApp()) {
            TakeawayLog.log("Splash screen: close the app");
            dataset.setClosingApp(false);
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        TakeawayLog.log("Splash screen: onNewIntent() event. Open Adjust url.");
        // Passing the new intent to A4S and Adjust tracks deep links that arrive while the splash
        // is already running.
        A4S.get(this).setIntent(intent);
        Adjust.appWillOpenUrl(intent.getData(), this);
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        switch (responseCode) {
            case 0:
                // Connection established.
                try {
                    Dataset.log("InstallReferrer connected");
                    mReferrerClient.getInstallReferrer();
                    // The connection is closed right after the referrer details are requested.
                    mReferrerClient.endConnection();


                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                // Connection couldn't be established.
                Dataset.log("Unable to connect to the service");
                break;
            case 2:
                // API not available on the current Play Store app.
                Dataset.log("InstallReferrer not supported");
                break;
            default:
                Dataset.log("ResponseCode not found.");
                break;
        }

    }

    /**
     * Nothing is done on disconnect and no reconnect is attempted.
     */
    @Override
    public void onInstallReferrerServiceDisconnected() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the A4S start call in onResume.
        A4S.get(this).stopActivity(this);
    }
}
