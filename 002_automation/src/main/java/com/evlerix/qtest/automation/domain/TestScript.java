/*
 * Serializable settings bean describing where test scripts live and how to select them: a test
 * directory, a library directory, include and exclude patterns, and a scanLibrary flag. Each
 * property has a getter, a setter and a fluent with-method that calls the setter and returns this.
 * equals and hashCode use all five properties. fromJson and toJson map them to the snake_case keys
 * test_directory, lib_directory, include_pattern, exclude_pattern and scan_library, so the two
 * methods must change together.
 */
package com.evlerix.qtest.automation.domain;

import java.io.Serializable;

import org.qas.api.internal.util.json.JsonException;
import org.qas.api.internal.util.json.JsonObject;

@SuppressWarnings("PMD.BeanMembersShouldSerialize")
public class TestScript implements Serializable, JsonTransformer<TestScript> {
	/**
	 * Fixed serial version, so instances serialized before a field change can still be read
	 * afterwards.
	 */
	private static final long serialVersionUID = 5698055568512853159L;

	private String testDirectory;

	private String libraryDirectory;

	private String includePattern;

	private String excludePattern;

	/**
	 * Scanning the library directory stays off until a setter or JSON turns it on.
	 */
	private boolean scanLibrary = false;

	public String getTestDirectory() {
		return testDirectory;
	}

	public void setTestDirectory(String testDirectory) {
		this.testDirectory = testDirectory;
	}

	/**
	 * Fluent variants let a caller chain setup, as in new
	 * TestScript().withTestDirectory(a).withScanLibrary(true).
	 */
	public TestScript withTestDirectory(String testDirectory) {
		this.setTestDirectory(testDirectory);
		return this;
	}

	public boolean isScanLibrary() {
		return scanLibrary;
	}

	public void setScanLibrary(boolean scanLibrary) {
		this.scanLibrary = scanLibrary;
	}

	public TestScript withScanLibrary(boolean scanLibrary) {
		this.setScanLibrary(scanLibrary);
		return this;
	}

	public String getLibraryDirectory() {
		return libraryDirectory;
	}

	public void setLibraryDirectory(String libraryDirectory) {
		this.libraryDirectory = libraryDirectory;
	}

	public TestScript withLibraryDirectory(String libraryDirectory) {
		this.setLibraryDirectory(libraryDirectory);
		return this;
	}

	public String getIncludePattern() {
		return includePattern;
	}

	public void setIncludePattern(String includePattern) {
		this.includePattern = includePattern;
	}

	public TestScript withIncludePattern(String includePattern) {
		this.setIncludePattern(includePattern);
		return this;
	}

	public String getExcludePattern() {
		return excludePattern;
	}

	public void setExcludePattern(String excludePattern) {
		this.excludePattern = excludePattern;
	}

	public TestScript withExcludePattern(String excludePattern) {
		this.setExcludePattern(excludePattern);
		return this;
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}

		if (!(object instanceof TestScript)) {
			return false;
		}

		TestScript that = (TestScript) object;
		// The primitive flag is compared first, then each string field with a null-tolerant check,
		// so two instances whose fields are all null are equal.
		if (scanLibrary != that.scanLibrary) {
			return false;
		}
		if (testDirectory != null ? !testDirectory.equals(that.testDirectory)
				: that.testDirectory != null) {
			return false;
		}
		if (libraryDirectory != null ? !libraryDirectory.equals(that.libraryDirectory)
				: that.libraryDirectory != null) {
			return false;
		}
		if (includePattern != null ? !includePattern.equals(that.includePattern)
				: that.includePattern != null) {
			return false;
		}

		return excludePattern != null ? excludePattern.equals(that.excludePattern)
				: that.excludePattern == null;
	}

	@Override
	public int hashCode() {
		// The same five fields feed the hash, keeping it consistent with equals; each step
		// multiplies by 31, and a null string adds 0.
		int result = testDirectory != null ? testDirectory.hashCode() : 0;
		result = 31 * result + (libraryDirectory != null ? libraryDirectory.hashCode() : 0);
		result = 31 * result + (includePattern != null ? includePattern.hashCode() : 0);
		result = 31 * result + (excludePattern != null ? excludePattern.hashCode() : 0);
		result = 31 * result + (scanLibrary ? 1 : 0);
		return result;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("TestScript{");
		// Fields are printed in a different order from their declarations, with excludePattern
		// first; a null string prints as 'null'.
		sb.append("excludePattern='").append(excludePattern).append('\'');
		sb.append(", testDirectory='").append(testDirectory).append('\'');
		sb.append(", libraryDirectory='").append(libraryDirectory).append('\'');
		sb.append(", includePattern='").append(includePattern).append('\'');
		sb.append(", scanLibrary=").append(scanLibrary);
		sb.append('}');
		return sb.toString();
	}

    @Override
    public TestScript fromJson(JsonObject jsonObject) {
        if (jsonObject.has("test_directory")) {
            this.setTestDirectory(jsonObject.optString("test_directory"));
        }

        if (jsonObject.has("lib_directory")) {
            this.setLibraryDirectory(jsonObject.optString("lib_directory"));
        }

        if (jsonObject.has("include_pattern")) {
            this.setIncludePattern(jsonObject.optString("include_pattern"));
        }

        if (jsonObject.has("exclude_pattern")) {
            this.setExcludePattern(jsonObject.optString("exclude_pattern"));
        }

        if (jsonObject.has("scan_library")) {
            // The flag is set only when scan_library is present, and the default false is used if
            // optBoolean cannot read a boolean there.
            this.setScanLibrary(jsonObject.optBoolean("scan_library", false));
        }

        return this;
    }

    @Override
    public JsonObject toJson() {
        // Writes every property, including null ones, under the same keys that fromJson reads.
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.put("test_directory", this.getTestDirectory());
            jsonObject.put("lib_directory", this.getLibraryDirectory());
            jsonObject.put("include_pattern", this.getIncludePattern());
            jsonObject.put("exclude_pattern", this.getExcludePattern());
            jsonObject.put("scan_library", this.isScanLibrary());
            return jsonObject;
        } catch (JsonException e) {
            // If any put fails, the caller gets an empty object instead of a partly filled one.
            return new JsonObject();
        }
    }
}
