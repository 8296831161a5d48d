/*
 * Declares the factory type that builds a TickWorker from context and parameters.
 */
package com.nordavik.work;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface TickWorker_AssistedFactory extends WorkerAssistedFactory<TickWorker> {
}
