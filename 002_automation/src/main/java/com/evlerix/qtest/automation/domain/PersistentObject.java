package com.evlerix.qtest.automation.domain;

import java.io.Serializable;

/**
 * Base of the entities kept in the agent's database: an object is identified by its class and its id.
 */
public abstract class PersistentObject implements Serializable {

    private static final long serialVersionUID = 1L;

    protected Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PersistentObject that = (PersistentObject) o;
        return id != null && id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
