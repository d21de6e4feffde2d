package com.youdao.crackingenglish.model.event

/**
 *  评估做完后通知更新
 *
 * @property toLevel 升了第几级，null表示没有升级
 */
class EvaluationFinishEvent(val toLevel: Int?)
