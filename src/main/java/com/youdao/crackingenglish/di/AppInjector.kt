package com.youdao.crackingenglish.di

import android.app.Activity
import com.youdao.crackingenglish.CrackingApplication
import com.youdao.crackingenglish.CrackingApplication_MembersInjector
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector_Factory
import javax.inject.Provider

/**
 * Fills the application's injected members. No activity has injected members, so the activity
 * injector dispatches to no factory.
 */
object AppInjector {
    fun init(app: CrackingApplication) {
        val activityInjectors = emptyMap<Class<out Activity>, Provider<AndroidInjector.Factory<out Activity>>>()
        CrackingApplication_MembersInjector.create(Provider {
            DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(activityInjectors)
        }).injectMembers(app)
    }
}
