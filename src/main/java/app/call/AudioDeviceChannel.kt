/*
 * Bridges a Flutter method channel to Android audio routing for one call session at a time. Dart
 * sends start, activate, select, stop and snapshot requests tagged with callId and generation, and
 * each successful reply is the state map built by getState. On API 31 and above, routing uses
 * AudioManager communication devices, an audio focus request and MODE_IN_COMMUNICATION. Below
 * that, an AudioSwitch controller supplies the routes and a SCO broadcast receiver tracks the
 * Bluetooth state. start replaces any earlier session, activate must come before select, and stop
 * tears everything down, while route changes are pushed back to Dart as audioRouteChanged events.
 */
package app.call

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import com.twilio.audioswitch.AudioDevice
import com.twilio.audioswitch.AudioDevice.BluetoothHeadset
import com.twilio.audioswitch.AudioDevice.Earpiece
import com.twilio.audioswitch.AudioDevice.Speakerphone
import com.twilio.audioswitch.AudioDevice.WiredHeadset
import com.twilio.audioswitch.AudioSwitch

/** SCO 连接状态广播接收器（API 31 以下）。 */
private class ScoReceiver(
    private val channel: AudioDeviceChannel,
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing extra defaults to -1, so a missing extra, or any state other than connected
        // (disconnected, connecting or error), sets scoOn to false before a snapshot is pushed.
        channel.scoOn = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1) ==
            AudioManager.SCO_AUDIO_STATE_CONNECTED
        channel.notifyRouteChanged()
    }
}

/**
 * Flutter–Android 方法通道。
 *
 * 管理实时通话期间的音频设备切换（扬声器/听筒/有线/蓝牙），
 * 并将可选的通信设备转换为 Map 上报给 Dart 侧。
 *
 * API 31+ 使用 communication device 接口，
 * 更低版本交给遗留路由控制器处理。
 *
 * callId/generation 与当前会话不符的请求以 cancelled 拒绝；revision 每次快照递增。
 */
