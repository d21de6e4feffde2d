/*
 * Wraps the scoring engine's recorder. startRecord checks that the grading SDK is initialised and
 * that audio-record and storage permissions are granted, then hands the call to SkEgnManager with
 * a listener wrapper. When permissions are missing, the setting and listener are parked in temp
 * fields. Recording then resumes either at once in requestAllPermissions or later in
 * onRequestPermissionsResult, which the host activity must forward. The wrapper keeps per-session
 * state: it takes a wake lock at start, releases it at end, and watches sound intensity to raise a
 * should-stop flag that callers poll. onCreate must be called first so permission requests have an
 * activity.
 */
package com.youdao.crackingenglish.common.grade

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.PowerManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.PermissionChecker

import com.tt.STRecorder
import com.tt.SkEgnManager
import com.tt.listener.OnRecordListener
import com.tt.setting.RecordSetting
import com.youdao.commoninfo.Env
import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.common.Pronouncer
import com.youdao.crackingenglish.common.constant.Consts
import com.youdao.crackingenglish.common.util.toast

import java.io.File
import java.lang.ref.WeakReference

import timber.log.Timber

class GradeRecordManager {

    /**
     * Request codes passed to requestPermissions and matched in onRequestPermissionsResult: 32768
     * only refreshes the permission state, while 16384 also resumes the parked recording.
     */
    val PERMISSION_AUDIO_RECORD = 1 shl 15
    val PERMISSION_AUDIO_RECORD_AND_START = 1 shl 14

    /**
     * Held weakly so the shared instance does not keep a finished activity alive; null until
     * onCreate is called.
     */
    private var activityRef: WeakReference<Activity>? = null

    /**
     * Setting and listener parked by startRecord while permissions are pending, and reused when
     * the grant arrives.
     */
    private var tempRecordSetting: RecordSetting? = null
    private var tempRecordListener: OnRecordListener? = null
    /**
     * Starts false, so the first startRecord always passes through requestAllPermissions, even
     * when permissions were granted earlier.
     */
    private var hasPermission = false
    private var recording = false
    private var startRecordTime = 0L
    private var lastHasVoiceTime = 0L
    private var shouldStopRecording = false
    private var hadVoice = false
    private var wakeLock: PowerManager.WakeLock? = null

    /**
     * Compared with the engine's integer intensity: 5 counts as silence, 6 as voice.
     */
    private val MIN_SOUND_INTENSITY = 5.5

    val appContext: Context = Env.context()

    fun onCreate(activity: Activity) {
        activityRef = WeakReference(activity)
    }

    fun startRecord(recordSetting: RecordSetting, recordListener: OnRecordListener) {

        // The SDK init is started but no recording is; the caller has to call startRecord again
        // later.
        if (!GradeEngineManager.isGradeSdkInited()) {
            GradeEngineManager.showToastShort(appContext, R.string.sentence_grade_initing_engine)
            GradeEngineManager.getInstance().initGradeSdk(appContext, true)
            return
        }
        if (!hasPermission) {
            tempRecordSetting = recordSetting
            tempRecordListener = recordListener
            requestAllPermissions(true)
            return
        }
        Pronouncer.stopAll() // 停止可能正在播放的音频

        SkEgnManager.getInstance(appContext).startRecord(recordSetting, createRecordListenerWrapper(recordListener))
        // Set after the hand-off and cleared only when the engine reports onRecordEnd, not by
        // stopRecord.
        recording = true
    }

    fun stopRecord() {
        Timber.w("stopRecord")
        SkEgnManager.getInstance(appContext).stopRecord()
    }


    fun isRecording() = recording

    /**
     * The missing permissions are requested together, in one request. READ_PHONE_STATE is
     * asked for but does not count toward hasPermission. With no live activity, a toast is shown
     * and nothing is requested.
     */
    private fun requestAllPermissions(startRecord: Boolean) {
        val permissionCode = (if (startRecord) {
            PERMISSION_AUDIO_RECORD_AND_START
        } else {
            PERMISSION_AUDIO_RECORD
        })

        val activity = activityRef?.get()
        val missing = mutableListOf<String>()
        var grandAllPermissions = true
        if (PermissionChecker.checkSelfPermission(appContext, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            if (activity != null) {
                missing.add(Manifest.permission.RECORD_AUDIO)
            } else {
                GradeEngineManager.showToastLong(appContext, R.string.sentence_grade_permission_denied)
            }
            grandAllPermissions = false
        }

        if (PermissionChecker.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (activity != null) {
                missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            } else {
                GradeEngineManager.showToastLong(appContext, R.string.sentence_grade_permission_denied)
            }
            grandAllPermissions = false
        }

        hasPermission = grandAllPermissions

        //获取READ_PHONE_STATE
        if (PermissionChecker.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            if (activity != null) {
                missing.add(Manifest.permission.READ_PHONE_STATE)
            } else {
                GradeEngineManager.showToastLong(appContext, R.string.sentence_grade_permission_denied)
            }
        }

        if (activity != null && missing.isNotEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), permissionCode)
        }

