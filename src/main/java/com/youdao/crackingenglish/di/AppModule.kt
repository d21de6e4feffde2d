/*
 * Dagger bindings in which the application serves as the injected Context, and the database
 * provider receives that Context.
 */
package com.youdao.crackingenglish.di

import android.app.Application
import android.content.Context
import com.youdao.crackingenglish.db.MainDatabase
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * App-wide objects: the application context and the content database.
 */
@Module
class AppModule(private val app: Application) {

    @Provides
    fun appContext(): Context = app

    /**
     * Scoped, so each component calls getInstance only once and reuses the result.
     */
    @Singleton
    @Provides
    fun contentDatabase(context: Context): MainDatabase = MainDatabase.getInstance(context)
}
