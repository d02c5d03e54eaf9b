package com.evlerix.qtest.automation.domain.execution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ExecutionModeTest {

    @Test
    public void eachModeIdMakesItsMode() {
        assertTrue(ExecutionMode.createExecutionMode("{\"id\":0,\"name\":\"Command\"}") instanceof CommandLineExecutionMode);
        assertTrue(ExecutionMode.createExecutionMode("{\"id\":1,\"name\":\"Ant\"}") instanceof AntExecutionMode);

        String json = new MavenExecutionMode("/opt/maven", "test", "pom.xml", "-q", null).toJsonString();
        assertTrue(ExecutionMode.createExecutionMode(json) instanceof MavenExecutionMode);
    }

    @Test
    public void unknownIdAndBadTextAreRefused() {
        try {
            ExecutionMode.createExecutionMode("{\"id\":7,\"name\":\"Gradle\"}");
            fail("an unknown id must be refused");
        } catch (IllegalArgumentException e) {
            assertEquals("The execution mode id: (7) and name: (Gradle) is invalid.", e.getMessage());
        }
        try {
            ExecutionMode.createExecutionMode("not json");
            fail("bad text must be refused");
        } catch (IllegalStateException expected) {
        }
    }
}
