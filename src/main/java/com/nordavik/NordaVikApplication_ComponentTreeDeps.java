/*
 * Empty final class in the app package, with no members or behavior.
 */
package com.nordavik;

public final class NordaVikApplication_ComponentTreeDeps {
}
