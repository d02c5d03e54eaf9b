package com.evlerix.qtest.automation.util.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evlerix.qtest.automation.domain.testcase.TestCase;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScannerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Scanner scanner = new Scanner(new File(System.getProperty("java.io.tmpdir"), "scanner-test-" + System.nanoTime())) {
        @Override
        public List<TestCase> scan(String baseDir, String includes, String excludes, String libDir, boolean includeJars) {
            return null;
        }
    };

    private File testFolder() throws Exception {
        File base = folder.newFolder("project");
        for (String path : Arrays.asList("a/LoginTest.class", "a/Helper.class", "a/slow/SlowTest.class",
                "lib/dep/LibTest.class", "b/CartTest.class")) {
            File file = new File(base, path);
            file.getParentFile().mkdirs();
            FileUtils.writeStringToFile(file, "x", "UTF-8");
        }
        JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(base, "b/tests.jar")));
        jar.putNextEntry(new ZipEntry("c/JarTest.class"));
        jar.write('x');
        jar.close();
        return base;
    }

    @Test
    public void includesExcludesAndTheLibraryFolderInsideTheTestFolder() throws Exception {
        File base = testFolder();
        Set<String> found = new TreeSet<String>(scanner.scanDirectory(base.getPath(), "**/*Test.class",
                "**/slow/**", new File(base, "lib").getPath(), false).keySet());
        assertEquals(new TreeSet<String>(Arrays.asList(path("a/LoginTest.class"), path("b/CartTest.class"))), found);

        Set<String> withJars = scanner.scanDirectory(base.getPath(), "**/*Test.class", null, null, true).keySet();
        assertTrue(withJars.contains(path("c/JarTest.class")));
        assertTrue(withJars.contains(path("lib/dep/LibTest.class")));
        scanner.cleanScanner();
    }

    @Test
    public void patternsMatchAnyOfTheirCommaSeparatedParts() {
        assertTrue(scanner.checkMatchPattern("**/*IT.class,**/*Test.class", path("a/b/LoginTest.class")));
        assertTrue(scanner.checkMatchPattern("a/", path("a/b/LoginTest.class")));
        assertFalse(scanner.checkMatchPattern("**/*IT.class", path("a/LoginTest.class")));
    }

    private static String path(String slashed) {
        return slashed.replace('/', File.separatorChar);
    }
}
