/*
 * Collects the annotation type names found on compiled classes and methods parsed by BCEL, so that
 * subclasses can decide in isTestMethod which methods count as tests. The method helper turns each
 * name into a dotted class name such as "org.junit.Test". The class helper returns the raw
 * constant-pool text, usually the descriptor form "Lorg/junit/Test;". Callers comparing class and
 * method annotations must allow for this difference in format.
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

public abstract class BCELClassScanner extends ClassScanner {
	public BCELClassScanner(File baseDirectory) {
		super(baseDirectory);
	}

	/**
	 * Decides, for one method of a parsed class, whether that method is a test; implementations
	 * can use the two annotation helpers below.
	 */
	protected abstract boolean isTestMethod(JavaClass clazz, Method method);

	/**
	 * Returns an empty set when the method has no runtime-visible annotations attribute, so
	 * callers never get null.
	 */
	protected Set<String> getMethodAnnotation(Method method) {
		Attribute[] annotation = method.getAttributes();
		Set<String> set = new HashSet<String>();
		
		for (Attribute anno : annotation) {
			if (anno instanceof RuntimeVisibleAnnotations) {
				RuntimeVisibleAnnotations rnv = (RuntimeVisibleAnnotations) anno;
				if (rnv.isRuntimeVisible() == false)
					continue;

				if (rnv.getNumAnnotations() > 0) {
					for (int k = 0; k < rnv.getNumAnnotations(); k++) {
						AnnotationEntry ate = rnv.getAnnotationEntries()[k];
						// The type index points into the annotation entry's own constant pool,
						// whose entry normally holds the type descriptor.
						Constant conAnn = ate.getConstantPool().getConstant(ate.getAnnotationTypeIndex());
						String type = null;
						
						if (conAnn instanceof ConstantUtf8) {
							ConstantUtf8 cons = (ConstantUtf8) conAnn;
							type = cons.getBytes();
						} else if (conAnn instanceof ConstantString) {
							ConstantString constantString = (ConstantString) conAnn;							
							// A string constant only holds an index, so it is resolved through the
							// method's constant pool.
							type = constantString.getBytes(method.getConstantPool());
						}
						
						if (type != null) {
							// Separators become dots first, e.g. "Lorg/junit/Test;" becomes
							// "Lorg.junit.Test;", and the step below then cuts it to
							// "org.junit.Test".
							type = type.replace("/", ".");
							type = type.replace("\\", ".");
							
							// Strip the descriptor form "Lpkg.Name;" down to "pkg.Name"
							if (type.startsWith("L")) {
								int lastIndex = type.lastIndexOf(";");
								type = type.substring(1,	lastIndex);								
							}
							// The set keeps only one copy of each name, even when two attributes
							// list the same annotation.
							set.add(type);
						}
					}
				}
			}
		}

		return set;
	}

	/**
	 * Names are added exactly as read, with no separator change or descriptor stripping, so they
	 * stay in the form "Lpkg/Name;".
	 */
	protected Set<String> getClassAnnotation(JavaClass clazz) {
		Attribute[] annotation = clazz.getAttributes();
		Set<String> set = new HashSet<String>();
		for (Attribute anno : annotation) {
			if (anno instanceof RuntimeVisibleAnnotations) {
				RuntimeVisibleAnnotations rnv = (RuntimeVisibleAnnotations) anno;
				if (rnv.isRuntimeVisible() == false)
					continue;

				if (rnv.getNumAnnotations() > 0) {
					for (int k = 0; k < rnv.getNumAnnotations(); k++) {
						AnnotationEntry ate = rnv.getAnnotationEntries()[k];
						Constant conAnn = ate.getConstantPool().getConstant(ate.getAnnotationTypeIndex());
						
						if (conAnn instanceof ConstantUtf8) {
							ConstantUtf8 cons = (ConstantUtf8) conAnn;
							set.add(cons.getBytes());
						} else if (conAnn instanceof ConstantString) {
							ConstantString constantString = (ConstantString) conAnn;							
							set.add(constantString.getBytes(clazz.getConstantPool()));
						}
					}
				}
			}
		}

		return set;
	}
}
