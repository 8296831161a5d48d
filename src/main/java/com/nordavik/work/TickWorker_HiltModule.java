/*
 * Adds the TickWorker assisted factory to a map of worker factories.
 */
package com.nordavik.work;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface TickWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.nordavik.work.TickWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(TickWorker_AssistedFactory factory);
}
