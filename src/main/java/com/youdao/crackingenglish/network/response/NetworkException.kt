/*
 * Exception subclass whose constructors each forward their arguments unchanged to the matching
 * Exception constructor, adding no state.
 */
package com.youdao.crackingenglish.network.response

class NetworkException : Exception {
    constructor() : super()
    constructor(message: String?) : super(message)
    constructor(message: String?, cause: Throwable?) : super(message, cause)
    constructor(cause: Throwable?) : super(cause)
    constructor(message: String?, cause: Throwable?, enableSuppression: Boolean, writableStackTrace: Boolean) : super(message, cause, enableSuppression, writableStackTrace)
}
