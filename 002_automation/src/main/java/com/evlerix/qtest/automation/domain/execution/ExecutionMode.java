/*
 * Abstract execution settings kept in a single JSON property map, with id, name and template
 * stored as entries beside any fields a subclass adds. toJsonString turns the whole map into text.
 * createExecutionMode reads that text back, picks a subclass by the id entry, then copies every
 * key into the new instance. Subclasses add named getters and setters over getProperty and
 * setProperty. They may also override buildEnvironmentVariables, which
 * populateEnvironmentVariables passes to a caller-supplied callback.
 */
package com.evlerix.qtest.automation.domain.execution;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import org.qas.api.internal.util.google.base.Predicate;
import org.qas.api.internal.util.json.JsonException;
import org.qas.api.internal.util.json.JsonObject;

/**
 * General ExecutionMode
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public abstract class ExecutionMode {

    private static final String ID = "id";

    private static final String NAME = "name";

    private static final String TEMPLATE = "template";

    @JsonIgnore
    private final JsonObject properties = new JsonObject();

    protected ExecutionMode(int id, String name) {
        this.setId(id);
        this.setName(name);
    }

    public int getId() {
        // The entry is cast straight to int, so it has to hold a number.
        return (int) this.getProperty(ID);
    }

    protected void setId(int id) {
        this.setProperty(ID, id);
    }

    public String getName() {
        return (String) this.getProperty(NAME);
    }

    protected void setName(String name) {
        this.setProperty(NAME, name);
    }

    public String getTemplate() {
        return (String) this.getProperty(TEMPLATE);
    }

    public void setTemplate(String template) {
        this.setProperty(TEMPLATE, template);
    }

    protected Object getProperty(String key) {
        return this.properties.opt(key);
    }

    protected void setProperty(String key, Object value) {
        try {
            // A null value first removes any existing entry under the key, then still goes to put.
            if (value == null && this.properties.has(key)) {
                this.properties.remove(key);
            }
            // JsonException from put is swallowed, so a failed write leaves the entry unchanged
            // and gives no signal.
            this.properties.put(key, value);
        } catch (JsonException e) {
            // ignore
        }
    }

    /**
     * This text holds the id that createExecutionMode needs to pick the subclass again.
     */
    public String toJsonString() {
        return properties.toString();
    }

    /**
     * Copies every key, including id and name, over the current entries and returns this. An
     * exception stops the copy at that key, so earlier keys stay copied.
     */
    public ExecutionMode fromJsonString(JsonObject jsonObject) {
        try {
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                properties.put(key, jsonObject.opt(key));
            }
        } catch (JsonException e) {
            // Json exception
        }
        return this;
    }

    public static ExecutionMode createExecutionMode(String jsonString) {
        try {
            JsonObject jsonObject = new JsonObject(jsonString);
            // A missing id becomes -1, which matches no case and leads to the
            // IllegalArgumentException below. For example, {"id":2,"goal":"test"} builds a
            // MavenExecutionMode and then copies goal into it.
            int id = jsonObject.has(ID) ? jsonObject.getInt(ID) : -1;
            ExecutionMode executionMode = null;
            switch (id) {
                case CommandLineExecutionMode.ID:
                    executionMode = new CommandLineExecutionMode();
                    break;
                case AntExecutionMode.ID:
                    executionMode = new AntExecutionMode();
                    break;
                case MavenExecutionMode.ID:
                    executionMode = new MavenExecutionMode();
                    break;
                default:
                    break;
            }

            if (executionMode == null) {
                throw new IllegalArgumentException(String
                        .format("The execution mode id: (%s) and name: (%s) is invalid.", id,
                                jsonObject.opt(NAME)));
            }

            return executionMode.fromJsonString(jsonObject);
        } catch (JsonException e) {
            // Parse errors reach the caller as IllegalStateException, keeping the JsonException as
            // the cause.
            throw new IllegalStateException(String.format(
                    "An error occurs during creating execution mode JSON. Message: %s",
                    e.getMessage()), e);
        }
    }

    /**
     * Final so that every subclass hands its map over the same way; the callback's boolean result
     * is ignored.
     */
    public final void populateEnvironmentVariables(Predicate<Map<String, String>> callback) {
        callback.apply(buildEnvironmentVariables());
    }

    protected Map<String, String> buildEnvironmentVariables() {
        // Default for modes that need no variables; subclasses copy this map rather than change
        // it.
        return Collections.emptyMap();
    }
}
