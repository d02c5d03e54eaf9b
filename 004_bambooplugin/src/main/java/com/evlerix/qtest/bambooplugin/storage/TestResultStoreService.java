/*
 * Persists each build's submission result as one JSON line in page files under the plan's qTest
 * report directory, and reads them back for a range of builds. Builds are grouped a hundred per
 * page: build n goes to page (n-1)/100, in a file named result-page<page>-<first>-<last>.txt.
 * store appends to one page. fetch reads every page the range touches and merges the results into
 * a map keyed by the build number of TestSubmitResult.
 */
package com.evlerix.qtest.bambooplugin.storage;

import com.evlerix.qtest.bambooplugin.storage.file.FileReader;
import com.evlerix.qtest.bambooplugin.testsubmission.TestSubmitResult;
import com.evlerix.qtest.bambooplugin.utils.JsonUtils;
import com.evlerix.qtest.bambooplugin.utils.PluginUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

public class TestResultStoreService {
	/**
	 * Page size. Changing it changes every page file name, so results written earlier would no
	 * longer be found.
	 */
	private static final int MAX_PAGE_SIZE = 100;
	private static final String FILE_NAME = "result";
	private static final String FILE_FORMAT = "%s-page%d-%d-%d.txt";
	
	public void store(TestSubmitResult result, File workingDir, String planKey, int buildNumber) throws IOException{
		String data = JsonUtils.toJson(result);
		// Resolved before the try, so an IOException here propagates unwrapped, while write
		// failures become IllegalStateException.
		File dest = getReportFile(workingDir, planKey, buildNumber);
		BufferedWriter writer = null;
		try{
			// Append mode keeps the earlier builds on the same page, and each result becomes one
			// line.
			writer = new BufferedWriter(new FileWriter(dest, true));
			writer.write(data);
			writer.newLine();
		}
		catch(Exception e){
			throw new IllegalStateException("Cannot store result", e);
		}
		finally{
			if(null != writer) writer.close();
		}

	}

	public Map<String, TestSubmitResult> fetch(File workingDir, String planKey, int startBuildNumber, int endBuildNumber) throws IOException {
		// Whole pages are returned, not only the builds inside the range: start 150 and end 250
		// read pages 1 and 2, i.e. builds 101 to 300.
		List<File> files = getReportFiles(workingDir, planKey, startBuildNumber, endBuildNumber);
		Map<String, TestSubmitResult> map = new HashMap<String, TestSubmitResult>();
		for (File file : files) {
			// putAll lets a later page replace an equal key from an earlier one.
			map.putAll(readResultsFromFile(file));
		}
		return map;
	}

	private File getReportFile(File workingDir, String planKey, int buildNumber) throws IOException {
		int page = getPageNumber(buildNumber);
		File qTestReportDir = PluginUtils.getQTestReportDirectory(workingDir, planKey);
		return getPageFile(qTestReportDir, page);
	}

	private int getPageNumber(int buildNumber) {
		// Shifts to zero-based so build 100 stays on page 0 (99/100) and build 101 starts page 1
		// (100/100). Build 0 gives -1/100, which Java truncates to 0.
		buildNumber--;
		return buildNumber / MAX_PAGE_SIZE;
	}

	private File getPageFile(File qTestReportDir, int pageNumber) throws IOException {
		int fromIdx = pageNumber * MAX_PAGE_SIZE;
		int endIdx = fromIdx + MAX_PAGE_SIZE;
		// Page 1 yields result-page1-101-200.txt: fromIdx is 100, endIdx is 200, and the first
		// build is shown one-based.
		String fileName = String.format(FILE_FORMAT, FILE_NAME, pageNumber, fromIdx + 1, endIdx);
		File file = new File(qTestReportDir, fileName);
		// A missing page is created empty, so fetch also creates files for pages never written and
		// reads them as empty.
		if (!file.exists()) file.createNewFile();
		return file;
	}

	private List<File> getReportFiles(File workingDir, String planKey, int startBuildNumber, int endBuildNumber) throws IOException {
		int startPage = getPageNumber(startBuildNumber);
		int endPage = getPageNumber(endBuildNumber);
		File qTestReportDir = PluginUtils.getQTestReportDirectory(workingDir, planKey);
		return getReportFiles(qTestReportDir, startPage, endPage);
	}

	private List<File> getReportFiles(File qTestReportDir, int startPage, int endPage) throws IOException {
		// The swap accepts a reversed range, so 250 to 150 reads the same pages as 150 to 250.
		if(startPage > endPage){
			int tmp = startPage;
			startPage = endPage;
			endPage = tmp;
		}

		List<File> files = new ArrayList<File>();
		for(int i = startPage; i <= endPage;i++){
			File pageFile = getPageFile(qTestReportDir, i);
			files.add(pageFile);
		}
		return files;
	}

	private Map<String, TestSubmitResult> readResultsFromFile(File file) throws IOException {
		FileReader fileReader = null;
		try{
			Map<String, TestSubmitResult> map = new HashMap<String, TestSubmitResult>();
			fileReader = new FileReader(file);
			SortedMap<Integer, String> lines = fileReader.readAll();
			// Lines are taken in the SortedMap's key order. A later line with the same build
			// number replaces an earlier one, and lines for which JsonUtils returns null are
			// skipped.
			for(String line: lines.values()){
				TestSubmitResult testSubmitResult = JsonUtils.toObject(line, TestSubmitResult.class);
				if(null != testSubmitResult){
					map.put(testSubmitResult.getBuildNumber(), testSubmitResult);
				}
			}
			return map;
		}
		finally{
			if(null != fileReader) fileReader.close();
		}

	}
}
