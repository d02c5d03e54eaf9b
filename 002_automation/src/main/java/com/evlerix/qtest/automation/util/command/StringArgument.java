/*
 * A command argument that returns its wrapped string unchanged, both for the command line and for
 * display.
 */
package com.evlerix.qtest.automation.util.command;

public class StringArgument
    extends CommandArgument
{
    private final String argument;


    public StringArgument( final String argument )
    {
        this.argument = argument;
    }


    @Override
    public String forCommandLine()
    {
        return this.argument;
    }


    @Override
    public String forDisplay()
    {
        return this.argument;
    }

}