class AudioDeviceChannel(
    context: Context,
    messenger: BinaryMessenger,
) : MethodChannel.MethodCallHandler {
    /**
     * The application context is used for both registerReceiver and unregisterReceiver, so the two
     * calls always use the same context.
     */
    private val context = context.applicationContext
    private val audioManager =
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Device callbacks and the focus listener are delivered on this main-looper handler, so they
     * run on the same thread as the channel calls.
     */
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    @JvmField val channel = MethodChannel(messenger, CHANNEL_NAME)

    /** 当前绑定的通话 ID；为空时拒绝除 start 外的所有请求。 */
    @JvmField var callId: String = ""

    /** 当前绑定的通话 generation；过期 generation 的请求被拒绝。 */
    @JvmField var generation: Long = -1

    /** 是否已 activate（activate 到注销之间）。 */
    @JvmField var active = false

    /** 是否已获取音频焦点；未获取时快照不报告当前设备。 */
    @JvmField var focusGranted = false

    /** 音频焦点请求对象（API 31+），activate 时申请，注销时放弃。 */
    private var focusRequest: AudioFocusRequest? = null

    /** activate 前的 AudioManager mode，注销时恢复。 */
    private var previousMode: Int = AudioManager.MODE_NORMAL

    /** 遗留路径路由到稳定标识的映射。 */
    @JvmField val legacyIds = linkedMapOf<AudioDevice, String>()
    /**
     * The counter is never reset, even when legacyIds is cleared, so ids are not reused across
     * sessions: after legacy-1 to legacy-3 are cleared, the next route gets legacy-4.
     */
    @JvmField var legacyCounter = 0

    /** 当前 devices list（遗留路径）；snapshot 使用。 */
    @JvmField var routes: List<AudioDevice> = emptyList()

    /** 遗留路径的路由控制器。 */
    private var controller: AudioSwitch? = null

    /** snapshot revision 单调递增计数器。 */
    private var revision: Long = 0

    /** 设备变化监听器（通用）。 */
    private val deviceCallback = AudioDeviceListener(this, 0)
    /**
     * This receiver is only registered and unregistered on the pre-API 31 path.
     */
    private val scoReceiver = ScoReceiver(this)

    /** API 31+ 的通信设备监听器。 */
    private var commListener: AudioManager.OnCommunicationDeviceChangedListener? = null

    /** 是否已成功注册过监听器，用于 unregisterListeners 成对判断。 */
    @JvmField var registered = false

    /**
     * The handler is installed at construction, so requests are dispatched as soon as the object
     * exists.
     */
    init {
        channel.setMethodCallHandler(this)
    }

    /**
     * The request is handled in two steps: the first when checks the session, and the second runs
     * the action and replies. A missing callId becomes "" and a missing generation becomes -1.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val reqCallId = call.argument<String>("callId") ?: ""
        // The value is read as a Number because the Flutter codec can deliver an integer as either
        // Integer or Long.
        val reqGeneration = (call.argument<Number>("generation"))?.toLong() ?: -1L

        try {
            when (call.method) {
                "start" -> {
                    // start 是新建会话的入口；generation 更旧的 start 被拒绝。
                    if (reqGeneration < generation || reqCallId.isBlank()) {
                        // For example, with a current generation of 5, a start with 4 is
                        // cancelled, but a start with 5 or 6 takes over even with a different
                        // callId. On a fresh instance the generation is -1, so a start without a
                        // generation is still accepted.
                        result.error("cancelled", "通话已失效", null)
                        return
                    }
                    // 同 generation 或更新 generation 可接管旧会话：清理旧的、注册新的、重置 revision。
                    unregisterListeners()
                    callId = reqCallId
                    generation = reqGeneration
                    revision = 0L
                    registerListeners()
                }
                else -> {
                    // 非 start 请求：严格 callId/generation 校验。
                    if (reqCallId != callId || reqGeneration != generation ||
                        callId.isBlank()
                    ) {
                        // This rejects a mismatched callId, a mismatched generation, or no session
                        // at all. After stop the callId is blank, so every non-start request is
                        // cancelled until the next start.
                        result.error("cancelled", "通话已失效", null)
                        return
                    }
                }
            }

            when (call.method) {
                "start" -> {
                    result.success(getState())
                }
                "activate" -> {
                    // When focus is denied, activate throws IllegalStateException, which reaches
                    // the generic catch as platform_error.
                    activate()
                    // The preferred device is optional, and its unavailability is swallowed so
                    // activate still succeeds on the current route. A SecurityException is not
                    // caught here and becomes permission_denied.
                    call.argument<String>("deviceId")?.let { id ->
                        try {
                            selectDevice(id)
                        } catch (e: IllegalArgumentException) {
                            // 首选设备不可用时保持当前路由。
                        }
                    }
                    result.success(getState())
                }
                "select" -> {
                    val deviceId = call.argument<String>("deviceId")
                    // A missing deviceId becomes "", which matches no "android:" or "legacy-" id,
                    // so the reply is unavailable.
                    selectDevice(deviceId ?: "")
                    result.success(getState())
                }
                "stop" -> {
                    unregisterListeners()
                    // The final state is sent before callId is cleared, so it still carries the
                    // ended session's callId. The generation is kept, so a later start needs an
                    // equal or higher generation.
                    result.success(getState())
                    callId = ""
                }
                "snapshot" -> {
                    result.success(getState())
                }
                else -> result.notImplemented()
            }
        } catch (e: SecurityException) {
            // The catches are checked in order, so a SecurityException from any step maps to
            // permission_denied before the broader cases.
            result.error("permission_denied", "音频设备权限未授权", null)
        } catch (e: IllegalArgumentException) {
            // This also covers "audio session not prepared" from a select sent before activate.
            result.error("unavailable", "设备已不可用", null)
        } catch (e: Exception) {
            result.error("platform_error", "音频设备操作失败", null)
        }
    }

    /**
     * 获取音频焦点并切换到通话 mode（API 31+）；
     * 更低版本交给遗留路由控制器。
     */
    private fun activate() {
        // A repeated activate skips the focus request, but the caller still applies any deviceId
        // afterwards.
        if (active) {
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The mode is captured before it is switched, and unregisterListeners restores it.
            previousMode = audioManager.mode
            // The focus listener is constructed with the generation that is current at activation
            // time.
            focusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                .setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build(),
                )
                .setOnAudioFocusChangeListener(
                    AudioFocusForwarder(this, generation),
                    mainHandler,
                )
                .build()
            // If focus is denied, focusRequest remains set while active stays false, so the last
            // block of unregisterListeners abandons the request.
            focusGranted = audioManager.requestAudioFocus(focusRequest!!) ==
                AudioManager.AUDIOFOCUS_REQUEST_GRANTED
            if (!focusGranted) {
                throw IllegalStateException("audio focus unavailable")
            }
            // The mode changes only after focus has been granted.
            audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        } else {
            controller?.activate()
            // On this path focusGranted is set without any focus request, so isActive reports true
            // as soon as activation finishes.
            focusGranted = true
        }
        active = true
    }

    /**
     * 注册设备变化监听器。API 31+ 监听通信设备变化，
     * 更低版本创建遗留路由控制器并监听 SCO 状态广播。
     */
    private fun registerListeners() {
        // registered is set before the registration calls, so a later unregisterListeners still
        // tries to remove them if a later step throws.
        registered = true
        audioManager.registerAudioDeviceCallback(deviceCallback, mainHandler)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val listener = CommDeviceListener(this, 0)
            commListener = listener
            audioManager.addOnCommunicationDeviceChangedListener(
                ContextCompat.getMainExecutor(context),
                listener,
            )
        } else {
            // A new controller is created and started for each session, with listeners built from
            // the current generation.
            controller = AudioSwitch(
                context,
                false,
                AudioFocusForwarder(this, generation),
            ).also { c ->
                c.start(DevicesChangedListener(this, generation))
            }
            context.registerReceiver(
                scoReceiver,
                IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED),
            )
        }
    }

    /**
     * 注销监听器并复位会话状态。之前已 activate 时（API 31+）还会清除
     * communication device、恢复 activate 前的 mode；最后放弃音频焦点。
     */
    fun unregisterListeners() {
        // The old flags are saved before they are cleared, because the mode restore below depends
        // on them.
        val wasFocusGranted = focusGranted
        val wasActive = active
        active = false
        focusGranted = false
        // The removal calls run only when something is registered, so the first start, which calls
        // this with nothing registered, skips them.
        if (registered) {
            audioManager.unregisterAudioDeviceCallback(deviceCallback)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                commListener?.let { audioManager.removeOnCommunicationDeviceChangedListener(it) }
                commListener = null
            } else {
                try {
                    // unregisterReceiver throws IllegalArgumentException for a receiver that is
                    // not registered, and that exception is ignored.
                    context.unregisterReceiver(scoReceiver)
                } catch (e: IllegalArgumentException) {
                }
            }
        }
        registered = false
        controller?.stop()
        controller = null
        // Routes, legacy ids and the SCO flag are reset so the next session starts with no
        // devices.
        routes = emptyList()
        legacyIds.clear()
        scoOn = false
        if (wasActive) {
            // API 31+：切回默认路由、恢复 mode；出错时也要放弃焦点，
            // 不残留到后续 generation。
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    audioManager.clearCommunicationDevice()
                    // The mode is restored only while it is still MODE_IN_COMMUNICATION, so a mode
                    // that was changed elsewhere in the meantime is left as it is.
                    if (wasFocusGranted && audioManager.mode == AudioManager.MODE_IN_COMMUNICATION) {
                        audioManager.mode = previousMode
                    }
                } finally {
                    // The finally block abandons focus even if clearCommunicationDevice or the
                    // mode change throws.
                    focusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
                    focusRequest = null
                }
            }
        }
        // 未 activate 时（例如焦点申请失败）在此放弃残留的焦点请求。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // This handles an activate that built focusRequest but threw when focus was denied. On
            // the active path focusRequest is already null here, so nothing happens.
            focusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
            focusRequest = null
        }
    }

    /**
     * 选择设备。API 31+ 用 setCommunicationDevice；
     * 更低版本按 legacyIds 反查路由并交给遗留路由控制器。
     */
    private fun selectDevice(deviceId: String) {
        // A select sent before activate becomes unavailable through onMethodCall.
        if (!active) {
            throw IllegalArgumentException("audio session not prepared")
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Ids use the same "android:<id>" form as toDeviceMap. Only filtered devices can
            // match, so a Bluetooth id is unavailable without BLUETOOTH_CONNECT.
            val device = listCommunicationDevices().firstOrNull {
                "android:${it.id}" == deviceId
            } ?: throw IllegalArgumentException("unavailable")
            // A false return from setCommunicationDevice is reported the same way as an unknown
            // id.
            if (!audioManager.setCommunicationDevice(device)) {
                throw IllegalArgumentException("unavailable")
            }
        } else {
            // 遗留路径：按 legacyIds 反查路由并转发 controller。
            val routeMatch = routes.firstOrNull { route ->
                legacyIds[route] == deviceId
            } ?: throw IllegalArgumentException("unavailable")
            // Legacy ids exist only for routes that toRouteMap has already mapped, meaning routes
            // that appeared in an earlier state map. With no controller, this call does nothing.
            controller?.selectDevice(routeMatch)
        }
    }

    /**
     * 监听器已注册且 callId 有效时，通过 audioRouteChanged 事件向 Dart 侧推送快照；
     * 推送失败被忽略。
     */
    fun notifyRouteChanged() {
        // The push is skipped when nothing is registered or no call is bound, for example after
        // stop.
        if (!registered || callId.isBlank()) {
            return
        }
        try {
            // getState increments revision, so pushed events and replies share one increasing
            // sequence.
            channel.invokeMethod("audioRouteChanged", getState())
        } catch (e: Exception) {
        }
    }

    /** 构建当前会话快照；每次调用 revision 递增。 */
    private fun getState(): Map<String, Any?> {
        val devices: List<Map<String, Any?>>
        val currentDevice: Map<String, Any?>?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val availableDevices = listCommunicationDevices()
            devices = availableDevices.map { toDeviceMap(it, true) }
            // The current device is reported only while active with focus. isSelectable is false
            // when the selected device is missing from the filtered list, for example a Bluetooth
            // device without permission.
            currentDevice = if (active && focusGranted) {
                audioManager.communicationDevice?.let { selected ->
                    val isSelectable = availableDevices.any { it.id == selected.id }
                    toDeviceMap(selected, isSelectable)
                }
            } else {
                null
            }
        } else {
            devices = routes.map { toRouteMap(it) }
            currentDevice = if (active && focusGranted) {
                // The current route is inferred in priority order: speakerphone, then SCO (which
                // needs both the receiver flag and isBluetoothScoOn), then any wired or USB
                // headset output, then earpiece. Each case gives null if routes has no device of
                // that kind.
                when {
                    audioManager.isSpeakerphoneOn ->
                        routes.firstOrNull { it is Speakerphone }?.let { toRouteMap(it) }
                    scoOn && audioManager.isBluetoothScoOn ->
                        routes.firstOrNull { it is BluetoothHeadset }?.let { toRouteMap(it) }
                    audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).any {
                        it.type == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                            it.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                            it.type == AudioDeviceInfo.TYPE_USB_HEADSET
                    } ->
                        routes.firstOrNull { it is WiredHeadset }?.let { toRouteMap(it) }
                    else -> routes.firstOrNull { it is Earpiece }?.let { toRouteMap(it) }
                }
            } else {
                null
            }
        }
        // Every call increments revision, including replies: start returns 1, activate returns 2,
        // and a following push carries 3.
        revision++
        return mapOf(
            "callId" to callId,
            "generation" to generation,
            "revision" to revision,
            "devices" to devices,
            "currentDevice" to currentDevice,
            "isActive" to (active && focusGranted),
            "isSupported" to true,
            "needsBluetoothPermission" to (
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                    ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.BLUETOOTH_CONNECT,
                    ) != PackageManager.PERMISSION_GRANTED
                ),
        )
    }

    private fun listCommunicationDevices(): List<AudioDeviceInfo> {
        // Below API 31, there are no communication devices to list.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return emptyList()
        }
        val hasBluetoothPermission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.BLUETOOTH_CONNECT,
        ) == PackageManager.PERMISSION_GRANTED
        // Without BLUETOOTH_CONNECT, devices whose type maps to "bluetooth" are dropped, and every
        // other type is kept.
        return audioManager.availableCommunicationDevices.filter { device ->
            hasBluetoothPermission || device.type.deviceTypeName() != "bluetooth"
        }
    }

    private fun toDeviceMap(info: AudioDeviceInfo, isSelectable: Boolean): Map<String, Any?> {
        val type = info.type.deviceTypeName()
        // Built-in speakers, earpieces and wired headsets get fixed names. Every other type uses
        // productName, or a generic name when productName is null or blank.
        val name = when (type) {
            "speaker" -> "扬声器"
            "earpiece" -> "听筒"
            "wiredHeadset" -> "有线耳机"
            else -> info.productName?.toString()?.takeIf { it.isNotBlank() } ?: "音频设备"
        }
        return mapOf(
            "id" to "android:${info.id}",
            "type" to type,
            "name" to name,
            "isSelectable" to isSelectable,
        )
    }

    /**
     * "usb" and "other" both fall through to the productName branch in toDeviceMap.
     */
    private fun Int.deviceTypeName(): String = when (this) {
        AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
        AudioDeviceInfo.TYPE_BLE_SPEAKER,
        AudioDeviceInfo.TYPE_BLE_HEADSET,
        AudioDeviceInfo.TYPE_HEARING_AID,
        -> "bluetooth"
        AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
        AudioDeviceInfo.TYPE_WIRED_HEADSET,
        -> "wiredHeadset"
        AudioDeviceInfo.TYPE_BUILTIN_SPEAKER -> "speaker"
        AudioDeviceInfo.TYPE_BUILTIN_EARPIECE -> "earpiece"
        AudioDeviceInfo.TYPE_USB_DEVICE,
        AudioDeviceInfo.TYPE_USB_HEADSET,
        AudioDeviceInfo.TYPE_USB_ACCESSORY,
        -> "usb"
        else -> "other"
    }

    /**
     * Any other AudioDevice subtype throws NoWhenBranchMatchedException. In a reply this becomes
     * platform_error, and in a push it is ignored.
     */
    private fun toRouteMap(route: AudioDevice): Map<String, Any?> {
        val type = when (route) {
            is Speakerphone -> "speaker"
            is Earpiece -> "earpiece"
            is WiredHeadset -> "wiredHeadset"
            is BluetoothHeadset -> "bluetooth"
            else -> throw NoWhenBranchMatchedException()
        }
        val name = when (type) {
            "speaker" -> "扬声器"
            "earpiece" -> "听筒"
            "wiredHeadset" -> "有线耳机"
            else -> route.name
        }
        // getOrPut assigns an id the first time an equal route key is seen, so the id stays the
        // same across snapshots until unregisterListeners clears the map.
        val id = legacyIds.getOrPut(route) { "legacy-${++legacyCounter}" }
        return mapOf(
            "id" to id,
            "type" to type,
            "name" to name,
            "isSelectable" to true,
        )
    }

    /** 遗留路径上 SCO 是否已连接。 */
    var scoOn: Boolean = false

    companion object {
        /**
         * The Dart side must open its channel with this same name.
         */
        const val CHANNEL_NAME = "pelronix_sdk/call/audio"
    }
}
