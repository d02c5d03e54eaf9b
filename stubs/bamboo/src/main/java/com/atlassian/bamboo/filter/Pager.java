// Stand-in for the Bamboo host's result pager (the real host cannot be had here): only what the plug-in calls or a host hands in.
package com.atlassian.bamboo.filter;

import com.atlassian.bamboo.chains.ChainResultsSummary;

import java.util.List;

/** One page of a plan's build results. */
public class Pager {
    private final Page page;

    public Pager(List<ChainResultsSummary> results) {
        this.page = new Page(results);
    }

    public Page getPage() {
        return page;
    }

    public static class Page {
        private final List<ChainResultsSummary> list;

        Page(List<ChainResultsSummary> list) {
            this.list = list;
        }

        public List<ChainResultsSummary> getList() {
            return list;
        }
    }
}
