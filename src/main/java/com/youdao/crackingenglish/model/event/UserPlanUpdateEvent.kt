package com.youdao.crackingenglish.model.event

/**
 *  用户计划更新通知
 */
class UserPlanUpdateEvent
