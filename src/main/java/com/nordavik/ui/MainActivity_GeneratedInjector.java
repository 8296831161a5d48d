/*
 * Declares the hook a component calls to inject fields into a MainActivity.
 */
package com.nordavik.ui;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
