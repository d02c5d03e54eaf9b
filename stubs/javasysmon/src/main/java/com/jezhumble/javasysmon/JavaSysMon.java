// Stand-in for the process-monitor library (javasysmon), which no registry serves.
package com.jezhumble.javasysmon;

import java.io.IOException;
import java.lang.management.ManagementFactory;

/**
 * Only the members the agent calls: the current process id and killing a process by id.
 */
public class JavaSysMon {

	public int currentPid() {
		// The runtime name is "<pid>@<host>" on the JVMs this runs on.
		String name = ManagementFactory.getRuntimeMXBean().getName();
		return Integer.parseInt(name.substring(0, name.indexOf('@')));
	}

	public void killProcess(int pid) {
		boolean windows = System.getProperty("os.name").toLowerCase().startsWith("windows");
		String[] command = windows
				? new String[] { "taskkill", "/F", "/T", "/PID", String.valueOf(pid) }
				// A plain kill lets a JVM run its shutdown hooks, so the launcher ends its child too.
				: new String[] { "kill", String.valueOf(pid) };
		try {
			new ProcessBuilder(command).inheritIO().start().waitFor();
		} catch (IOException e) {
			throw new IllegalStateException("Could not kill process " + pid, e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
