/*
 * Stand-in for the remote test-management server's client SDK, which cannot be had here.
 */
package org.qas.api.internal.util.google.base;

/**
 * Answers true or false for a given input.
 */
public interface Predicate<T> {
    boolean apply(T input);
}
