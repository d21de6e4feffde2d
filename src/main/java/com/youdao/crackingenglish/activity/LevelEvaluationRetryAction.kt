/*
 * Retry callback that reruns the level evaluation submit on the owning handler's activity.
 */
package com.youdao.crackingenglish.activity

internal class LevelEvaluationRetryAction(private val handler: SubmitForLevelEvaluationErrorHandler) : () -> Unit {
    override fun invoke() {
        handler.activity.submitForLevelEvaluation()
    }
}
