/*
 * Drives the MySQL command-line clients mysqldump, mysqladmin and mysql as child processes against
 * the source server. The binaries are taken from bin/<os><bits> under the JVM working directory.
 * The public steps dump the origin database to backup.sql, create the source database and pipe SQL
 * scripts into it. runMySqlCommand builds the argument list with host, port and user and passes
 * the password through MYSQL_PWD. run then builds a ProcessBuilder with optional stdin and stdout
 * file redirection, and executeProcess waits for the child and throws MigrationException on a
 * non-zero exit.
 */
package com.evlerix.qtest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MySqlDatabaseService {
  private final Logger log = LoggerFactory.getLogger(getClass());

  @Autowired
  private SourceDataSourceConfiguration sourceDataSourceConfiguration;

  public void backupOriginalDatabase() throws Exception {
    log.info("BEGIN back up original database");
    // stdout goes to backup.sql, relative to the working directory, and populateSourceDatabase
    // reads that same file later, so this step must come first.
    runMySqlCommand(null, "backup.sql", "mysqldump",
                    sourceDataSourceConfiguration.getOriginDatabase());
    log.info("END back up original database");
  }

  public void createSourceDatabase() throws Exception {
    log.info("BEGIN create source database");
    // Any non-zero exit from mysqladmin ends the migration with a MigrationException.
    runMySqlCommand(null,
                    null,
                    "mysqladmin",
                    "create",
                    sourceDataSourceConfiguration.getDatabase());
    log.info("END create source database");
  }

  public void populateSourceDatabase() throws Exception {
    log.info("BEGIN populate source database");
    populateSourceDatabase("backup.sql");
    log.info("END populate source database");
  }

  /**
   * Reuses the private overload to pipe a script through mysql into the source database; the
   * script path is relative to the working directory.
   */
  public void calculateHashForSourceDatabase() throws Exception {
    log.info("BEGIN calculate hash for source database");
    populateSourceDatabase("compare/calculate_hash_mysql.sql");
    log.info("END calculate has for source database");
  }

  public void lowercaseSourceDatabaseTableNames() throws Exception {
    log.info("BEGIN populate source database");
    populateSourceDatabase("compare/rename_tables_to_lowercase.sql");
    log.info("END populate source database");
  }

  /**
   * The script file becomes the child's stdin, and stdout is read back into the log because no
   * output file is given.
   */
  private void populateSourceDatabase(String script) throws Exception {
    log.info("BEGIN populate source database {}", script);
    runMySqlCommand(script, null, "mysql", sourceDataSourceConfiguration.getDatabase());
    log.info("END populate source database {}", script);
  }

  /**
   * Appends .exe on Windows only, so "mysql" becomes "mysql.exe" there and stays "mysql"
   * elsewhere.
   */
  private String getFullFileName(String fileName) {
    String binary;

    if (SystemUtils.IS_OS_WINDOWS) {
      binary = fileName + ".exe";
    } else {
      binary = fileName;
    }

    return binary;
  }

  private void runMySqlCommand(String inputFileName, String outputFileName, String command, String... parameters) throws Exception {
    Map<String, String> environments = new HashMap<>();
    // The MySQL clients read MYSQL_PWD, so the password stays out of the argument list and out of
    // the logged command line.
    environments.put("MYSQL_PWD", sourceDataSourceConfiguration.getPassword());

    // The bare tool name is replaced by an absolute path, so the bundled binary is used instead of
    // whatever the system path would find.
    command = getFullPathCommand(command);

    List<String> commandTokens = new ArrayList<>();
    commandTokens.add(command);
    commandTokens.add("-h");
    commandTokens.add(sourceDataSourceConfiguration.getHost());
    commandTokens.add("-P");
    commandTokens.add(sourceDataSourceConfiguration.getPort());
    commandTokens.add("-u");
    commandTokens.add(sourceDataSourceConfiguration.getUsername());

    // Extra parameters go after the connection options. For the backup, the tokens are
    // [<path>/mysqldump, -h, host, -P, port, -u, user, originDatabase].
    Collections.addAll(commandTokens, parameters);

    run(inputFileName, outputFileName, environments, commandTokens);
  }

  /**
   * Builds <user.dir>/bin/<win|linux><data model>/<tool>. For a 64-bit JVM on Linux, "mysql" gives
   * <user.dir>/bin/linux64/mysql; for a 32-bit JVM on Windows it gives
   * <user.dir>/bin/win32/mysql.exe.
   */
  private String getFullPathCommand(String command) {
    String currentDirectoryPath = System.getProperty("user.dir");
    String subDirectoryName;

    if (SystemUtils.IS_OS_WINDOWS) {
      subDirectoryName = "win";
    } else {
      subDirectoryName = "linux";
    }

    subDirectoryName = subDirectoryName + System.getProperty("sun.arch.data.model");

    File binDirectory = new File(currentDirectoryPath, "bin");
    File subDirectory = new File(binDirectory, subDirectoryName);

    String fullFileName = getFullFileName(command);
    File commandFile = new File(subDirectory, fullFileName);

    return commandFile.getAbsolutePath();
  }

  private void run(String inputFileName,
               String outputFileName,
               Map<String, String> environments,
               List<String> commandTokens) throws Exception {

    // The readable form is only for logs and error messages; the process itself receives the token
    // list, not this string.
    String command = getReadableCommand(inputFileName, outputFileName, commandTokens);
    log.info("BEGIN Execute command {}", command);

    // The null directory makes the child inherit the JVM working directory, so relative paths mean
    // the same to it as to this class.
    ProcessBuilder processBuilder = buildProcess(inputFileName,
                                                 outputFileName,
                                                 environments,
                                                 commandTokens,
                                                 null);
    executeProcess(outputFileName, command, processBuilder);

    log.info("END Execute command {}", command);
  }

  private ProcessBuilder buildProcess(String inputFileName,
                                      String outputFileName,
                                      Map<String, String> environments,
                                      List<String> commandTokens,
                                      File directory) {
    ProcessBuilder processBuilder = new ProcessBuilder(commandTokens);

    // A relative input file resolves against the JVM working directory.
    if (inputFileName != null) {
      processBuilder.redirectInput(new File(inputFileName));
    }

    if (outputFileName != null) {
      File outputFile = new File(outputFileName);
      // Any earlier file of that name is removed before the child writes its output.
      outputFile.delete();
      processBuilder.redirectOutput(outputFile);
    }

    processBuilder.directory(directory);

    // The extra variables are added to a copy of the JVM environment, so the child keeps PATH and
    // the rest and gains MYSQL_PWD.
    processBuilder.environment().putAll(environments);

    return processBuilder;
  }

  private void executeProcess(String outputFileName, String command, ProcessBuilder processBuilder)
      throws IOException, InterruptedException, ExecutionException {
    Process process = processBuilder.start();

    // stderr is read on a thread of its own while stdout is read here, so the child never blocks on
    // a full pipe while it is waited for.
    FutureTask<String> errorReader = new FutureTask<>(() -> IOUtils.toString(process.getErrorStream()));
    new Thread(errorReader).start();

    String output;

    // When stdout is redirected to a file, the pipe is not read and the output is logged as empty.
    if (outputFileName == null) {
      output = IOUtils.toString(process.getInputStream());
    } else {
      output = "";
    }

    // get blocks until stderr reaches end of stream, and a read failure surfaces as
    // ExecutionException.
    String error = errorReader.get();

    int exitCode = process.waitFor();

    log.info("Exit code {}", exitCode);
    log.info("Output {}", output);
    log.info("Error {}", error);

    // Only the exit code decides failure. Exit 0 with text on stderr still passes, and that text
    // is only logged.
    if (exitCode != 0) {
      log.error("Failed to execute command {}", command);
      throw new MigrationException("Failed to execute " + command + ".\n" + output + "\n" + error);
    }
  }

  private String getReadableCommand(String inputFileName,
                                    String outputFileName,
                                    List<String> commandTokens) {
    // Tokens are joined with single spaces and no quoting, for example "<path>/mysql -h host -P
    // 3306 -u user db < backup.sql".
    StringBuilder commandBuilder = new StringBuilder(StringUtils.join(commandTokens, " "));

    if (inputFileName != null) {
      commandBuilder.append(" < ").append(inputFileName);
    }

    if (outputFileName != null) {
      commandBuilder.append(" > ").append(outputFileName);
    }

    return commandBuilder.toString();
  }
}
