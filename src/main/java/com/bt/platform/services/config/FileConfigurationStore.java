/*
 * Write-only store: storeConfiguration marshals the definition as UTF-8 XML to a file at the
 * location under the install.root system property, while both load methods always throw.
 */
package com.bt.platform.services.config;

import com.bt.platform.services.utils.xml.castor.CastorUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

/**
 * Definitions as XML files at their locations under the install.root folder.
 */
public class FileConfigurationStore implements ConfigurationStore {

    public void storeConfiguration(String location, ConfigurationDefinition definition)
            throws ConfigurationStoreException {
        // getInstallRoot throws before any file work when install.root is unset; for example, root
        // /opt/app and location rules/a.xml give /opt/app/rules/a.xml.
        File file = new File(getInstallRoot(), location);
        // Missing folders are created; the result is not checked, so a failure shows up as the
        // FileOutputStream error below.
        file.getParentFile().mkdirs();
        try {
            // Opening truncates an existing file, and the finally closes the writer even when
            // marshalling fails, which can leave a partial file.
            Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            try {
                CastorUtils.marshal(CastorUtils.PLATFORM_MAPPING, definition, writer);
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            throw new ConfigurationStoreException("Unable to write the definition to " + file, e);
        }
    }

    public ConfigurationDefinition loadConfiguration(String location) throws ConfigurationStoreException {
        throw new ConfigurationStoreException("The file store only writes definitions", null);
    }

    public List<ConfigurationDefinition> loadConfigurations() throws ConfigurationStoreException {
        throw new ConfigurationStoreException("The file store only writes definitions", null);
    }

    private static String getInstallRoot() throws ConfigurationStoreException {
        String installRoot = System.getProperty("install.root");
        if (installRoot == null) {
            throw new ConfigurationStoreException("install root not known", null);
        }
        return installRoot;
    }
}
