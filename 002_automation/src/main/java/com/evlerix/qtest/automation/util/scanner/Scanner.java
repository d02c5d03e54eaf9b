/*
 * Finds candidate files under a base directory, and subclasses turn them into TestCase lists
 * through scan. scanDirectory passes comma-separated include and exclude patterns to a
 * DirectoryScanner and also excludes library directories that lie inside the base directory. When
 * asked, it extracts matched jars through jarScan and scans their contents with the same filters.
 * The template directory given at construction is created at once, its path is handed to Jars for
 * extraction, and cleanScanner removes it, so cleanup belongs after the scan results have been
 * used.
 */
package com.evlerix.qtest.automation.util.scanner;

import com.evlerix.qtest.automation.domain.testcase.TestCase;
import com.evlerix.qtest.automation.util.DirectoryScanner;
import com.evlerix.qtest.automation.util.Jars;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public abstract class Scanner
{
    protected File templateDir;


    public Scanner( File templateDir )
    {
        this.templateDir = templateDir;
        // Only the last path element is created; an existing directory is reused, and cleanScanner
        // later removes it with everything under it.
        this.templateDir.mkdir();
    }


    public abstract List<TestCase> scan( String baseDir, String includes, String excludes, String libDir, boolean includeJars )
        throws Exception;


    /**
     * Returns a map from each matched path, relative to baseDir, to baseDir joined with that path.
     * An expanded jar contributes its entries in place of the jar itself, keyed relative to the
     * extraction path, so when two sources share a relative path only the later one is kept.
     */
    protected Map<String, String> scanDirectory( String baseDir, String includes, String excludes, String libDir, boolean includeJars )
        throws Exception
    {
        DirectoryScanner scanner = new DirectoryScanner();
        scanner.withBaseDir( baseDir );

        if ( includes != null )
        {
            scanner.addIncludes( includes.split( "," ) );
        }
        if ( includeJars )
        {
            scanner.addIncludes( new String[] { "**/*.jar" } );
        }
        if ( excludes != null )
        {
            scanner.addExcludes( excludes.split( "," ) );
        }
        // Library directories inside baseDir are excluded by their relative paths, so their
        // contents are not returned.
        if(libDir != null) {
            scanner.addExcludes(normalizeLibDirectoryWithBaseDir(baseDir, libDir));
        }

        scanner.scan();

        String[] included = scanner.getIncludedFiles();

        Map<String, String> result = new HashMap<String, String>();
        for ( String fileInclude : included )
        {
            String extension = FilenameUtils.getExtension( fileInclude );
            String filePath = baseDir + File.separator + fileInclude;
            if ( extension.equalsIgnoreCase( "jar" ) && includeJars )
            {
                // The nested scan runs with includeJars false, so jars found inside an extracted
                // jar are not expanded again.
                result.putAll( jarScan( new File( filePath ), includes, excludes, libDir ) );
            }
            else
            {
                result.put( fileInclude, filePath );
            }
        }
        return result;
    }

    /**
     * Keeps only library directories at or under baseDir, relativized against it: for example,
     * existing directories /p and /p/lib give "lib/", while /q/lib is dropped.
     */
    protected String[] normalizeLibDirectoryWithBaseDir(String baseDir, String libDir) throws IOException {
        List<String> relativeLibPaths = new ArrayList<String>();
        //do nothing if base dir or lib dir is not given
        if(baseDir != null && libDir != null) {
            File baseFile = new File(baseDir);
            //split the lib dir list into un-normalized paths
            String[] rawLibDirList = libDir.split(",");
            for (String rawLibDir : rawLibDirList) {
                File libFile = new File(rawLibDir);
                //check if lib dir is sub directory of base dir then get relative path from base dir to sub lib dir
                if (isParentDir(libFile, baseFile)) {
                    relativeLibPaths.add(baseFile.toURI().relativize(libFile.toURI()).toString());
                }
            }
        }
        return relativeLibPaths.toArray(new String[relativeLibPaths.size()]);
    }

    /**
     * Compares canonical files, climbing the parents of subFile until it meets parentDir or runs
     * out of parents; a directory also counts as its own parent.
     */
    private boolean isParentDir(File subFile, File parentDir) throws IOException {
        parentDir = parentDir.getCanonicalFile();
        if(!parentDir.exists() || !parentDir.isDirectory())
            return false;
        subFile = subFile.getCanonicalFile();
        while(subFile != null){
            if(subFile.equals(parentDir)){
                return true;
            }
            subFile = subFile.getParentFile();
        }
        return false;
    }


    public Map<String, String> jarScan( File jarFile, String includes, String excludes, String libDir )
        throws Exception
    {
        Jars jar = new Jars( jarFile, templateDir.getPath() );
        // The same include, exclude and library filters are applied to the extracted contents,
        // which are rescanned from the path Jars reports.
        jar.extract();
        return scanDirectory( jar.getExtractPath(), includes, excludes, libDir, false );
    }


    /**
     * 
     * @param pattern
     *            the comma separated patterns to match against. Must not be <code>null</code>.
     * @param str
     *            the String which must be matched against the pattern.
     *            Must not be <code>null</code>.
     * @return <code>true</code> if the string matches against one of the patterns, or <code>false</code> otherwise.
     */
    public boolean checkMatchPattern( String pattern, String str )
    {
        String[] splitPatterns = pattern.split( "," );
        boolean result = false;
        for ( String singlePattern : splitPatterns )
        {
            // Stops at the first pattern that matches; if none match, the result stays false.
            result = DirectoryScanner.matchPath( DirectoryScanner.normalizePattern( singlePattern ), str );
            if ( result )
                break;
        }
        return result;
    }


    public void cleanScanner()
        throws IOException
    {
        // Removes the template directory and everything under it.
        FileUtils.deleteDirectory( templateDir );
    }
}
