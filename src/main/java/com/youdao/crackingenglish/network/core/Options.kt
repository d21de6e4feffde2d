/*
 * Runtime-retained annotation giving a class or file its base URL and client options.
 */
package com.youdao.crackingenglish.network.core

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FILE)
annotation class Options(val baseUrl: String, val newOkClient: Boolean = false, val testUrl: String = "")
