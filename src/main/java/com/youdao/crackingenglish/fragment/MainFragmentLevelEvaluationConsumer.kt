/*
 * Turns a level-evaluation reply into the fragment's lesson list. A reply that is not OK is thrown
 * as BadResponseException; otherwise its result becomes the single LevelEvaluationWrapper in the
 * list.
 */
package com.youdao.crackingenglish.fragment

import com.youdao.crackingenglish.model.lesson.LevelEvaluationWrapper
import com.youdao.crackingenglish.network.api.ContentApiService
import com.youdao.crackingenglish.network.response.BadResponseException

import io.reactivex.functions.Consumer

import java.util.LinkedList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MainFragmentLevelEvaluationConsumer(private val fragment: MainFragment) :
        Consumer<ContentApiService.Responses.GetLevelEvaluationResult> {

    override fun accept(result: ContentApiService.Responses.GetLevelEvaluationResult) {
        if (!result.isOk()) {
            throw BadResponseException(result)
        }

        val wrappers = LinkedList<LevelEvaluationWrapper>()
        wrappers.add(LevelEvaluationWrapper().apply {
            levelEvaluationResult = result.levelEvaluationResult
        })

        // The UI work is posted to the main dispatcher, so the loading indicator is hidden and the
        // list is shown there, whatever thread calls accept.
        GlobalScope.launch(Dispatchers.Main) {
            fragment.hideLoading()
            fragment.setupLessonExercises(wrappers)
        }
    }

}
