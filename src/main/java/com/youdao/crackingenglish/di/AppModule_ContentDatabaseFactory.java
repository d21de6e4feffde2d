/*
 * Builds the MainDatabase by passing a Context from contextProvider to AppModule.contentDatabase.
 * get asks both the provider and the module again on every call and keeps no instance of its own.
 */
package com.youdao.crackingenglish.di;

import android.content.Context;

import com.youdao.crackingenglish.db.MainDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ContentDatabaseFactory implements Factory<MainDatabase> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ContentDatabaseFactory(
      AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public MainDatabase get() {
    // checkNotNull throws NullPointerException with this message when the module returns null,
    // instead of passing null on to consumers.
    return Preconditions.checkNotNull(
        module.contentDatabase(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppModule_ContentDatabaseFactory create(
      AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ContentDatabaseFactory(module, contextProvider);
  }

  /**
   * The static variant takes the Context directly and bypasses any provider.
   */
  public static MainDatabase proxyContentDatabase(AppModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.contentDatabase(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
