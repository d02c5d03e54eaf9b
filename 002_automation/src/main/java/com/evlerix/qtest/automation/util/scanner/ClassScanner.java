/*
 * Base for scanners that read compiled classes: subclasses turn one class file into a TestCase,
 * and loadLibClassLoader builds a class loader over the jars named in a comma-separated list of
 * directories and jar files.
 */
package com.evlerix.qtest.automation.util.scanner;

import com.evlerix.qtest.automation.domain.testcase.TestCase;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

public abstract class ClassScanner
    extends Scanner
{
    public ClassScanner( File templateDir )
    {
        super( templateDir );
    }


    protected abstract TestCase scanClassFile( File classfile )
        throws Exception;


    protected ClassLoader loadLibClassLoader( String libDirs )
        throws Exception
    {
        String[] strDirs = libDirs.split( "," );
        List<URL> normalizedURL = new ArrayList<URL>();

        for ( String dir : strDirs )
        {
            File fDir = new File( dir );
            if ( fDir.exists() && fDir.isDirectory() )
            {
                // Jar files are only listed here, not extracted, since includeJars is false; the
                // map values are full paths.
                Map<String, String> jars = scanDirectory( dir, "*.jar", null, null, false );

                for ( String jar : jars.values() )
                {
                    normalizedURL.add( new File( jar ).toURI().toURL() );
                }
            }
            else if ( fDir.exists() )
            {
                String extension = FilenameUtils.getExtension( dir );
                if ( extension.equalsIgnoreCase( "jar" ) )
                    normalizedURL.add( fDir.toURI().toURL() );
            }
        }

        // Missing entries and files without a jar extension add nothing; an empty list yields a
        // loader with no URLs.
        return new URLClassLoader( normalizedURL.toArray( new URL[normalizedURL.size()] ) );
    }
}
