package com.evlerix.qtest.bambooplugin.utils;

/**
 * Operation is a functional interface which contains 2 methods.
 * <p>
 * <p>The method execute working on the main task.
 * <p> It may throw exception and the operation retry method will call handleException method to do something
 * <p>additional handler.</p>
 */
public interface Operation {
    /**
     * Execute the main task
     * @throws Exception
     */
    void execute() throws Exception;

    /**
     * Handler to post process something wrong
     * @param e: exception
     */
    void handleException(Exception e);
}
