/*
 * Dagger module that binds the app's ViewModelFactory as the ViewModelProvider.Factory, so any
 * injection of the framework interface receives it.
 */
package com.android.example.github.di

import android.arch.lifecycle.ViewModelProvider
import com.youdao.crackingenglish.viewmodel.ViewModelFactory
import dagger.Binds
import dagger.Module

@Module
abstract class ViewModelFactoryModule {

    @Binds
    abstract fun bindViewModelFactory(factory: ViewModelFactory): ViewModelProvider.Factory
}
