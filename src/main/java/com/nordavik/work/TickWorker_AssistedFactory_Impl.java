/*
 * Builds TickWorker instances by passing the runtime Context and WorkerParameters to a
 * TickWorker_Factory, which adds every injected service.
 */
package com.nordavik.work;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class TickWorker_AssistedFactory_Impl implements TickWorker_AssistedFactory {
  private final TickWorker_Factory delegateFactory;

  TickWorker_AssistedFactory_Impl(TickWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public TickWorker create(Context context, WorkerParameters workerParams) {
    // Only these two arguments come from the caller; the delegate fetches all other constructor
    // arguments from its providers.
    return delegateFactory.get(context, workerParams);
  }

  public static Provider<TickWorker_AssistedFactory> create(
      TickWorker_Factory delegateFactory) {
    return InstanceFactory.create(new TickWorker_AssistedFactory_Impl(delegateFactory));
  }
}
