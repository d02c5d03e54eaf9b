/*
 * Base task holding a list of conditions, seeded in the constructor with the config value of
 * JobResult.COMPLETED. getConditions returns the live list, so callers and subclasses change it in
 * place. equals and hashCode look only at the class and the conditions. A subclass that adds
 * fields without overriding them therefore counts as equal whenever its conditions match.
 */
package com.evlerix.qtest.automation.config;

import com.evlerix.qtest.automation.domain.JobResult;
import com.evlerix.qtest.automation.domain.Task;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of the tasks: by default a task runs while the job has passed so far.
 */
public abstract class AbstractTask implements Task, Serializable {
    private static final long serialVersionUID = 5046207331398372617L;

    protected final List<String> conditions = new ArrayList<String>();

    protected AbstractTask() {
        conditions.add(JobResult.COMPLETED.configValue());
    }

    @Override
    public List<String> getConditions() {
        return conditions;
    }

    protected abstract AbstractTask setTaskConfigAttributes(Map<String, Object> attributes);

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return conditions.equals(((AbstractTask) o).conditions);
    }

    @Override
    public int hashCode() {
        return conditions.hashCode();
    }
}
