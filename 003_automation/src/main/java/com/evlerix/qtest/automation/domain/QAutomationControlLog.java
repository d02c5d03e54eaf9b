/*
 * Collects task entries under one "job" XML element and writes them as a pretty-printed file in
 * the given directory. Callers add elements with addContent while a job runs, then call
 * writeLogFile, then reset to start the next record. The root element is the only state these
 * calls share.
 */
package com.evlerix.qtest.automation.domain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * The agent's own record of a job run, written as one XML file into its directory.
 */
public class QAutomationControlLog {
    private final File directory;
    /**
     * Replaced, not cleared, by reset, so elements added before a reset stay attached only to the
     * old root.
     */
    private Element root = new Element("job");

    public QAutomationControlLog(String directory) {
        this.directory = new File(directory);
    }

    public void addContent(Element element) {
        root.addContent(element);
    }

    /**
     * Writes the content to log&lt;yyyyMMddHHmmss&gt;.xml, stamped with the given date.
     */
    public void writeLogFile(Date date) throws IOException {
        // isDirectory is checked first because mkdirs returns false when the directory already
        // exists.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Could not create directory " + directory.getAbsolutePath());
        }
        root.setAttribute("date", String.valueOf(date.getTime()));
        // The name uses local time to the second, so two writes within the same second go to the
        // same file name.
        File file = new File(directory, "log" + new SimpleDateFormat("yyyyMMddHHmmss").format(date) + ".xml");
        OutputStream out = new FileOutputStream(file);
        try {
            // A clone is written because JDOM lets an element have only one parent; wrapping root
            // itself would attach it to this Document, and a later write would fail to attach it
            // again.
            new XMLOutputter(Format.getPrettyFormat()).output(new Document(root.clone()), out);
        } finally {
            out.close();
        }
    }

    public void reset() {
        root = new Element("job");
    }
}
