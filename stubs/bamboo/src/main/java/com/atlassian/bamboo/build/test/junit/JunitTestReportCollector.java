// Stand-in for the Bamboo host's JUnit report reader (the real host cannot be had here): only what the plug-in calls or a host hands in.
package com.atlassian.bamboo.build.test.junit;

import com.atlassian.bamboo.build.test.TestReportCollector;
import com.atlassian.bamboo.results.tests.TestResults;
import com.atlassian.bamboo.resultsummary.tests.TestCaseResultError;
import com.atlassian.bamboo.resultsummary.tests.TestState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** One TestResults per testcase element of a JUnit XML report. */
public class JunitTestReportCollector implements TestReportCollector {
    @Override
    public List<TestResults> collect(File file) throws Exception {
        NodeList cases = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                .getElementsByTagName("testcase");
        List<TestResults> results = new ArrayList<TestResults>();
        for (int i = 0; i < cases.getLength(); i++) {
            Element testCase = (Element) cases.item(i);
            TestResults result = new TestResults(testCase.getAttribute("classname"), testCase.getAttribute("name"));
            result.setState(TestState.SUCCESS);
            for (Node child = testCase.getFirstChild(); null != child; child = child.getNextSibling()) {
                String name = child.getNodeName();
                if (name.equals("failure") || name.equals("error")) {
                    result.setState(TestState.FAILED);
                    String message = ((Element) child).getAttribute("message");
                    result.addError(new TestCaseResultError((message.isEmpty() ? "" : message + "\n") + child.getTextContent().trim()));
                } else if (name.equals("skipped") && result.getState() != TestState.FAILED) {
                    result.setState(TestState.SKIPPED);
                }
            }
            results.add(result);
        }
        return results;
    }
}
