package com.evlerix.qtest.bambooplugin.storage.file;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Reads a text file written with the platform charset, as TestResultStoreService writes it.
 */
public class FileReader implements Closeable {
    private final BufferedReader reader;

    public FileReader(File file) throws IOException {
        reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
    }

    /** The non-blank lines by their line number, counted from 1. */
    public SortedMap<Integer, String> readAll() throws IOException {
        SortedMap<Integer, String> lines = new TreeMap<Integer, String>();
        int number = 0;
        for (String line; null != (line = reader.readLine()); ) {
            number++;
            if (!line.trim().isEmpty())
                lines.put(number, line);
        }
        return lines;
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
