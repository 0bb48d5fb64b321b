/*
 * Static helpers that each wrap one platform call: a no-op, setting a window's cutout mode, and
 * creating a notification builder or notification channel.
 */
package com.obsatra.android.bills.trail;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.view.WindowManager;

public final class ApiModelOutline {

    public static void empty() {

    }

    public static void setLayoutInDisplayCutoutMode(
            WindowManager.LayoutParams layoutParams, int layoutInDisplayCutoutMode) {
        layoutParams.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }


    /**
     * The builder is tied to channelId, so that channel should exist before the notification is
     * posted.
     */
    public static Notification.Builder createBuilder(
            Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }
    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
    	return  new NotificationChannel(id, name, importance);

    }

}
