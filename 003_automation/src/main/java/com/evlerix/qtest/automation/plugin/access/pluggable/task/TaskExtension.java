package com.evlerix.qtest.automation.plugin.access.pluggable.task;

import org.springframework.stereotype.Component;

/**
 * The access point to task plugins, handed through the job's work to its builders. No task plugin
 * is loaded by this server, so it offers nothing yet.
 */
@Component
public class TaskExtension {
}
