/*
 * Builds android.resource Uris for the app's raw sound resources, used as MediaPlayer data
 * sources. Each one is lazy, so Env.context() is read only on first access.
 */
package com.youdao.crackingenglish.common.constant

import android.net.Uri

import com.youdao.commoninfo.Env
import com.youdao.crackingenglish.R

object AudioUri {
    //"正确"的URI
    val RIGHT by lazy {
        Uri.parse("android.resource://${Env.context().packageName}/${R.raw.right}")
    }

    //“滴~”音效URI
    val DI by lazy {
        createRawUri(R.raw.di)
    }

    //为你朗读单词的提示语音URI
    val READ_THE_WORD by lazy {
        createRawUri(R.raw.read_the_word)
    }

    //为你复述句子的提示语音URI
    val REPEAT_THE_SENTENCE by lazy {
        createRawUri(R.raw.repeat_the_sentence)
    }

    //为你翻译句子的提示语音URI
    val TRANSLATE_THE_SENTENCE by lazy {
        createRawUri(R.raw.translate_the_sentence)
    }

    private fun createRawUri(idRes: Int): Uri {
        return Uri.parse("android.resource://${Env.context().packageName}/$idRes")
    }
}
