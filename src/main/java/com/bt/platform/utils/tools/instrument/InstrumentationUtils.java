package com.bt.platform.utils.tools.instrument;

import java.lang.instrument.ClassDefinition;
import java.lang.instrument.UnmodifiableClassException;
import java.util.List;

import net.bytebuddy.agent.ByteBuddyAgent;

/**
 * Redefines loaded classes through the JVM's Instrumentation, which byte-buddy-agent attaches at
 * run time.
 */
public class InstrumentationUtils {

    /** Redefines the classes of the ClassDefinitions with their new bytes. */
    public static void redefineClasses(List definitions) throws ClassNotFoundException, UnmodifiableClassException {
        ByteBuddyAgent.install().redefineClasses((ClassDefinition[]) definitions.toArray(new ClassDefinition[0]));
    }
}
