package com.evlerix.qtest.automation.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.io.IOUtils;

/**
 * Extracts a jar into a folder of its own under an extraction root.
 */
public class Jars {

    private final File jar;

    private final File extractPath;

    public Jars(File jar, String extractRoot) {
        this.jar = jar;
        this.extractPath = new File(extractRoot, jar.getName());
    }

    public void extract() throws IOException {
        JarFile jarFile = new JarFile(jar);
        try {
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                File target = new File(extractPath, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                InputStream in = jarFile.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                try {
                    IOUtils.copy(in, out);
                } finally {
                    out.close();
                    in.close();
                }
            }
        } finally {
            jarFile.close();
        }
    }

    public String getExtractPath() {
        return extractPath.getPath();
    }
}
