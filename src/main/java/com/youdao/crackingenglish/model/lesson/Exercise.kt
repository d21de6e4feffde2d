/*
 * Serializable holder for one exercise's descriptive text and its ordered pages, so a whole
 * exercise can be passed between screens.
 */
package com.youdao.crackingenglish.model.lesson

import java.io.Serializable

/**
 * 练习
 */
class Exercise: Serializable {

    var lessonId: String? = null
    var exerciseId: String? = null
    var category: String? = null
    var name: String? = null
    var keyWords: String? = null
    var grammar: String? = null
    var scene: String? = null
    var sentencePatterns: String? = null
    var description: String? = null
    var icon: String? = null
    /**
     * Each page carries its own free-form detail JSON, which is read using the keys in
     * ExerciseDetail.
     */
    var pageList: List<ExercisePage>? = null
    var note: String? = null

}
