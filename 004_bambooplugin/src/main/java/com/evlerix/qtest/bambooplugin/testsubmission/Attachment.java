/*
 * Bean for one attachment of a test result: its file name, content type and encoded content, each
 * null until set.
 */
package com.evlerix.qtest.bambooplugin.testsubmission;


/**
 * A file sent with a test result; data is Base64.
 */
public class Attachment {
    private String name;
    private String contentType;
    /**
     * Holds the encoded text rather than raw bytes.
     */
    private String data;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
