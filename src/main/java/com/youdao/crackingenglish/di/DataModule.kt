package com.youdao.crackingenglish.di

import dagger.Module

/**
 * The module that DataComponent names. It binds nothing: ApiServiceProvider has no injected members.
 */
@Module
class DataModule
