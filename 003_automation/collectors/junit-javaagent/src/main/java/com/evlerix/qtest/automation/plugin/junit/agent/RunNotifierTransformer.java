package com.evlerix.qtest.automation.plugin.junit.agent;

import java.lang.instrument.ClassFileTransformer;
import java.security.ProtectionDomain;
import java.util.HashMap;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Rewrites org.junit.runner.notification.RunNotifier so that each of its test notifications first
 * hands its argument (a Description or a Failure) to the matching {@link JUnitTestHook} method.
 * The hook takes plain objects, so it works whichever class loader loaded JUnit.
 */
class RunNotifierTransformer implements ClassFileTransformer {
    private static final String RUN_NOTIFIER = "org/junit/runner/notification/RunNotifier";
    private static final String HOOK = JUnitTestHook.class.getName().replace('.', '/');
    private static final Map<String, String> HOOKS = new HashMap<String, String>();

    static {
        HOOKS.put("fireTestStarted(Lorg/junit/runner/Description;)V", "testStarted");
        HOOKS.put("fireTestFinished(Lorg/junit/runner/Description;)V", "testFinished");
        HOOKS.put("fireTestIgnored(Lorg/junit/runner/Description;)V", "testIgnored");
        HOOKS.put("fireTestFailure(Lorg/junit/runner/notification/Failure;)V", "testFailure");
        HOOKS.put("fireTestAssumptionFailed(Lorg/junit/runner/notification/Failure;)V", "testAssumptionFailed");
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
                            ProtectionDomain protectionDomain, byte[] classfileBuffer) {
        if (!RUN_NOTIFIER.equals(className)) {
            return null;
        }
        try {
            ClassReader reader = new ClassReader(classfileBuffer);
            ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
            reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
                @Override
                public MethodVisitor visitMethod(int access, String name, String descriptor, String signature,
                                                 String[] exceptions) {
                    MethodVisitor visitor = super.visitMethod(access, name, descriptor, signature, exceptions);
                    final String hook = HOOKS.get(name + descriptor);
                    if (hook == null) {
                        return visitor;
                    }
                    return new MethodVisitor(Opcodes.ASM9, visitor) {
                        @Override
                        public void visitCode() {
                            super.visitCode();
                            super.visitVarInsn(Opcodes.ALOAD, 1);
                            super.visitMethodInsn(Opcodes.INVOKESTATIC, HOOK, hook, "(Ljava/lang/Object;)V", false);
                        }
                    };
                }
            }, 0);
            return writer.toByteArray();
        } catch (RuntimeException e) {
            System.err.println("[Test log collector] Could not instrument JUnit: " + e);
            return null;
        }
    }
}
