/*
 * Contract for injecting members into the application object; the root singleton component below
 * implements it.
 */
package com.nordavik;

public interface NordaVikApplication_GeneratedInjector {
  void injectNordaVikApplication(NordaVikApplication nordaVikApplication);
}
