/*
 * Writes a folder's contents, recursively, into a new zip file at the given compression level. The
 * folder itself gets no entry, so its children sit at the archive's top.
 */
package com.evlerix.qtest.automation.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Packs a folder's files into a zip file.
 */
public class Zips {

	public void zip(File source, File destination, int level) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(destination));
		try {
			out.setLevel(level);
			add(out, source, "");
		} finally {
			out.close();
		}
	}

	private void add(ZipOutputStream out, File file, String prefix) throws IOException {
		// listFiles gives null for a non-folder or an unreadable folder, which adds nothing.
		File[] children = file.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			String name = prefix + child.getName();
			if (child.isDirectory()) {
				// Each folder gets its own entry ending in "/", so empty folders are kept; its
				// children then take that name as prefix, for example a/b.txt.
				out.putNextEntry(new ZipEntry(name + "/"));
				out.closeEntry();
				add(out, child, name + "/");
			} else {
				out.putNextEntry(new ZipEntry(name));
				InputStream in = new FileInputStream(child);
				try {
					IOUtils.copy(in, out);
				} finally {
					in.close();
				}
				out.closeEntry();
			}
		}
	}
}
