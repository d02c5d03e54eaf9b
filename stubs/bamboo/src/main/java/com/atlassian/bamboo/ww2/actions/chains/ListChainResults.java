// Stand-in for the Bamboo host's plan results page action (the real host cannot be had here): only what the plug-in calls or a host hands in.
package com.atlassian.bamboo.ww2.actions.chains;

import com.atlassian.bamboo.filter.Pager;

import java.io.Serializable;

public class ListChainResults implements Serializable {
    private static final long serialVersionUID = 1L;

    private String planKey;
    private transient Pager pager;

    public String getPlanKey() {
        return planKey;
    }

    public void setPlanKey(String planKey) {
        this.planKey = planKey;
    }

    public Pager getPager() {
        return pager;
    }

    public void setPager(Pager pager) {
        this.pager = pager;
    }
}
