/*
 * Supplies the application Context from AppModule.appContext, either through a factory instance
 * whose get calls the module on each request or through the static proxy. Both reject a null
 * result with a NullPointerException carrying the message.
 */
package com.youdao.crackingenglish.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_AppContextFactory implements Factory<Context> {
  private final AppModule module;

  public AppModule_AppContextFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return Preconditions.checkNotNull(
        module.appContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppModule_AppContextFactory create(AppModule module) {
    return new AppModule_AppContextFactory(module);
  }

  public static Context proxyAppContext(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.appContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
