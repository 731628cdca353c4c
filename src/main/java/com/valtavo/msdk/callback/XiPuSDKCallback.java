/*
 * Callbacks passed to PlatformSdk.init: login outcomes, with success carrying string extras,
 * payment outcomes, exit and account change.
 */
package com.valtavo.msdk.callback;

import java.util.HashMap;

public interface XiPuSDKCallback {
    public void loginSuccess(HashMap<String, String> extras);

    public void loginCancel();

    public void loginFailure();

    public void payConfirm();

    public void paySuccess();

    public void payCancel();

    public void exit();

    public void changeAccount();

    public void payFailure();
}
