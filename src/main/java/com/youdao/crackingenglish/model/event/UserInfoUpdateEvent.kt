package com.youdao.crackingenglish.model.event

/**
 *  用户信息更新通知
 */
class UserInfoUpdateEvent
