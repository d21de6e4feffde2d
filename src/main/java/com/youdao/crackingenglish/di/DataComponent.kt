/*
 * A Dagger component whose inject call fills an ApiServiceProvider's injected members from
 * DataModule.
 */
package com.youdao.crackingenglish.di

import com.youdao.crackingenglish.network.core.ApiServiceProvider
import dagger.Component

@Component(modules = [DataModule::class])
interface DataComponent {
    fun inject(provider: ApiServiceProvider)
}
