/*
 * Supplies JobsRepository instances to Dagger. get() reads one value from each of the three stored
 * Providers and forwards them to newInstance, which calls the JobsRepository constructor. create()
 * only wraps the providers and resolves none of them, so no dependency is built until get() runs.
 */
package com.bridalio.safeq.bridalio_safeq.repository;

import com.bridalio.safeq.bridalio_safeq.IAppState;
import com.bridalio.safeq.bridalio_safeq.authentication.UserAuthenticationService;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class JobsRepository_Factory implements Factory<JobsRepository> {
  private final Provider<UserAuthenticationService> userAuthenticationServiceProvider;

  private final Provider<JobApi> jobApiProvider;

  private final Provider<IAppState> appStateProvider;

  public JobsRepository_Factory(
      Provider<UserAuthenticationService> userAuthenticationServiceProvider,
      Provider<JobApi> jobApiProvider, Provider<IAppState> appStateProvider) {
    this.userAuthenticationServiceProvider = userAuthenticationServiceProvider;
    this.jobApiProvider = jobApiProvider;
    this.appStateProvider = appStateProvider;
  }

  @Override
  public JobsRepository get() {
    // The providers are read left to right on every call. Each repository receives whatever
    // instances the bindings supply at that moment, and shares them with other repositories only
    // if those bindings are scoped.
    return newInstance(userAuthenticationServiceProvider.get(), jobApiProvider.get(), appStateProvider.get());
  }

  public static JobsRepository_Factory create(
      Provider<UserAuthenticationService> userAuthenticationServiceProvider,
      Provider<JobApi> jobApiProvider, Provider<IAppState> appStateProvider) {
    return new JobsRepository_Factory(userAuthenticationServiceProvider, jobApiProvider, appStateProvider);
  }

  // Builds a repository from dependencies the caller already holds, with no Provider involved,
  // passing authentication service, job API and app state in constructor order.
  public static JobsRepository newInstance(UserAuthenticationService userAuthenticationService,
      JobApi jobApi, IAppState appState) {
    return new JobsRepository(userAuthenticationService, jobApi, appState);
  }
}
