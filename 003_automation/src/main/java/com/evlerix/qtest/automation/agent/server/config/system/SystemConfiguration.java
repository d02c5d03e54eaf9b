/*
 * Holds one polling frequency value, with a fluent setter that stores it and returns the same
 * instance for chaining.
 */
package com.evlerix.qtest.automation.agent.server.config.system;

public class SystemConfiguration {
	
	private int pollingFrequency;
	
	public int getPollingFrequency(){
		return this.pollingFrequency;
	}
	
	public void setPollingFrequency(int pollingFrequency){
		this.pollingFrequency = pollingFrequency;
	}
	
	public SystemConfiguration withPollingFrequency(int pollingFrequency){
		this.setPollingFrequency(pollingFrequency);
		return this;
	}

}
