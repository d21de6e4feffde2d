/*
 * Fills CrackingApplication's dispatchingAndroidInjector field with a value drawn from a Dagger
 * Provider. The provider is stored by the constructor or by create. Each injectMembers call asks
 * the provider for a value and passes it to the static setter, which assigns the field directly,
 * so that field has to stay reachable from this package.
 */
package com.youdao.crackingenglish;

import android.app.Activity;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class CrackingApplication_MembersInjector implements MembersInjector<CrackingApplication> {
  private final Provider<DispatchingAndroidInjector<Activity>> dispatchingAndroidInjectorProvider;

  public CrackingApplication_MembersInjector(
      Provider<DispatchingAndroidInjector<Activity>> dispatchingAndroidInjectorProvider) {
    this.dispatchingAndroidInjectorProvider = dispatchingAndroidInjectorProvider;
  }

  public static MembersInjector<CrackingApplication> create(
      Provider<DispatchingAndroidInjector<Activity>> dispatchingAndroidInjectorProvider) {
    return new CrackingApplication_MembersInjector(dispatchingAndroidInjectorProvider);
  }

  @Override
  public void injectMembers(CrackingApplication instance) {
    // get is called on every injection, so whether the same injector instance is reused depends on
    // how the provider is scoped.
    injectDispatchingAndroidInjector(instance, dispatchingAndroidInjectorProvider.get());
  }

  public static void injectDispatchingAndroidInjector(
      CrackingApplication instance,
      DispatchingAndroidInjector<Activity> dispatchingAndroidInjector) {
    instance.dispatchingAndroidInjector = dispatchingAndroidInjector;
  }
}
