/*
 * Declares, visible only within its package, the contract a platform implementation fulfils:
 * forwarding of Activity lifecycle events, initialisation with an XiPuSDKCallback and an
 * orientation value, login and device activation, reporting of role creation, login and upgrade,
 * and payment.
 */
package com.valtavo.msdk;

import android.app.Activity;
import android.content.Intent;

import com.valtavo.msdk.callback.XiPuSDKCallback;
import com.valtavo.msdk.entity.RoleEntity;

interface PlatformSdk {
    public void init(Activity activity, XiPuSDKCallback callback, int orientation);

    public void onCreate(Activity activity, Intent intent);

    public void onNewIntent(Intent intent);

    public void onResume(Activity activity);

    public void onPause(Activity activity);

    /**
     * Matches the Activity.onActivityResult signature, so a host Activity can pass its arguments
     * straight through.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data);

    public void login(Activity activity);

    public void activate(Activity activity);

    public void createRole(Activity activity, RoleEntity roleEntity);

    public void loginRole(Activity activity, RoleEntity roleEntity);

    // 游戏中钱购买道具
    public void pay(Activity activity, RoleEntity roleEntity, int amount, String cpCallback);

    public void upgradeRole(Activity activity, RoleEntity roleEntity);

    public void welcome(Activity activity);

    public XiPuSDKCallback getCallback();

    public void onDestroy(Activity activity);

    public void onStop(Activity activity);

    public void onRestart(Activity activity);

    public void onStart();
    public void thirdInit();
}
