package com.evlerix.qtest.automation.remote.work;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

/**
 * Appends console output to a file. The file is opened for each append, so it is made again when
 * something removed it in between (e.g. the job cleaning its log directory).
 */
public class FileConsoleAppender implements ConsoleAppender {
    private final File file;

    public FileConsoleAppender(File file) throws IOException {
        this.file = file;
        FileUtils.touch(file);
    }

    @Override
    public void append(String content) throws IOException {
        FileUtils.writeStringToFile(file, content, StandardCharsets.UTF_8, true);
    }
}
