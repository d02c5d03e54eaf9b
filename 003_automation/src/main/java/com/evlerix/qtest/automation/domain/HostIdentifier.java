/*
 * Immutable value naming a host by guid, server id and host name, usable as a map key or set
 * element through its equals and hashCode.
 */
package com.evlerix.qtest.automation.domain;

import java.io.Serializable;

/**
 * Uniquely identifies a host in a server configuration.
 */
public class HostIdentifier implements Serializable {
    private static final long serialVersionUID = -1066496891861446271L;
    private final String guid;
    private final Long serverId;
    private final String hostName;

    public HostIdentifier(final String guid, final Long serverId, final String hostName) {
        this.guid = guid;
        this.serverId = serverId;
        this.hostName = hostName;
    }

    public String guid() {
        return guid;
    }

    public Long serverId() {
        return serverId;
    }

    public String hostName() {
        return hostName;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        HostIdentifier that = (HostIdentifier) o;

        // Equality rests on guid and serverId only, so two identifiers that differ just in
        // hostName are equal, matching hashCode below. Both fields are dereferenced, so they must
        // be non-null to compare or hash.
        if (!guid.equals(that.guid)) {
            return false;
        }
        return serverId.equals(that.serverId);

    }

    @Override
    public int hashCode() {
        int result = guid.hashCode();
        result = 31 * result + serverId.hashCode();
        return result;
    }

    /**
     * Unlike equals, the text includes hostName.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("HostIdentifier{");
        sb.append("guid='").append(guid).append('\'');
        sb.append(", serverId=").append(serverId);
        sb.append(", hostName='").append(hostName).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
