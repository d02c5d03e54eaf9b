/*
 * Picks the operating system kind from the os.name system property by its lower-case prefix.
 */
package com.evlerix.qtest.automation.util;

/**
 * The operating system kinds the agent tells apart.
 */
public enum OperatingSystem {
	LINUX, SUN_OS, OSX, WINDOWS, UNKNOWN;

	public static OperatingSystem current() {
		// A missing property reads as empty and falls through to UNKNOWN; for example "Mac OS X"
		// becomes "mac os x" and gives OSX.
		String lower = System.getProperty("os.name", "").toLowerCase();
		if (lower.startsWith("windows")) {
			return WINDOWS;
		} else if (lower.startsWith("mac") || lower.startsWith("darwin")) {
			return OSX;
		} else if (lower.startsWith("sunos") || lower.startsWith("solaris")) {
			return SUN_OS;
		} else if (lower.startsWith("linux")) {
			return LINUX;
		}
		return UNKNOWN;
	}
}
