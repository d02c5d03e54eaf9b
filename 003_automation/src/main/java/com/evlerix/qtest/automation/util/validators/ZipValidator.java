/*
 * Gives validators a helper that unpacks a zip stream into a folder, creating folders as needed
 * and closing the stream in every case.
 */
package com.evlerix.qtest.automation.util.validators;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

/**
 * A validator that installs files by unpacking an archive.
 */
public abstract class ZipValidator implements Validator {

	protected void unzip(ZipInputStream zipInputStream, File destination) throws IOException {
		try {
			String root = destination.getCanonicalPath() + File.separator;
			ZipEntry entry;
			while ((entry = zipInputStream.getNextEntry()) != null) {
				File file = new File(destination, entry.getName());
				// Compares canonical paths with the target plus a separator, so an entry such as
				// ../x, or one landing in a sibling folder whose name starts the same way, is
				// refused with an IOException.
				if (!file.getCanonicalPath().startsWith(root)) {
					throw new IOException("Zip entry outside of the target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Needed because a file entry can come before its folder's entry, or without one.
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					IOUtils.copy(zipInputStream, out);
				} finally {
					out.close();
				}
			}
		} finally {
			zipInputStream.close();
		}
	}
}
