package com.bt.platform.services.process.impl;

import com.bt.platform.services.capability.CapabilityManager;
import com.bt.platform.services.config.ConfigurationStoreException;
import com.bt.platform.services.config.ConfigurationStoreFactory;
import com.bt.platform.services.config.InvalidConfigurationException;
import com.bt.platform.services.process.Process;
import com.bt.platform.services.process.config.ProcessDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The process definitions, read on first use from the locations the capability definition
 * names, and the live instances of the processes that are not long-running.
 */
public class ProcessManager {

    private static final ProcessManager instance = new ProcessManager();

    private static final String DB_SCHEME = "dbprocess://";

    private Map<String, ProcessDefinition> definitions;

    private final Map<String, Map<String, ProcessC>> processes = new ConcurrentHashMap<String, Map<String, ProcessC>>();

    public static ProcessManager getInstance() {
        return instance;
    }

    private synchronized Map<String, ProcessDefinition> getDefinitions() {
        if (definitions == null) {
            definitions = new LinkedHashMap<String, ProcessDefinition>();
            for (String location : CapabilityManager.getInstance().getCapabilityDefinition().getProcessDefinitions()) {
                load(location);
            }
        }
        return definitions;
    }

    private void load(String location) {
        ProcessDefinition definition = (ProcessDefinition) CapabilityManager.getInstance().loadDefinition(location);
        if (definition != null) {
            definitions.put(definition.getProcessName(), definition);
        }
    }

    /**
     * Reads process definitions again: with no location, all those the capability definition
     * names; else the one stored in the dbprocess configuration store (dbprocess://name) or at
     * the location, and the process keeps its definition when the new one is missing or not valid.
     */
    public synchronized void reloadRepository(String location) throws InvalidConfigurationException {
        if (location == null) {
            definitions = null;
            getDefinitions();
            return;
        }
        Object definition;
        try {
            definition = location.startsWith(DB_SCHEME) ? ConfigurationStoreFactory.getInstance()
                    .getConfigurationStore("dbprocess").loadConfiguration(location.substring(DB_SCHEME.length()))
                    : CapabilityManager.getInstance().loadDefinition(location);
        } catch (ConfigurationStoreException e) {
            throw new InvalidConfigurationException(e.getMessage(), e);
        }
        if (!(definition instanceof ProcessDefinition)) {
            throw new InvalidConfigurationException("No valid process definition at " + location, null);
        }
        getDefinitions().put(((ProcessDefinition) definition).getProcessName(), (ProcessDefinition) definition);
    }

    public Collection<String> getProcessNames() {
        return new ArrayList<String>(getDefinitions().keySet());
    }

    public ProcessDefinition getProcessDefinition(String processName) {
        return getDefinitions().get(processName);
    }

    /** The live in-memory instances of the process; null when it has none. */
    public Collection<Process> getProcesses(String processName) {
        Map<String, ProcessC> instances = processes.get(processName);
        return instances == null || instances.isEmpty() ? null : new ArrayList<Process>(instances.values());
    }

    ProcessC getProcess(String processName, String processInstanceId) {
        Map<String, ProcessC> instances = processes.get(processName);
        return instances == null ? null : instances.get(processInstanceId);
    }

    /** Keeps the instance while it is alive, and lets it go once it has ended. */
    synchronized void putProcess(ProcessC process) {
        Map<String, ProcessC> instances = processes.get(process.getProcessName());
        if (instances == null) {
            instances = new ConcurrentHashMap<String, ProcessC>();
            processes.put(process.getProcessName(), instances);
        }
        if (process.isAlive()) {
            instances.put(process.getProcessInstanceId(), process);
        } else {
            instances.remove(process.getProcessInstanceId());
        }
    }
}
