package com.bt.platform.services.rules.utils;

import com.bt.platform.services.rules.ClassPathRuleRepository;
import com.bt.platform.services.rules.RuleRepository;
import com.bt.platform.utils.utilities.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Rule repositories by location, loaded on first use. A location is a file under the folder named
 * by the system property install.root, or else a classpath resource.
 */
public class RuleRepositoryCache {

    private static final RuleRepositoryCache instance = new RuleRepositoryCache();

    private final Map<String, RuleRepository> repositories = new ConcurrentHashMap<String, RuleRepository>();

    public static RuleRepositoryCache getInstance() {
        return instance;
    }

    public RuleRepository getRuleRepository(String location) {
        return repositories.computeIfAbsent(location, this::load);
    }

    /** Reads the location again. */
    public void reload(String location) {
        repositories.put(location, load(location));
    }

    /** Reads every location again. */
    public void reload() {
        for (String location : repositories.keySet()) {
            reload(location);
        }
    }

    private RuleRepository load(String location) {
        String installRoot = System.getProperty("install.root");
        File file = new File(installRoot == null ? "" : installRoot, location);
        if (installRoot == null || !file.isFile()) {
            return new ClassPathRuleRepository(location);
        }
        try {
            return new RuleRepository(location, FileUtils.readFileAsString(file.getPath()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
