package com.evlerix.qtest.automation.util.command;

/**
 * An argument of a command line, with the text that is run and the text that is shown.
 */
public abstract class CommandArgument {

    public abstract String forCommandLine();

    public abstract String forDisplay();
}
