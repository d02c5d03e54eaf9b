/*
 * Declares a lookup of the implementer classes for a given base class.
 */
package com.evlerix.qtest.automation.registry;

import java.util.List;

public interface ConfigElementRegistry {
    <T> List<Class<? extends T>> implementersOf(Class<T> baseClass);
}
