/*
 * Builds JobListViewModel objects for Dagger: the factory stores one Provider per constructor
 * argument, and get() pulls a value from each one and forwards both to newInstance. create() and
 * the public constructor build the same factory.
 */
package com.bridalio.safeq.bridalio_safeq;

import com.bridalio.safeq.bridalio_safeq.usecases.GetJobListUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class JobListViewModel_Factory implements Factory<JobListViewModel> {
  private final Provider<GetJobListUseCase> jobListUseCaseProvider;

  private final Provider<IAppState> appStateProvider;

  public JobListViewModel_Factory(Provider<GetJobListUseCase> jobListUseCaseProvider,
      Provider<IAppState> appStateProvider) {
    this.jobListUseCaseProvider = jobListUseCaseProvider;
    this.appStateProvider = appStateProvider;
  }

  @Override
  public JobListViewModel get() {
    // The providers are asked again on every call, so whether two view models share a use case or
    // app state depends on how those bindings are scoped, not on this factory.
    return newInstance(jobListUseCaseProvider.get(), appStateProvider.get());
  }

  public static JobListViewModel_Factory create(
      Provider<GetJobListUseCase> jobListUseCaseProvider,
      Provider<IAppState> appStateProvider) {
    return new JobListViewModel_Factory(jobListUseCaseProvider, appStateProvider);
  }

  public static JobListViewModel newInstance(GetJobListUseCase jobListUseCase,
      IAppState appState) {
    return new JobListViewModel(jobListUseCase, appState);
  }
}
