/*
 * Broadcast receiver with an empty onReceive, so any broadcast delivered to it is ignored.
 */
package com.veltevio.jni.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class JPushReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
  }
}
