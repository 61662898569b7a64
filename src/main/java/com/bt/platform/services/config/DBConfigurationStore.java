/*
 * Keeps the definitions of one scheme as map-shaped rows of the StoredConfiguration entity, whose
 * key joins scheme and location, so dbrule and dbprocess share one entity without clashing.
 * Definitions go in as Castor-marshalled XML and come back through toDefinition, which unmarshals
 * them and restores the name and location. Each call takes its session from
 * HibernateSessionManager, and only storing opens a transaction.
 */
package com.bt.platform.services.config;

import com.bt.platform.services.persistence.hibernate.HibernateSessionManager;
import com.bt.platform.services.utils.xml.castor.CastorUtils;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * The definitions of one scheme (dbrule or dbprocess) as XML rows in the platform's database
 * (entity StoredConfiguration, keyed by scheme://location).
 */
public class DBConfigurationStore implements ConfigurationStore {

    private static final String ENTITY = "StoredConfiguration";

    private final String scheme;

    public DBConfigurationStore(String scheme) {
        this.scheme = scheme;
    }

    public void storeConfiguration(String location, ConfigurationDefinition definition)
            throws ConfigurationStoreException {
        Session session = HibernateSessionManager.getSession();
        Transaction tx = session.getTransaction();
        try {
            StringWriter xml = new StringWriter();
            // Marshalled before the transaction begins, so a marshalling failure reaches the catch
            // with no active transaction and nothing to roll back.
            CastorUtils.marshal(CastorUtils.PLATFORM_MAPPING, definition, xml);
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("url", scheme + "://" + location);
            row.put("scheme", scheme);
            row.put("location", location);
            row.put("definition", xml.toString());
            tx.begin();
            // merge updates the row with this key when it exists and inserts it otherwise, so
            // storing the same location twice replaces the earlier XML.
            session.merge(ENTITY, row);
            tx.commit();
        } catch (Exception e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            throw new ConfigurationStoreException("Unable to store the definition " + location, e);
        }
    }

    public ConfigurationDefinition loadConfiguration(String location) throws ConfigurationStoreException {
        try {
            Map row = (Map) HibernateSessionManager.getSession().get(ENTITY, scheme + "://" + location);
            return row == null ? null : toDefinition(row);
        } catch (RuntimeException e) {
            throw new ConfigurationStoreException("Unable to load the definition " + location, e);
        }
    }

    public List<ConfigurationDefinition> loadConfigurations() throws ConfigurationStoreException {
        try {
            List<ConfigurationDefinition> definitions = new ArrayList<ConfigurationDefinition>();
            for (Object row : HibernateSessionManager.getSession()
                    .createQuery("from " + ENTITY + " where scheme = :scheme").setParameter("scheme", scheme).list()) {
                // A row whose XML does not unmarshal to a ConfigurationDefinition throws
                // ClassCastException here, and the catch turns it into
                // ConfigurationStoreException.
                definitions.add(toDefinition((Map) row));
            }
            return definitions;
        } catch (RuntimeException e) {
            throw new ConfigurationStoreException("Unable to load the definitions of " + scheme, e);
        }
    }

    private static ConfigurationDefinition toDefinition(Map row) {
        ConfigurationDefinition definition = (ConfigurationDefinition) CastorUtils.unmarshal(
                new StringReader((String) row.get("definition")));
        // Name and location URL both get the bare location, without the scheme prefix used in the
        // key.
        definition.setName((String) row.get("location"));
        definition.setLocationUrl((String) row.get("location"));
        return definition;
    }
}
