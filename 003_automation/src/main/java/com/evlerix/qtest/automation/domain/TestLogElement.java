package com.evlerix.qtest.automation.domain;

import org.jdom2.Element;

/**
 * The entry of one task in a job's control log.
 */
public class TestLogElement {
    private final Element element = new Element("task");

    public Element getElement() {
        return element;
    }
}
