/*
 * Generic single-method mapping from a value of type S to a T.
 */
package com.evlerix.qtest.automation.agent.server.util;

public interface Function<S, T> {
    T apply(S t);
}
