/*
 * Stand-in for the Pentaho Kettle engine, which no registry serves (see the README): only the
 * members that 001_qtest calls.
 */
package org.pentaho.di.repository;

/** Describes where a repository keeps its jobs. */
public interface RepositoryMeta {
}
