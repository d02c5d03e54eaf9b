package com.evlerix.qtest.automation.domain.builder;

import java.io.File;
import java.util.List;

/**
 * A command builder whose arguments are passed to the process one by one, as given.
 */
public class CommandBuilderWithArgList extends CommandBuilder {
    private static final long serialVersionUID = -5329714390827154467L;

    private final String[] argList;

    public CommandBuilderWithArgList(String command, String[] argList, File workingDir, List<String> conditions,
                                     Builder cancelBuilder, String description) {
        super(command, null, workingDir, conditions, cancelBuilder, description);
        this.argList = argList;
    }

    @Override
    protected String[] argumentArray() {
        return argList;
    }
}
