package com.youdao.crackingenglish.model.event

/**
 *  体验课购买成功
 */
class TrailSuccessEvent
