/*
 * Loads a rule definition XML from the classpath and passes its text to RuleRepository, which
 * parses it. A missing resource fails in the constructor.
 */
package com.bt.platform.services.rules;

import com.bt.platform.utils.utilities.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * The rules of a rule definition XML that is a classpath resource.
 */
public class ClassPathRuleRepository extends RuleRepository {

    public ClassPathRuleRepository(String resource) {
        // The static read runs before super, since the text must exist before the superclass
        // constructor parses it.
        super(resource, read(resource));
    }

    private static String read(String resource) {
        // Looked up through the thread's context class loader.
        InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource);
        if (in == null) {
            throw new IllegalArgumentException("Rule file not found on the classpath: " + resource);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileUtils.copyStreamContent(in, out);
            // The bytes are always decoded as UTF-8, whatever encoding the XML declares.
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
