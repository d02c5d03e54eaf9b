/*
 * Stand-in for the Pentaho Kettle engine, which no registry serves (see the README): only the
 * members that 001_qtest calls.
 */
package org.pentaho.di.core.logging;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/** Writes each log line to a file. Without append the file is emptied first. */
public class FileLoggingEventListener implements LogListener {
  private final Path file;

  public FileLoggingEventListener(String filename, boolean append) throws IOException {
    file = Paths.get(filename);
    if (!append) {
      Files.write(file, new byte[0]);
    }
  }

  @Override
  public synchronized void log(String line) {
    try {
      Files.write(file, (line + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
                  StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** Each line opens and closes the file, so nothing stays open to release. */
  public void close() {
  }
}
