/*
 * Caches the first stream from FileResource so each getInputStream call returns that same stream,
 * letting the caller close it afterwards through close(), which skips closing when no stream was
 * opened.
 */
package com.evlerix.qtest.automation.plugin.cucumber;

import cucumber.runtime.io.FileResource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class CustomFileResource extends FileResource {

    private InputStream inputStream =null;

    public CustomFileResource(final File baseDirectory, final File file) {
        super(baseDirectory,file);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (inputStream == null) {
            inputStream = super.getInputStream();
        }

        return inputStream;
    }

    public void close() throws IOException {
        if(inputStream!=null)
            inputStream.close();
    }
}
