/*
 * Main-thread handler for ShareActivity. On message 0 it either routes the share intent through
 * HiWorldUtil's unlock intent, when the lock screen version is supported, or starts the intent
 * directly and sends an unlock broadcast. It then finishes the activity even if that step threw,
 * and ignores other message codes.
 */
package com.evrotia.goscreenlock.theme.typeplan.utils;

import android.os.Handler;
import android.os.Message;

import com.evrotia.goscreenlock.theme.typeplan.HiWorldUtil;

final class ShareHandler extends Handler {
  private final ShareActivity activity;

  /**
   * Instantiates a new share handler.
   *
   * @param activity the activity
   */
  ShareHandler(final ShareActivity activity) {
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case 0:
        try {
          if (activity.versionOk) {
            HiWorldUtil.sendUnlockIntent(activity.appContext, null, activity.shareIntent);
          } else {
            activity.startActivity(this.activity.shareIntent);
            HiWorldUtil.sendUnlockBroadcast(activity.appContext);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        activity.finish();
        break;
    }
  }
}
