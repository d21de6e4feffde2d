package com.youdao.crackingenglish.model.event

/**
 * 支付成功
 */
class PaySuccessEvent
