package com.youdao.crackingenglish.db.entity

import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.Index
import android.arch.persistence.room.PrimaryKey
import android.arch.persistence.room.TypeConverters
import android.support.annotation.NonNull
import com.youdao.crackingenglish.db.converter.CollectionConverter

/**
 * Exercise result, records the study process.
 *
 * @property exerciseId Exercise resource unique ID.
 * @property pageScoreList Score details of exercise page, key is the page id.
 * @property hundredMarkScoreList Hundred-mark score of exercise page, key is the page id.
 * @property oralScoreList Oral score of exercise page, key is the page id.
 * @property uploadedScoreList IDs of the pages whose scores have been uploaded.
 * @property studyTime Duration in exercise section.
 * @property recordTime Duration of audio speech.
 */
@Entity(indices = [(Index("exerciseId"))])
/**
 * One row per exerciseId. The score maps and the uploaded set are keyed by page id.
 */
class ExerciseResult {
    // The no-arg constructor leaves this unset, and reading it before assignment throws.
    @PrimaryKey @NonNull lateinit var exerciseId: String
    var lastUpdateTime: Long = 0

    @TypeConverters(CollectionConverter::class)
    var pageScoreList = HashMap<String, Int>()

    @TypeConverters(CollectionConverter::class)
    val hundredMarkScoreList = HashMap<String, Int>()

    @TypeConverters(CollectionConverter::class)
    val oralScoreList = HashMap<String, String>()

    @TypeConverters(CollectionConverter::class)
    val uploadedScoreList = HashSet<String>()

    // Copies the entries into the existing map, so the caller's map is not kept.
    fun setHundredMarkScoreList(map: HashMap<String, Int>){
        hundredMarkScoreList.clear()
        hundredMarkScoreList.putAll(map)
    }
    fun setUploadedScoreList(map: HashSet<String>){
        uploadedScoreList.clear()
        uploadedScoreList.addAll(map)
    }
    fun setOralScoreList(map: HashMap<String, String>){
        oralScoreList.clear()
        oralScoreList.putAll(map)
    }

    var studyTime: Long = 0

    var recordTime: Long = 0

    constructor()
    @Ignore constructor(exerciseId: String) {
        this.exerciseId = exerciseId
    }

    // Milliseconds to whole seconds, truncated: 2999 ms gives 2.
    fun getRecordSecond(): Long = recordTime / 1000
    fun getStudySecond(): Long = studyTime / 1000

    fun isPageScoreUploaded(pageId: String): Boolean {
        return uploadedScoreList.contains(pageId)
    }

    // Every page scored so far counts as uploaded. Both durations restart at 0, so the next upload
    // carries only time added after this.
    fun markUploadFinished(): ExerciseResult {
        uploadedScoreList.addAll(pageScoreList.keys)
        studyTime = 0
        recordTime = 0
        return this
    }

    fun addScore(pageId: String, score: Int, hundredMarkScore: Int): ExerciseResult {
        // -1 for an unseen page lets a first score of 0 or more be stored. Only a strictly higher
        // score replaces: old 80, new 80 keeps 80. A replaced page is removed from the uploaded
        // set so it is sent again.
        val oldScore = pageScoreList[pageId] ?: -1
        if (score > oldScore) {
            pageScoreList[pageId] = score
            hundredMarkScoreList[pageId] = hundredMarkScore
            setUpdateTime()
            uploadedScoreList.remove(pageId)
        }
        return this
    }

    fun removeScore(pageId: String): ExerciseResult {
        pageScoreList.remove(pageId)
        hundredMarkScoreList.remove(pageId)
        uploadedScoreList.remove(pageId)
        return this
    }

    // time must be in milliseconds to match getStudySecond, which divides by 1000.
    fun addStudyTime(time: Long): ExerciseResult {
        studyTime += time
        setUpdateTime()
        return this
    }

    fun addRecordTime(time: Long): ExerciseResult {
        recordTime += time
        setUpdateTime()
        return this
    }

    private fun setUpdateTime() {
        lastUpdateTime = System.currentTimeMillis()
    }
}

/**
 * Grades ascend from UNPASS to GOOD. -1 marks an unknown result, not a grade.
 */
const val RESULT_TYPE_UNKOWN = -1
const val RESULT_TYPE_UNPASS = 0
const val RESULT_TYPE_PASS = 1
const val RESULT_TYPE_GOOD = 2
