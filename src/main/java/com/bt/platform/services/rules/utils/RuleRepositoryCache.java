package com.bt.platform.services.rules.utils;

import com.bt.platform.services.config.ConfigurationStoreException;
import com.bt.platform.services.config.ConfigurationStoreFactory;
import com.bt.platform.services.config.InvalidConfigurationException;
import com.bt.platform.services.rules.ClassPathRuleRepository;
import com.bt.platform.services.rules.RuleRepository;
import com.bt.platform.utils.utilities.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Rule repositories by location, loaded on first use. A location is dbrule://name for a rule
 * definition in the dbrule configuration store, a file under the folder named by the system
 * property install.root, or else a classpath resource.
 */
public class RuleRepositoryCache {

    private static final RuleRepositoryCache instance = new RuleRepositoryCache();

    private static final String DB_SCHEME = "dbrule://";

    private final Map<String, RuleRepository> repositories = new ConcurrentHashMap<String, RuleRepository>();

    public static RuleRepositoryCache getInstance() {
        return instance;
    }

    public synchronized RuleRepository getRuleRepository(String location) {
        RuleRepository repository = repositories.get(location);
        if (repository == null) {
            repository = load(location);
            repositories.put(location, repository);
        }
        return repository;
    }

    /** Reads the location again; the rules read before stay when it is missing or not valid. */
    public void reload(String location) throws InvalidConfigurationException {
        try {
            repositories.put(location, load(location));
        } catch (RuntimeException e) {
            throw new InvalidConfigurationException("Unable to load the rules at " + location, e);
        }
    }

    /** Reads every location again. */
    public void reload() throws InvalidConfigurationException {
        for (String location : repositories.keySet()) {
            reload(location);
        }
    }

    private RuleRepository load(String location) {
        if (location.startsWith(DB_SCHEME)) {
            try {
                return new RuleRepository(location, ConfigurationStoreFactory.getInstance()
                        .getConfigurationStore("dbrule").loadConfiguration(location.substring(DB_SCHEME.length())));
            } catch (ConfigurationStoreException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        File file = FileUtils.getInstalledFile(location);
        if (file == null) {
            return new ClassPathRuleRepository(location);
        }
        try {
            return new RuleRepository(location, FileUtils.readFileAsString(file.getPath()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
