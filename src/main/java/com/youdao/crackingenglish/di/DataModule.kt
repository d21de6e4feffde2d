package com.youdao.crackingenglish.di

import dagger.Module

/**
 * Bindings for the network layer. It provides nothing yet; ApiServiceProvider has no injected
 * members.
 */
@Module
class DataModule
