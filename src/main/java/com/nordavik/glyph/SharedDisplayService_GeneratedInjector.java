/*
 * Declares the single hook through which a component injects fields into a SharedDisplayService.
 */
package com.nordavik.glyph;

public interface SharedDisplayService_GeneratedInjector {
  void injectSharedDisplayService(SharedDisplayService sharedDisplayService);
}
