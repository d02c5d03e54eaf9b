/*
 * Generic command-line flavour of ExecutionMode with id 0 and name "Command". Its command, home
 * and option are string entries in the inherited property map. It does not override the
 * environment hook, so it passes an empty map to callers.
 */
package com.evlerix.qtest.automation.domain.execution;

public class CommandLineExecutionMode extends ExecutionMode {

    /**
     * Zero is the id createExecutionMode maps back to this class.
     */
    public static final int ID = 0;

    public static final String NAME = "Command";

    private static final String HOME = "home";

    private static final String COMMAND = "command";

    private static final String OPTION = "option";

    public CommandLineExecutionMode() {
        super(ID, NAME);
    }

    public CommandLineExecutionMode(String command, String home, String option, String template) {
        // Setting id and name through this() before the other properties keeps every instance
        // tagged for later reconstruction.
        this();
        setCommand(command);
        setHome(home);
        setOption(option);
        setTemplate(template);
    }

    public String getHome() {
        return (String) getProperty(HOME);
    }

    public void setHome(String home) {
        setProperty(HOME, home);
    }

    public String getCommand() {
        return (String) getProperty(COMMAND);
    }

    public void setCommand(String command) {
        setProperty(COMMAND, command);
    }

    public String getOption() {
        return (String) getProperty(OPTION);
    }

    public void setOption(String option) {
        setProperty(OPTION, option);
    }
}
