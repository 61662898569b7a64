package com.bt.platform.web.tools.log.util;

import com.bt.platform.utils.logger.Logger;
import com.bt.platform.web.tools.log.FilteredLogOutput;

import java.io.File;

import javax.xml.bind.JAXB;

/**
 * Writes one process instance's states, as read from the logs, to an XML file (the JAXB form of
 * FilteredLogOutput).
 */
public final class LogXMLConverter {

    private static final Logger logger = Logger.getLogger(LogXMLConverter.class);

    private LogXMLConverter() {
    }

    public static void writeDetailedProcessInfoXML(FilteredLogOutput output, String fileName) {
        try {
            JAXB.marshal(output, new File(fileName));
        } catch (RuntimeException e) {
            logger.error("Unable to write the process log XML to " + fileName, e);
        }
    }
}
