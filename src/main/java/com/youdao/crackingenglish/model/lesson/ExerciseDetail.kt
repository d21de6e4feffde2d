/*
 * Key names for reading fields out of the free-form detail JsonObject on an ExercisePage. Keeping
 * them together means the page renderers and the server payload agree on one spelling. Nothing
 * here checks that a key is present or what type its value has, so each caller has to handle a
 * missing or differently shaped field. SEGMENT and SEGMANTIC_KEY are written with those spellings,
 * so lookups must use the constant rather than retyping the text.
 */
package com.youdao.crackingenglish.model.lesson

/**
 * ExercisePage.detail的解析
 *
 */
object ExerciseDetail {

    /**
     * 文本
     */
    const val TEXT = "text"
    /**
     * 中文文本（页面下面展示的）
     */
    const val TEXT_CH = "text_ch"
    /**
     * 关键文本
     */
    const val TEXT_KEY = "text_key"
    /**
     * 语义关键词
     */
    const val SEGMANTIC_KEY = "semantic_key"
    /**
     * 短语
     */
    const val PHRASE = "phrase"
    /**
     * 显示在底部的文本（带下划线）
     */
    const val SHOW_TEXT = "showText"
    /**
     * 音频播放声音
     */
    const val AUDIO_URL = "audioUrl"

    /**
     * 音频播放声音时长
     */
    const val AUDIO_DURATION = "audioDuration"

    /**
     * 说话人头像
     */
    const val SPEAKER_URL = "speakerUrl"
    /**
     * 单词发音示范
     */
    const val SPEAKER = "speaker"
    /**
     * 图片
     */
    const val IMAGE_URL = "imageUrl"
    /**
     * 回答索引
     */
    const val ANSWER_INDEX = "answerIndex"
    /**
     * 分析（解析）
     */
    const val ANALYSIS = "analysis"
    /**
     * 选项列表
     */
    const val OPTIONS = "options"
    /**
     * 回答列表
     */
    const val ANSWERS = "answers"
    /**
     * 声音切片
     */
    const val SEGMENT = "segment"
    /**
     * 声音切片
     */
    const val SEGMENTS = "segments"

    /*************** 以下词汇辨音题专用 **********************/
    const val DEF = "def"
    /**
     * This key and those below are plain strings like the ones above; only the word-pronunciation
     * exercises read them.
     */
    const val POS = "pos"
    const val USPHONE = "usphone"
    const val TRAN = "tran"
    const val SENTENCES = "sentences"
    const val SENTENCE_SPEECH = "sentence_speech"
    const val SENTENCE_ENG = "sentence_eng"
    const val SENTENCE_TRANSLATION = "sentence_translation"
}