        // When both required permissions were already granted, hasPermission is now true. This
        // nested startRecord therefore gets past the permission check and starts recording, even
        // if a READ_PHONE_STATE request was just launched.
        if (grandAllPermissions && startRecord) {
            val setting = tempRecordSetting
            val listener = tempRecordListener
            if (setting != null && listener != null) {
                startRecord(setting, listener)
            }
        }
    }

    /**
     * Re-reads the real permission state rather than grantResults.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != PERMISSION_AUDIO_RECORD && requestCode != PERMISSION_AUDIO_RECORD_AND_START) {
            return
        }

        if (PermissionChecker.checkSelfPermission(appContext, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED || PermissionChecker
                .checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            GradeEngineManager.showToastLong(appContext, R.string.sentence_grade_permission_denied)
            hasPermission = false
        } else {
            hasPermission = true
            // Only the start code resumes recording. The parked setting and listener are not
            // cleared, so a later grant replays the same pair.
            if (requestCode == PERMISSION_AUDIO_RECORD_AND_START) {
                val setting = tempRecordSetting
                val listener = tempRecordListener
                if (setting != null && listener != null) {
                    startRecord(setting, listener)
                }
            }
        }
    }

    fun getLastRecordFile(): File? {
        val instance = STRecorder.getInstance()
        try {
            // Reads the recorder's private path field by reflection; a missing field, a null path
            // or any other exception yields null.
            val f = instance.javaClass.getDeclaredField("path")
            f.setAccessible(true)
            val path = f.get(instance) as String
            val file = File(path)
            if (file.exists() && file.length() >= 44) { //小于44字节视为无效录音
                return file
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    fun releaseWakeLock() {
        // Releases only a lock that is currently held, so calling this with no session running
        // does nothing.
        if (wakeLock != null && wakeLock!!.isHeld) {
            try {
                wakeLock?.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun getWakeLock(): PowerManager.WakeLock {
        // Created lazily once and reused for every session; onRecordStart acquires it and
        // onRecordEnd releases it.
        if (wakeLock == null) {
            synchronized(this) {
                if (wakeLock == null) {
                    val pm = appContext.getSystemService(Context.POWER_SERVICE) as PowerManager
                    wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "SpeakPlus:Grade") // 用于录音:保持屏幕亮度、CPU不休眠
                }
            }
        }
        return wakeLock!!
    }


    private fun createRecordListenerWrapper(l: OnRecordListener): OnRecordListener {
        return object : OnRecordListener {

            override fun onRecordEnd(string: String?) {
                Timber.w("onRecordEnd$string")
                recording = false
                releaseWakeLock()
                l.onRecordEnd(string)
            }

            override fun onRecording(vad_status: Int, sound_intensity: Int) {
                Timber.w("onRecording, vad_status: $vad_status, sound_intensity:$sound_intensity")

                // Once the flag is set, the checks stop until the next onRecordStart clears it.
                // The flag only shows through shouldStopRecording and does not stop the engine
                // itself.
                if (!shouldStopRecording) {
                    if (hadVoice) { // 已经录到声音了,判断是否后面进行了长时间静音, 是的话标记应停止录音
                        if (sound_intensity >= MIN_SOUND_INTENSITY) {
                            lastHasVoiceTime = System.currentTimeMillis()
                        } else {
                            val currTime = System.currentTimeMillis()
                            // Example: voice was last heard at time t and the intensity then stays
                            // below 5.5. The first callback later than t +
                            // DEFAULT_RECORD_WAIT_TIME sets the flag.
                            if (currTime - lastHasVoiceTime > Consts.DEFAULT_RECORD_WAIT_TIME) {
                                shouldStopRecording = true
                            }
                        }
                    } else { // 还没有录到声音,判断是否开始了长时间静音, 是的话标记应停止录音
                        if (sound_intensity >= MIN_SOUND_INTENSITY) {
                            hadVoice = true
                            lastHasVoiceTime = System.currentTimeMillis()
                        } else {
                            val currTime = System.currentTimeMillis()
                            // No voice yet: once DEFAULT_RECORD_SILENCE_TIME ms have passed since
                            // onRecordStart, the user is told they are too quiet and the flag is
                            // set.
                            if (currTime - startRecordTime > Consts.DEFAULT_RECORD_SILENCE_TIME) {
                                toast("太小声了哦，勇敢一点~")
                                shouldStopRecording = true
                            }
                        }
                    }
                }
                // The wrapped listener sees every callback, whether or not the flag changed.
                l.onRecording(vad_status, sound_intensity)
            }

            override fun onRecordStart() {
                getWakeLock().acquire()
                // Resets the detection state so that silence from one session does not carry into
                // the next.
                shouldStopRecording = false
                hadVoice = false
                startRecordTime = System.currentTimeMillis()
                lastHasVoiceTime = 0L
                startRecordTime = System.currentTimeMillis()
                Timber.w("onRecordStart")

                l.onRecordStart()
            }
        }
    }

    /**
     * Callers poll this during recording and decide for themselves whether to call stopRecord.
     */
    fun shouldStopRecording(): Boolean {
        return shouldStopRecording
    }

    companion object {
        /**
         * Single shared instance, so its permission state, parked request and wake lock are shared
         * by every caller.
         */
        @SuppressLint("StaticFieldLeak")
        val INSTANCE = GradeRecordManager()
    }
}
