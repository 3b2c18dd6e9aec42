/*
 * Puts an active call into a foreground service with an ongoing call notification that has a
 * hang-up action. It runs only when the intent's callId matches "active_call_id" in the private
 * "pelronix_call_native" preferences. Otherwise it stops this start. The service type always
 * includes the microphone, and the camera is added for video calls. Returning START_NOT_STICKY
 * means the system does not restart it after the process is killed.
 */
package com.pelronix.sdk.call;

import notification.CallNotifier;

import kotlin.jvm.internal.Intrinsics;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

public final class PelroNixCallForegroundService extends Service {
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    String callId = intent != null ? intent.getStringExtra("callId") : null;
    if (callId == null) {
      callId = "";
    }
    SharedPreferences preferences = getSharedPreferences("pelronix_call_native", Context.MODE_PRIVATE);
    // A null intent or a missing extra gives "". That never matches when no id is stored, because
    // null differs from "", so the service stops. stopSelf(startId) stops it only if no newer
    // start has arrived.
    if (!Intrinsics.areEqual(preferences.getString("active_call_id", null), callId)) {
      stopSelf(startId);
      return START_NOT_STICKY;
    }
    // The call's existing notification is cleared before the ongoing one is posted under the id
    // derived from callId.
    CallNotifier.dismissCall(this, callId);

    // The type is a bit mask. A video call, with hasVideo true, gives MICROPHONE | CAMERA, and a
    // missing extra means audio only.
    int serviceType = ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE;
    if (intent != null && intent.getBooleanExtra("hasVideo", false)) {
      serviceType |= ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA;
    }
    int notificationId = CallNotifier.notificationId(callId);
    CallNotifier.ensureChannel(this);
    PendingIntent hangupIntent = CallNotifier.actionIntent(this, callId, null, "hangup");
    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CallNotifier.CHANNEL_ID);
    builder.setSmallIcon(CallNotifier.smallIcon(this, android.R.drawable.sym_call_outgoing));
    builder.setCategory(Notification.CATEGORY_CALL);
    builder.setPriority(NotificationCompat.PRIORITY_HIGH);
    builder.setOngoing(true);
    builder.setContentTitle(getString(R.string.action_accepting_call));
    builder.setContentText(
      getString(R.string.call_in_progress, getApplicationInfo().loadLabel(getPackageManager()).toString()));
    builder.addAction(android.R.drawable.ic_menu_close_clear_cancel, getString(R.string.action_hang_up), hangupIntent);
    Notification notification = builder.build();
    // From API 29 on, the type mask is passed through ServiceCompat. Older versions use the plain
    // startForeground, which takes no type.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      ServiceCompat.startForeground(this, notificationId, notification, serviceType);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      ServiceCompat.startForeground(this, notificationId, notification, serviceType);
    } else {
      startForeground(notificationId, notification);
    }
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    // The service is only started and never bound, so binding yields null.
    return null;
  }
}
