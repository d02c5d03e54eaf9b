/*
 * Receives test logs that plugins POST to /listener/plugin/logs and hands each one to
 * TestLogService to be saved. The method returns void, so Spring answers 200 with an empty body
 * unless saving throws.
 */
package com.evlerix.qtest.automation.agent.server.controller.listener;

import com.evlerix.qtest.automation.agent.server.service.testlog.TestLogService;
import com.evlerix.qtest.automation.domain.job.TestLog;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/listener")
public class LogListenerController {
    private static final Logger LOG = Logger.getLogger(LogListenerController.class);

    @Autowired
    private TestLogService testLogService;

    @RequestMapping(value = "/plugin/logs", method = RequestMethod.POST)
    public void submitLogFromPlugin(@RequestBody TestLog log){
        // The guard avoids building the message string, which calls toString on the whole TestLog,
        // when debug output is off.
        if (LOG.isDebugEnabled()) {
            LOG.debug("Collect log: " + log);
        }

        testLogService.saveTestLog(log);
    }
}
