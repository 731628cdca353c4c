/*
 * Starts the Tencent X5 WebView environment through QbSdk when this Application's onCreate runs,
 * and logs the flag reported once view initialisation finishes.
 */
package com.valtavo.msdk;

import android.app.Application;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

public class XiPuSDKApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }
            @Override
            public void onViewInitFinished(boolean b) {
                Log.e("app", " onViewInitFinished is " + b);
            }
        };
        // Uses the application context, which outlives any single Activity.
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }
}
