/*
 * Key-value settings store backed by DictionaryRepository, with typed getters that parse the
 * stored string. put upserts by name. The getters all read through get and fall back to the
 * caller's default when the key is missing or empty; the numeric getters also fall back when the
 * value cannot be parsed.
 */
package com.evlerix.qtest.automation.agent.server.service;

import com.evlerix.qtest.automation.agent.server.domain.Dictionary;
import com.evlerix.qtest.automation.agent.server.repository.DictionaryRepository;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DictionaryService {
	private static final Logger LOG = Logger.getLogger(DictionaryService.class);

	@Autowired
	private DictionaryRepository dictionaryRepository;

	/**
	 * Upsert by name: an existing entry is updated and the repository's result is returned;
	 * otherwise a new entry is saved, and success means its generated id is positive.
	 */
	@Transactional
	public boolean put(String name, String value) {
		Dictionary entry = dictionaryRepository.findByName(name);

		if (entry != null) {
			entry.setValue(value);
			return dictionaryRepository.update(entry);
		}

		Dictionary newDictionary = new Dictionary().withName(name).withValue(value);

		return dictionaryRepository.save(newDictionary).getId() > 0L;
	}

	@Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
	public String get(String name) {
		Dictionary dictionary = dictionaryRepository.findByName(name);

		if (dictionary != null) {
			return dictionary.getValue();
		}

		return null;
	}

	@Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
	public int getInt(String name, int defaultValue) {
		String value = get(name);

		if (value == null || "".equals(value)) {
			return defaultValue;
		}

		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			LOG.warn(String.format("Could not convert the value: (%s) to integer. Message: %s", value, e.getMessage()));
		}

		return defaultValue;
	}

	@Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
	public long getLong(String name, long defaultValue) {
		String value = get(name);

		if (value == null || "".equals(value)) {
			return defaultValue;
		}

		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			LOG.warn(String.format("Could not convert the value: (%s) to long. Message: %s", value, e.getMessage()));
		}

		return defaultValue;
	}

	@Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
	public boolean getBool(String name, boolean defaultValue) {
		String value = get(name);

		if (value == null || "".equals(value)) {
			return defaultValue;
		}

		return Boolean.valueOf(value);
	}
}
