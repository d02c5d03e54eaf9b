package com.evlerix.qtest.bambooplugin.testsubmission;


/**
 * The test-management server's job that processes a submission. On SUCCESS content holds a
 * TestSubmitResponse as JSON text; otherwise it holds the error.
 */
public class TestSubmissionTracking {
    private Long id;
    private TestSubmitStatus state;
    private String content;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public TestSubmitStatus getState() {
        return state;
    }

    public void setState(TestSubmitStatus state) {
        this.state = state;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
