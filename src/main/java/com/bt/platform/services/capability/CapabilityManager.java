package com.bt.platform.services.capability;

import com.bt.platform.services.config.InvalidConfigurationException;
import com.bt.platform.services.process.event.EventGenerator;
import com.bt.platform.services.utils.xml.castor.CastorUtils;
import com.bt.platform.utils.logger.Logger;
import com.bt.platform.utils.utilities.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The platform's capabilities: the events it accepts and the processes it runs, as the
 * capability definition locates them. Definitions are read on first use.
 */
public class CapabilityManager {

    private static final Logger logger = Logger.getLogger(CapabilityManager.class);

    private static final CapabilityManager instance = new CapabilityManager();

    private final CapabilityDefinitionMBean capabilityDefinition = new CapabilityDefinitionMBeanC();

    private EventGenerator eventGenerator;

    public static CapabilityManager getInstance() {
        return instance;
    }

    public CapabilityDefinitionMBean getCapabilityDefinition() {
        return capabilityDefinition;
    }

    public synchronized EventGenerator getEventGenerator() {
        if (eventGenerator == null) {
            eventGenerator = new EventGenerator();
            for (String location : capabilityDefinition.getEventDefinition()) {
                EventDefinitionsC definitions = (EventDefinitionsC) loadDefinition(location);
                if (definitions != null) {
                    eventGenerator.setEventDefinitions(location, definitions.getEventDefinitions());
                }
            }
        }
        return eventGenerator;
    }

    /** Reads every event definition again. */
    public synchronized void reloadEventDefinitions() throws InvalidConfigurationException {
        for (String location : capabilityDefinition.getEventDefinition()) {
            reloadEventDefinitions(location);
        }
    }

    /** Reads the event definitions at the location again; the ones read before stay when they are not valid. */
    public synchronized void reloadEventDefinitions(String location) throws InvalidConfigurationException {
        Object definitions = loadDefinition(location);
        if (!(definitions instanceof EventDefinitionsC)) {
            throw new InvalidConfigurationException("No valid event definitions at " + location, null);
        }
        getEventGenerator().setEventDefinitions(location, ((EventDefinitionsC) definitions).getEventDefinitions());
    }

    /**
     * Reads the definition XML at the location: the file under the install.root folder when there
     * is one, else the classpath resource. Gives null, and logs why, when it cannot be read.
     */
    public Object loadDefinition(String location) {
        File file = FileUtils.getInstalledFile(location);
        try {
            InputStream in = file != null ? new FileInputStream(file)
                    : Thread.currentThread().getContextClassLoader().getResourceAsStream(location);
            try {
                Object definition = in == null ? null : CastorUtils.unmarshal(new InputStreamReader(in, "UTF-8"));
                if (definition == null) {
                    logger.error("No valid definition at " + location);
                }
                return definition;
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        } catch (Exception e) {
            logger.error("Unable to read the definition at " + location, e);
            return null;
        }
    }
}
