/*
 * Generic single-method test that answers true or false for a T.
 */
package com.evlerix.qtest.automation.agent.server.util;

public interface Predicate<T> {
    boolean apply(T t);
}
