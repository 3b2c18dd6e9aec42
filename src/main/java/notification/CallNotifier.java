/*
 * Shows an incoming-call notification whose accept and reject buttons broadcast to the call action
 * receiver, and sets a wake-up alarm that later broadcasts an "expire" action for the same call.
 * Both the notification id and each PendingIntent's request code come from the call id, so
 * dismissCall can rebuild them from the call id alone and cancel the notification and the alarm
 * that showIncomingCall created. ensureChannel must run before notifying so the notification has
 * its channel on API 26 and up.
 */
package notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.pelronix.sdk.call.PelroNixCallActionReceiver;
import com.pelronix.sdk.call.R;

import java.util.Map;

/** Incoming-call notification with accept and reject actions, and the expiry of its invite. */
public final class CallNotifier {
  public static final String CHANNEL_ID = "pelronix_calls";

  /**
   * Shows the incoming call and schedules its "expire" action at expiresAt, or after the stored
   * invite_timeout_ms when the push carries no expiry.
   */
  public static void showIncomingCall(Context context, String route, Map content, Long expiresAt) {
    // A push without a callId falls back to an empty id rather than null, so notificationId and
    // the request code in actionIntent never see null.
    Object callIdValue = content.get("callId");
    String callId = callIdValue != null ? callIdValue.toString() : "";
    Object eventIdValue = content.get("eventId");
    // Unlike callId, a missing eventId stays null and is put into the extras as null.
    String eventId = eventIdValue != null ? eventIdValue.toString() : null;
    // On API 26 and up a notification posted to a channel that does not exist is not shown, so the
    // channel is created first on every call.
    ensureChannel(context);
    Notification notification =
        new NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(smallIcon(context, android.R.drawable.sym_call_incoming))
            .setContentTitle(context.getString(R.string.incoming_call))
            .setCategory(Notification.CATEGORY_CALL)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setOngoing(true)
            .addAction(android.R.drawable.sym_call_incoming, context.getString(R.string.action_accept),
                actionIntent(context, callId, eventId, "accept"))
            .addAction(android.R.drawable.ic_menu_close_clear_cancel, context.getString(R.string.action_reject),
                actionIntent(context, callId, eventId, "reject"))
            .build();
    // The same callId always gives the same id, so a repeated push for one call replaces its
    // notification instead of adding a second one.
    context.getSystemService(NotificationManager.class).notify(notificationId(callId), notification);
    // expiresAt is read as wall-clock epoch milliseconds because the alarm uses RTC_WAKEUP. With
    // no expiresAt and no stored timeout, the expiry is now plus 60000 ms, so "expire" fires about
    // a minute later.
    long expiry = expiresAt != null ? expiresAt
        : System.currentTimeMillis()
            + context.getSharedPreferences("pelronix_call_native", Context.MODE_PRIVATE).getLong("invite_timeout_ms", 60000L);
    // The "expire" PendingIntent is equal to any earlier one for this call, so setting it replaces
    // that call's previous alarm.
    context.getSystemService(AlarmManager.class)
        .set(AlarmManager.RTC_WAKEUP, expiry, actionIntent(context, callId, eventId, "expire"));
  }

  /** Removes the call's notification and its pending expiry. */
  public static void dismissCall(Context context, String callId) {
    // This recomputes the id the notification was posted under.
    context.getSystemService(NotificationManager.class).cancel(notificationId(callId));
    // Extras are not part of a PendingIntent's identity, so this one still matches the scheduled
    // alarm even though eventId is null here: the action and the request code are the same.
    context.getSystemService(AlarmManager.class).cancel(actionIntent(context, callId, null, "expire"));
  }

  /**
   * dismissCall depends on this mapping staying the same as in showIncomingCall.
   */
  public static int notificationId(String callId) {
    return callId.hashCode();
  }

  public static void ensureChannel(Context context) {
    // Notification channels exist only from API 26, and older versions ignore the builder's
    // channel id.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
    context.getSystemService(NotificationManager.class).createNotificationChannel(
        new NotificationChannel(CHANNEL_ID, context.getString(R.string.call_channel_name), NotificationManager.IMPORTANCE_HIGH));
  }

  /** A broadcast to the action receiver; each call and action gets its own PendingIntent. */
  public static PendingIntent actionIntent(Context context, String callId, String eventId, String action) {
    // Setting the action as the Intent action, not only as an extra, makes the accept, reject and
    // expire intents of one call distinct Intents.
    Intent intent = new Intent(context, PelroNixCallActionReceiver.class)
        .setAction(action)
        .putExtra("callId", callId)
        .putExtra("eventId", eventId)
        .putExtra("action", action);
    // The request code hashes callId and action together; for example "c1accept" and "c1reject"
    // give separate PendingIntents. FLAG_UPDATE_CURRENT puts the latest eventId into an existing
    // match, and FLAG_IMMUTABLE sets the mutability that API 31 and up require.
    return PendingIntent.getBroadcast(context, (callId + action).hashCode(), intent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }

  /** The app's own icon, else the given fallback. */
  public static int smallIcon(Context context, int fallback) {
    int icon = context.getApplicationInfo().icon;
    // The icon resource is 0 when the application declares no icon.
    return icon != 0 ? icon : fallback;
  }
}
