package com.youdao.crackingenglish.model.event

/**
 * 练习更新
 */
class ExerciseUpdateEvent
