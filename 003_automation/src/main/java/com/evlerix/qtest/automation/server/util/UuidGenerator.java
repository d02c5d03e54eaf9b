/*
 * Gives a new random (version 4) UUID string on each call, as a Spring component.
 */
package com.evlerix.qtest.automation.server.util;

import java.util.UUID;

import org.springframework.stereotype.Component;

@Component
public class UuidGenerator {

	public String randomUuid() {
		return UUID.randomUUID().toString();
	}
}
