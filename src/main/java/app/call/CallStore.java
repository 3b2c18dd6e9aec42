/*
 * Keeps call state in one private preferences file: the active call id together with the process
 * id that claimed it, plus capped JSON queues of pending payloads that are drained as lists of
 * plain maps. Claim and release are synchronized on the singleton. drainPending and storePending
 * are static and take no lock themselves, so the plugin holds the instance monitor around its
 * drains.
 */
package app.call;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CallStore {
  private static final String PREFERENCES_NAME = "pelronix_call_native";
  private static final String ACTIVE_CALL_ID_KEY = "active_call_id";
  private static final String ACTIVE_PROCESS_ID_KEY = "active_process_id";
  private static final int MAX_PENDING_ITEMS = 32;

  public static final CallStore instance = new CallStore();

  /** Claims `callId` as the active call unless another call is already active in this process. */
  public synchronized boolean claimActiveCall(Context context, String callId) {
    Intrinsics.checkNotNullParameter(context, "context");
    if (StringsKt.isBlank(callId)) return false;
    SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    String existing = prefs.getString(ACTIVE_CALL_ID_KEY, null);
    int existingProcess = prefs.getInt(ACTIVE_PROCESS_ID_KEY, -1);
    // A different call blocks the claim only when it was recorded by this same process. With "a"
    // held by pid 100, a claim for "b" from pid 100 fails, but the same claim from another pid
    // overwrites the record.
    if ((existing != null)
        && !StringsKt.isBlank(existing)
        && !existing.equals(callId)
        && (existingProcess == Process.myPid())) {
      return false;
    }

    prefs
        .edit()
        .putString(ACTIVE_CALL_ID_KEY, callId)
        .putInt(ACTIVE_PROCESS_ID_KEY, Process.myPid())
        .apply();
    return true;
  }

  public synchronized boolean releaseActiveCall(Context context, String callId) {
    Intrinsics.checkNotNullParameter(context, "context");
    SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    String active = prefs.getString(ACTIVE_CALL_ID_KEY, null);
    // A missing record never matches, even for an empty id, because null is compared to "".
    if (!Intrinsics.areEqual(active, callId)) return false;
    prefs.edit().remove(ACTIVE_CALL_ID_KEY).remove(ACTIVE_PROCESS_ID_KEY).apply();
    return true;
  }

  public static List drainPending(Context context, String key) {
    try {
      SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
      // The queue is stored as a JSON array of strings, each a serialized object; blank entries
      // are skipped below.
      JSONArray array = new JSONArray(prefs.getString(key, "[]"));
      // The key is removed before the items are parsed, so each queued payload is handed out once.
      prefs.edit().remove(key).apply();
      List list = CollectionsKt.createListBuilder();
      for (int i = 0; i < array.length(); i++) {
        String item = array.optString(i);
        Intrinsics.checkNotNull(item);
        if (StringsKt.isBlank(item)) continue;
        list.add(toMap(new JSONObject(item)));
      }
      return CollectionsKt.build(list);
    } catch (Throwable error) {
      throw rethrow(error);
    }
  }

  public static void storePending(Context context, String key, String payload) {
    try {
      SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
      JSONArray array = new JSONArray(prefs.getString(key, "[]"));
      array.put(payload);
      // Oldest entries are dropped from the front. A 33rd payload is appended first, then index 0
      // is removed, which leaves the 32 newest.
      while (array.length() > MAX_PENDING_ITEMS) {
        array.remove(0);
      }
      prefs.edit().putString(key, array.toString()).apply();
    } catch (Throwable error) {
      throw rethrow(error);
    }
  }

  public static Map toMap(JSONObject json) {
    Map map = MapsKt.createMapBuilder();
    Iterator<String> keys = json.keys();
    Intrinsics.checkNotNullExpressionValue(keys, "keys(...)");
    while (keys.hasNext()) {
      String key = keys.next();
      Intrinsics.checkNotNull(key);
      map.put(key, unwrapJson(json.opt(key)));
    }
    return MapsKt.build(map);
  }

  /**
   * Recurses through nested objects and arrays, turning JSONObject into a map, JSONArray into a
   * list and JSONObject.NULL into null; other values pass through unchanged.
   */
  public static Object unwrapJson(Object value) {
    if (value instanceof JSONObject) {
      return toMap((JSONObject) value);
    }

    if (value instanceof JSONArray) {
      JSONArray array = (JSONArray) value;
      List list = CollectionsKt.createListBuilder();
      for (int i = 0; i < array.length(); i++) {
        list.add(unwrapJson(array.opt(i)));
      }
      return CollectionsKt.build(list);
    }

    return Intrinsics.areEqual(value, JSONObject.NULL) ? null : value;
  }

  /** Rethrows a checked exception without declaring it. */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The unchecked cast lets callers write throw rethrow(error) and keep the original exception,
    // checked or not, without wrapping it.
    throw (T) thrown;
  }
}
