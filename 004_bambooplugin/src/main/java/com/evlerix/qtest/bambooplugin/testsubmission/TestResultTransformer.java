/*
 * Turns Bamboo's per-method test results into qTest test results grouped by test class. Each class
 * becomes one TestResult and each method one TestLog under it. Each failed method adds a text
 * attachment holding its error contents. After grouping, a class with up to five attachments has
 * each one Base64-encoded as plain text; with more, they are packed into one zip that is
 * Base64-encoded and replaces them. A class's status comes from the first method seen and is
 * overwritten by any later failure, so the order of the input list matters.
 */
package com.evlerix.qtest.bambooplugin.testsubmission;

import com.atlassian.bamboo.results.tests.TestResults;
import com.atlassian.bamboo.resultsummary.tests.TestCaseResultError;
import com.atlassian.bamboo.resultsummary.tests.TestState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;

public class TestResultTransformer {
	private static final String FILE_EXT_ZIP = ".zip";
	private static final String CONTENT_TYPE_APPLICATION_ZIP = "application/zip";
	private static final String CONTENT_TYPE_PLAN_TEXT = "text/plain";
	private static final String FILE_EXT_TXT = ".txt";
	/**
	 * Up to five attachments stay separate, and six or more are zipped into one.
	 */
	private static final int MAX_PLAIN_FILES = 5;
	
	public Map<String, TestResult> buildResults(List<TestResults> results) throws IOException {
		Map<String, TestResult> resultMap = new HashMap<String, TestResult>();
		for (TestResults result : results) {
			TestResult testResult = null;
			String className = result.getClassName();
			String status = result.getState().toString();
			if (resultMap.containsKey(className)) {
				testResult = resultMap.get(className);
			} else {
				testResult = new TestResult();
				resultMap.put(className, testResult);
				// Status is taken from the first method seen for this class. With successful
				// results listed before failed ones, a class with one pass and one failure starts
				// as passed, and the failure branch below changes it.
				testResult.setStatus(status);
				testResult.setName(className);
				testResult.setAutomationContent(className);
				// Start and end dates are the same moment, the time this class was first seen, not
				// timings from the tests.
				Date current = new Date();
				testResult.setExecutedEndDate(current);
				testResult.setExecutedStartDate(current);
			}
			if (result.getState().equals(TestState.FAILED)) {
				testResult.setStatus(status);
				List<Attachment> attachments = testResult.getAttachments();
				if (null == attachments) {
					attachments = new ArrayList<Attachment>();
					testResult.setAttachments(attachments);
				}
				attachments.add(getAttachment(result));
			}
			List<TestLog> testlogs = testResult.getTestlogs();
			if (testlogs == null) {
				testlogs = new ArrayList<TestLog>();
				testResult.setTestlogs(testlogs);
			}
			TestLog testlog = new TestLog();
			testlog.setDescription(result.getActualMethodName());
			testlog.setExpectedResult(result.getActualMethodName());
			// Every log gets order 0, and the list keeps the input order.
			testlog.setOrder(0);
			testlog.setStatus(status);
			testlogs.add(testlog);
		}
		// Runs after all results are grouped, because the choice between zip and plain text
		// depends on each class's final attachment count.
		refineAttachments(resultMap);
		return resultMap;
	}

	private void refineAttachments(Map<String, TestResult> resultMap) throws FileNotFoundException, IOException {
		for(TestResult test: resultMap.values()){
			if(null != test.getAttachments()){
				int totalAttachements = test.getAttachments().size();
				if(totalAttachements > MAX_PLAIN_FILES){
					zipAttachments(test);
				}
				else{
					keepAttachmentsAsPlainText(test);
				}
			}
		}
	}

	private void keepAttachmentsAsPlainText(TestResult test) {
		for(Attachment attachment: test.getAttachments()){
			attachment.setContentType(CONTENT_TYPE_PLAN_TEXT);
			//encode attachment data
			attachment.setData(encode(attachment.getData().getBytes()));
		}
	}

	private void zipAttachments(TestResult test) throws FileNotFoundException, IOException {
		
		// The zip is built from the raw attachment text before anything is cleared. It is read
		// back fully into Base64 before the temp file is deleted.
		File zip = createZipFile(test);
		Attachment zipAtt = new Attachment();
		zipAtt.setContentType(CONTENT_TYPE_APPLICATION_ZIP);
		zipAtt.setName(test.getName() + FILE_EXT_ZIP);
		try (InputStream is = new FileInputStream(zip)) {
			zipAtt.setData(encode(IOUtils.toByteArray(is)));
			is.close();
		}

		zip.delete();
		
		//delete other attachments
		List<Attachment> attachments = test.getAttachments();
		// The list is cleared in place, so the TestResult keeps the same list, now holding only
		// the zip.
		attachments.clear();
		
		//add zip attachment
		attachments.add(zipAtt);
	}
	
	private File createZipFile(TestResult test) throws IOException {
		// The class name is the temp-file prefix, and File.createTempFile rejects a prefix shorter
		// than three characters with IllegalArgumentException.
		File zip = File.createTempFile(test.getName(), FILE_EXT_ZIP);
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
			for (Attachment attachment : test.getAttachments()) {
				// Each attachment becomes an entry named after its method. A repeated name makes
				// ZipOutputStream throw ZipException.
				zos.putNextEntry(new ZipEntry(attachment.getName()));
				zos.write(attachment.getData().getBytes());
				zos.closeEntry();
			}
			 
			zos.close();
		} 
		return zip;
	}
	
	private String encode(byte[] bytes) {
		return Base64.encodeBase64String(bytes);
	}

	private Attachment getAttachment(TestResults testResult) {
		Attachment att = new Attachment();
		att.setName(testResult.getActualMethodName() + FILE_EXT_TXT);
		StringBuilder errorBuilder = new StringBuilder();
		// Each error's content ends with a newline, and a failed result with no errors gives an
		// empty attachment.
		for (TestCaseResultError error : testResult.getErrors()) {
			errorBuilder.append(error.getContent()).append("\n");
		}
		att.setData(errorBuilder.toString());
		return att;
	}
}
