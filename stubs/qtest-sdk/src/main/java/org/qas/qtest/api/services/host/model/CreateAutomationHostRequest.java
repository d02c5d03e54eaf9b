// Stand-in for the remote test-management server's client SDK: registers (or re-registers) a host.
package org.qas.qtest.api.services.host.model;

public class CreateAutomationHostRequest {

    private AutomationHost automationHost;

    public CreateAutomationHostRequest withAutomationHost(AutomationHost automationHost) {
        this.automationHost = automationHost;
        return this;
    }

    public AutomationHost getAutomationHost() {
        return automationHost;
    }
}
