/*
 * Plays a page's analysis audio, optionally after a cue for a correct answer. getAnalysisAudio
 * reads detail.analysis.audioUrl and resolves it through MediaManager, and the two play methods
 * hand the result to Pronouncer.
 */
package com.youdao.crackingenglish.widget.exercise.util

import android.net.Uri
import com.youdao.crackingenglish.common.Pronouncer
import com.youdao.crackingenglish.common.constant.AudioUri
import com.youdao.crackingenglish.common.util.asJsonObjectOrNull
import com.youdao.crackingenglish.common.util.asStringOrNull
import com.youdao.crackingenglish.model.lesson.ExercisePage
import com.youdao.crackingenglish.repo.MediaManager

object ResultUtil {
    fun playAnalysisAudioWithResult(data: ExercisePage, resultType: Int) {
        val analysisAudio = getAnalysisAudio(data)
        val list = mutableListOf<Uri>()

        // Types 1 and 2 (pass or good) queue the RIGHT cue before the analysis; nothing plays when
        // both are absent.
        if (resultType >= 1) {
            list.add(AudioUri.RIGHT)
        }
        analysisAudio?.let {
            list.add(it)
        }
        if (!list.isEmpty()) {
            Pronouncer.play(list, null, null, null)
        }
    }

    fun playAnalysisAudio(data: ExercisePage) {
        getAnalysisAudio(data)?.let {
            Pronouncer.play(it, null)
        }
    }

    /**
     * 获取合法的解析音频
     */
    fun getAnalysisAudio(data: ExercisePage) : Uri? {
        // An empty or missing URL gives null.
        val audioUrl = data.detail?.get("analysis")?.asJsonObjectOrNull()?.get("audioUrl")?.asStringOrNull()?.takeIf { it.isNotEmpty() }
        if (audioUrl != null) {
            // Any exception while resolving is printed and treated as no audio.
            try {
                return Uri.parse(MediaManager.getInstance().localOrOnline(audioUrl))
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }
        return null
    }
}
