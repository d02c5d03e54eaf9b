// Stand-in for the Bamboo host's form errors (the real host cannot be had here): only what the plug-in calls or a host hands in.
package com.atlassian.bamboo.utils.error;

public class ErrorCollection {
}
