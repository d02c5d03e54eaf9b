/*
 * Reads annotation type names straight from BCEL class-file attributes, for subclasses that decide
 * through isTestMethod which methods count as tests. Both helpers walk the
 * RuntimeVisibleAnnotations attributes and resolve each entry's type index in the constant pool.
 * Method annotations come back as dotted class names, while class annotations come back as the raw
 * stored string.
 */
package com.evlerix.qtest.automation.util.scanner;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.apache.bcel.classfile.AnnotationEntry;
import org.apache.bcel.classfile.Attribute;
import org.apache.bcel.classfile.Constant;
import org.apache.bcel.classfile.ConstantString;
import org.apache.bcel.classfile.ConstantUtf8;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.classfile.RuntimeVisibleAnnotations;

public abstract class BCELClassScanner
    extends ClassScanner
{
    public BCELClassScanner( File templateDir )
    {
        super( templateDir );
    }


    /**
     * Subclass hook that decides whether a given method of a parsed class counts as a test; no
     * logic is supplied here.
     */
    protected abstract boolean isTestMethod( JavaClass jc, Method m );


    /**
     * Returns an empty set when the method has no runtime-visible annotations; repeated names
     * collapse because results go into a HashSet.
     */
    protected Set<String> getMethodAnnotation( Method method )
    {
        Attribute[] attributes = method.getAttributes();
        Set<String> result = new HashSet<String>();
        for ( Attribute attr : attributes )
        {
            if ( attr instanceof RuntimeVisibleAnnotations )
            {
                RuntimeVisibleAnnotations rva = (RuntimeVisibleAnnotations) attr;
                if ( rva.isRuntimeVisible() && rva.getNumAnnotations() > 0 )
                {
                    for ( int i = 0; i < rva.getNumAnnotations(); i++ )
                    {
                        AnnotationEntry annotationEntry = rva.getAnnotationEntries()[i];
                        // The type index refers to a constant-pool entry that may be a UTF-8
                        // constant or a string constant resolved through the method's pool; any
                        // other kind leaves the name null, and that annotation is skipped.
                        Constant c = annotationEntry.getConstantPool().getConstant( annotationEntry.getAnnotationTypeIndex() );
                        String annotationName = null;
                        if ( c instanceof ConstantUtf8 )
                        {
                            annotationName = ( (ConstantUtf8) c ).getBytes();
                        }
                        else if ( c instanceof ConstantString )
                        {
                            annotationName = ( (ConstantString) c ).getBytes( method.getConstantPool() );

                        }
                        if ( annotationName != null )
                        {
                            // Converts a descriptor to a dotted name: "Lorg/junit/Test;" becomes
                            // "Lorg.junit.Test;", and then, once the leading L and the text from
                            // the last semicolon are dropped, "org.junit.Test".
                            annotationName = annotationName.replace( "/", "." );
                            annotationName = annotationName.replace( "\\", "." );
                            if ( annotationName.startsWith( "L" ) )
                                annotationName = annotationName.substring( 1, annotationName.lastIndexOf( ";" ) );

                            result.add( annotationName );
                        }

                    }
                }
            }
        }
        return result;
    }


    /**
     * Unlike getMethodAnnotation, names are added exactly as stored, so a descriptor such as
     * "Lorg/junit/Test;" keeps its slashes, leading L and semicolon; callers comparing against
     * dotted names must convert first.
     */
    protected Set<String> getClassAnnotation( JavaClass jc )
    {
        Attribute[] attrs = jc.getAttributes();
        Set<String> results = new HashSet<String>();
        
        for ( Attribute attr : attrs )
        {
            if ( attr instanceof RuntimeVisibleAnnotations )
            {
                RuntimeVisibleAnnotations rva = (RuntimeVisibleAnnotations) attr;
                if ( rva.isRuntimeVisible() && rva.getNumAnnotations() > 0 )
                {
                    for ( int i = 0; i < rva.getNumAnnotations(); i++ )
                    {
                        AnnotationEntry annotationEntry = rva.getAnnotationEntries()[i];
                        Constant c = annotationEntry.getConstantPool().getConstant( annotationEntry.getAnnotationTypeIndex() );
                        if ( c instanceof ConstantUtf8 )
                        {
                            results.add( ( (ConstantUtf8) c ).getBytes() );
                        }
                        else if ( c instanceof ConstantString )
                        {
                            // String constants are resolved here against the class's own constant
                            // pool.
                            results.add( ( (ConstantString) c ).getBytes( jc.getConstantPool() ) );

                        }
                    }
                }
            }
        }
        
        return results;
    }
}
