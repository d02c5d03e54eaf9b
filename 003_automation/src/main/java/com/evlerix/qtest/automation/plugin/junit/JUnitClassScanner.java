package com.evlerix.qtest.automation.plugin.junit;

import com.evlerix.qtest.automation.domain.testcase.TestCase;
import com.evlerix.qtest.automation.domain.testcase.TestStep;
import com.evlerix.qtest.automation.util.scanner.BCELClassScanner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.util.ClassPath;
import org.apache.bcel.util.ClassPathRepository;
import org.apache.bcel.util.Repository;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * JUnitClassScanner allows scanning jUnit-based test cases in a file system
 */
public class JUnitClassScanner extends BCELClassScanner {
    /**
     * Fully qualified, because it is checked with contains against the annotation names from
     * getMethodAnnotation.
     */
    private final String JUNIT_ANNOTATION_CLASS_NAME = "org.junit.Test";
    private final String JUNIT_FRAMEWORK_TESTCASE_NAME = "junit.framework.TestCase";
    /**
     * Finds the superclasses of the scanned classes: the scanned directory, the library folders
     * and their jars, then the server's own class path.
     */
    private Repository repository;

    public JUnitClassScanner(File base){
        super(base);
    }

    /**
     * Returns true if current Method is test method
     * @param jc : JavaClass
     * @param method : Method
     * @return isTestMethod
     */
    @Override
    protected boolean isTestMethod(JavaClass jc, Method method) {
        // test method has @Test annotation
        if (getMethodAnnotation(method).contains(JUNIT_ANNOTATION_CLASS_NAME)) {
            return true;
        }
        // otherwise, method starts with "test" and its class extends junit.framework.TestCase
        try {
            String methodName = method.getName();
            boolean isDerivedFromJUnit = false;
            // Covers the whole superclass chain, so indirect subclasses of TestCase count too; an
            // unloadable superclass throws and ends in the catch.
            JavaClass[] jClasses = jc.getSuperClasses();
            for (JavaClass javaClass : jClasses) {
                if (javaClass.getClassName().equals(JUNIT_FRAMEWORK_TESTCASE_NAME)) {
                    isDerivedFromJUnit = true;
                    break;
                }
            }
            // The prefix check ignores case, so "Test..." and "TESTx" also match, while setUp and
            // tearDown do not.
            if (isDerivedFromJUnit && methodName.toLowerCase().startsWith("test")) {
                return true;
            } else return false;

        } catch (Exception e) {
            // Any lookup failure marks the method as not a test instead of aborting the scan.
            return false;
        }
    }


    /**
     * Scans test cases from file system from a given directory
     * @param sourceRootDirectory
     * @param includes
     * @param excludes
     * @param libDir
     * @param includeJars
     * @return testCases
     */
    @Override
    public List<TestCase> scan(String sourceRootDirectory, String includes, String excludes, String libDir, boolean includeJars) throws Exception
    {
        // Keys are relative file names and values are absolute paths.
        Map<String, String> fileList = scanDirectory(sourceRootDirectory, includes, excludes, libDir, includeJars);
        ClassPath classPath = new ClassPath(ClassPath.SYSTEM_CLASS_PATH, classPath(sourceRootDirectory, libDir));
        repository = new ClassPathRepository(classPath);
        try {
            return scanClassFiles(fileList, includes);
        } finally {
            // Closes the jars of the scanned and library folders; the server's own class path stays open.
            classPath.close();
        }
    }

    private List<TestCase> scanClassFiles(Map<String, String> fileList, String includes) throws Exception
    {
        Map<String, TestCase> map = new HashMap<String, TestCase>();
        Iterator<String> itr = fileList.keySet().iterator();
        while (itr.hasNext())
        {
            String relativeFileName = itr.next();
            String absFileName = fileList.get(relativeFileName);
            File file = new File(absFileName);
            // Only files matching the includes pattern with a .class extension in any case are
            // parsed.
            if (!checkMatchPattern(includes, relativeFileName)) continue;
            if (!FilenameUtils.getExtension(relativeFileName).equalsIgnoreCase("class")) continue;
            TestCase testCase = scanClassFile(file);
            if (testCase==null) continue;
            // Keyed by fully qualified class name, so a class found twice yields one test case and
            // the last wins; result order is undefined.
            map.put(testCase.getName(), testCase);
            continue;
        }
        return new ArrayList<TestCase>(map.values());
    }


    private String classPath(String sourceRootDirectory, String libraryDirectories) {
        StringBuilder classPath = new StringBuilder(sourceRootDirectory);
        if (libraryDirectories != null) {
            for (String libraryDirectory : libraryDirectories.split(",")) {
                File library = new File(libraryDirectory.trim());
                classPath.append(File.pathSeparator).append(library.getPath());
                if (library.isDirectory()) {
                    for (File jar : FileUtils.listFiles(library, new String[] {"jar"}, true)) {
                        classPath.append(File.pathSeparator).append(jar.getPath());
                    }
                }
            }
        }
        return classPath.toString();
    }

    /**
     * Scans test cases from a file system
     * @param file
     * @return testCase
     * @throws Exception
     */
    @Override
    protected TestCase scanClassFile(File file) throws Exception
    {
        // Parse errors on unreadable or malformed class files propagate out of scan.
        ClassParser parser = new ClassParser(file.getPath());
        JavaClass jc = parser.parse();
        if (repository != null) {
            jc.setRepository(repository);
        }
        String packageName = jc.getPackageName();
        // Drops the package and its dot: "com.acme.FooTest" with package "com.acme" (8 chars)
        // gives substring(9) = "FooTest"; default-package names stay whole.
        String className = packageName.isEmpty() ? jc.getClassName() : jc.getClassName().substring(packageName.length() + 1);
        List<TestStep> annotationTestSteps = getTestStepInfomationByAnnotation(jc);
        // test methods become the steps; a class without any is not a test case
        TestCase testCase = null;
        if (annotationTestSteps.size() > 0) {
            testCase = new TestCase();
            testCase.setClassName(className);
            testCase.setTestSteps(annotationTestSteps);
            testCase.setPackageName(jc.getPackageName());
            //Set default description for test case
            testCase.setName(jc.getClassName());
            testCase.setContent(jc.getClassName());
        }
        return testCase;
    }

    /**
     * Gets test step from java class
     * @param jc
     * @return testSteps
     */
    public List<TestStep> getTestStepInfomationByAnnotation(JavaClass jc) {
        // Only methods declared in this class file, so inherited test methods do not become steps.
        Method[] methods = jc.getMethods();
        List<TestStep> steps = new ArrayList<>();
        for (Method method : methods) {
            if (isTestMethod(jc, method)) {
                String methodName = method.getName();
                TestStep ts = new TestStep();
                ts.setName(methodName);
                //Set default description for test step
                ts.setDescription(methodName);
                steps.add(ts);
            }
        }
        return steps;
    }
}
