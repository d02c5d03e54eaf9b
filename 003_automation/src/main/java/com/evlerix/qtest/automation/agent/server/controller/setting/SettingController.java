/*
 * Reads and updates agent settings over REST at /setting. A read combines the host name from
 * SystemConfigurationService with the poll time that DictionaryService stores under
 * POLLING_FREQUENCY. An update writes the poll time to the dictionary first. Only if that write
 * succeeds does it push the value into the system configuration, and then it echoes the posted
 * setting back.
 */
package com.evlerix.qtest.automation.agent.server.controller.setting;

import com.evlerix.qtest.automation.agent.server.config.system.SystemConfiguration;
import com.evlerix.qtest.automation.agent.server.domain.Setting;
import com.evlerix.qtest.automation.agent.server.service.DictionaryService;
import com.evlerix.qtest.automation.agent.server.service.SystemConfigurationService;
import com.evlerix.qtest.automation.agent.server.util.Predicate;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/setting")
public class SettingController {
    private static final Logger LOG = Logger.getLogger(SettingController.class);

    @Autowired
    private SystemConfigurationService systemConfigurationService;

    @Autowired
    private DictionaryService dictionaryService;

    @ResponseStatus(HttpStatus.OK)
    @ResponseBody
    @RequestMapping(produces = "application/json", method = RequestMethod.GET)
    public Setting get() {
        final Setting setting = new Setting();
        setting.setHostName(systemConfigurationService.getHostInformation().getHostname());
        // 20 is the default argument that getInt falls back to, so a GET can report a poll time
        // even if nothing was stored.
        setting.setPollTime(dictionaryService.getInt("POLLING_FREQUENCY", 20));
        return setting;
    }

    @ResponseBody
    @RequestMapping(produces = "application/json", method = RequestMethod.POST)
    public ResponseEntity<?> update(@RequestBody final Setting newSetting) {
        // The poll time is stored as text, so 30 becomes "30". If put returns false, the system
        // configuration is left unchanged and the posted setting comes back with 400 instead of
        // 200.
        if (dictionaryService.put("POLLING_FREQUENCY", String.valueOf(newSetting.getPollTime()))) {

            // The predicate receives the configuration to modify and copies the new poll time into
            // it. It always returns true.
            systemConfigurationService.updateConfiguration(new Predicate<SystemConfiguration>() {
                @Override
                public boolean apply(SystemConfiguration configuration) {
                    configuration.setPollingFrequency(newSetting.getPollTime());
                    return true;
                }
            });

            return ResponseEntity.ok(newSetting);
        } else {
            return ResponseEntity.badRequest().body(newSetting);
        }
    }
}
