package com.youdao.crackingenglish.network.core

import kotlin.reflect.KClass

/**
 * Marks a class that wraps another api service: DefaultFactory builds the targetApiService
 * Retrofit service and passes it to the marked class's one-argument constructor.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class TargetApiService(val targetApiService: KClass<*>)
