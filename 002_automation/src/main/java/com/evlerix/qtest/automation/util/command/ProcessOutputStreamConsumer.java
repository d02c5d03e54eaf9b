package com.evlerix.qtest.automation.util.command;

/**
 * Hands a process's standard output and standard error to a consumer each.
 */
public class ProcessOutputStreamConsumer<O extends StreamConsumer, E extends StreamConsumer>
    implements ConsoleOutputStreamConsumer<O, E> {

    private final O outputConsumer;

    private final E errorConsumer;

    public ProcessOutputStreamConsumer(O outputConsumer, E errorConsumer) {
        this.outputConsumer = outputConsumer;
        this.errorConsumer = errorConsumer;
    }

    public O getOutputConsumer() {
        return outputConsumer;
    }

    public E getErrorConsumer() {
        return errorConsumer;
    }

    @Override
    public void stdOutput(String line) {
        outputConsumer.consumeLine(line);
    }

    @Override
    public void errorOutput(String line) {
        errorConsumer.consumeLine(line);
    }
}
