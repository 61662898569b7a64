/*
 * Builds and caches two SchedulerService singletons: one in memory, and one backed by the database
 * Hibernate connects to. Each is started by the first call that asks for it. The getters
 * synchronize on the class, so concurrent first calls create only one scheduler. Both share the
 * base settings from properties(). The persistent one first makes sure the Quartz tables exist
 * through a Hibernate session, then copies Hibernate's connection settings into a Quartz data
 * source named platform.
 */
package com.bt.platform.services.scheduler;

import com.bt.platform.services.persistence.hibernate.HibernateSessionManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.engine.config.spi.ConfigurationService;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.jdbc.Work;
import org.quartz.impl.StdSchedulerFactory;

/**
 * The platform's schedulers, started on first use. The non-persistent one keeps its tasks in
 * memory (a Quartz RAM job store). The persistent one keeps its tasks and calendars in the
 * platform's database (a Quartz JDBC job store with the connection settings of Hibernate), whose
 * QRTZ_ tables are created from Quartz's own H2 script when absent.
 */
public final class SchedulerServiceFactory {

    /**
     * Null until the first getNonPersistentSchedulerInstance call, and never reset afterwards, so
     * the scheduler lasts as long as the JVM.
     */
    private static SchedulerService nonPersistentScheduler;

    private static SchedulerService persistentScheduler;

    private SchedulerServiceFactory() {
    }

    public static SchedulerService getSchedulerInstance(boolean persistent) {
        return persistent ? getPersistentNonXASchedulerInstance() : getNonPersistentSchedulerInstance();
    }

    /** The platform has no XA transaction manager: both persistent flavours are the one scheduler. */
    public static SchedulerService getSchedulerInstance(boolean persistent, boolean xa) {
        return getSchedulerInstance(persistent);
    }

    /**
     * Reports whether a scheduler was started without starting one, unlike the getters.
     */
    public static synchronized boolean isNonPersistentServiceStarted() {
        return nonPersistentScheduler != null;
    }

    public static synchronized boolean isPersistentServiceStarted() {
        return persistentScheduler != null;
    }

    public static synchronized SchedulerService getNonPersistentSchedulerInstance() {
        if (nonPersistentScheduler == null) {
            Properties properties = properties("PlatformScheduler");
            // RAMJobStore keeps jobs, triggers and calendars only in memory, so they are lost when
            // the JVM stops.
            properties.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
            nonPersistentScheduler = start(properties);
        }
        return nonPersistentScheduler;
    }

    public static synchronized SchedulerService getPersistentNonXASchedulerInstance() {
        if (persistentScheduler == null) {
            SessionFactory sessionFactory = HibernateSessionManager.getSessionFactory();
            // A separate session, closed in finally, is used only to check for and create the
            // tables.
            Session session = sessionFactory.openSession();
            try {
                session.doWork(new Work() {
                    public void execute(Connection connection) throws SQLException {
                        // Only QRTZ_JOB_DETAILS is checked; if it exists, the rest of the QRTZ_
                        // tables are taken to exist too. The upper-case name matches databases
                        // that store unquoted names in upper case.
                        if (!connection.getMetaData().getTables(null, null, "QRTZ_JOB_DETAILS", null).next()) {
                            // RUNSCRIPT is an H2 command and the script is Quartz's H2 table
                            // definitions, so creating the tables works only when Hibernate points
                            // at H2.
                            connection.createStatement().execute("RUNSCRIPT FROM 'classpath:org/quartz/impl/jdbcjobstore/tables_h2.sql'");
                        }
                    }
                });
            } finally {
                session.close();
            }
            // the settings Hibernate was built with (its getProperties() hides the password)
            Map settings = sessionFactory.unwrap(SessionFactoryImplementor.class).getServiceRegistry()
                    .getService(ConfigurationService.class).getSettings();
            // The JDBC store opens its own connections from these settings rather than using
            // Hibernate sessions, so Quartz commits its writes apart from Hibernate transactions.
            Properties properties = properties("PlatformPersistentScheduler");
            properties.setProperty("org.quartz.jobStore.class", "org.quartz.impl.jdbcjobstore.JobStoreTX");
            properties.setProperty("org.quartz.jobStore.driverDelegateClass", "org.quartz.impl.jdbcjobstore.StdJDBCDelegate");
            properties.setProperty("org.quartz.jobStore.dataSource", "platform");
            // A Hibernate setting that is absent comes back as null, and Properties.setProperty
            // throws NullPointerException on a null value, so all four connection settings must be
            // present.
            properties.setProperty("org.quartz.dataSource.platform.driver", (String) settings.get("hibernate.connection.driver_class"));
            properties.setProperty("org.quartz.dataSource.platform.URL", (String) settings.get("hibernate.connection.url"));
            properties.setProperty("org.quartz.dataSource.platform.user", (String) settings.get("hibernate.connection.username"));
            properties.setProperty("org.quartz.dataSource.platform.password", (String) settings.get("hibernate.connection.password"));
            persistentScheduler = start(properties);
        }
        return persistentScheduler;
    }

    private static Properties properties(String name) {
        Properties properties = new Properties();
        properties.setProperty("org.quartz.scheduler.instanceName", name);
        properties.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
        // At most five tasks of one scheduler run at the same time; daemon threads don't keep the
        // JVM alive at shutdown.
        properties.setProperty("org.quartz.threadPool.threadCount", "5");
        properties.setProperty("org.quartz.threadPool.makeThreadsDaemons", "true");
        return properties;
    }

    /**
     * When this throws, the caller's field stays null, so the next getter call tries again, and
     * for the persistent scheduler that includes the table check.
     */
    private static SchedulerService start(Properties properties) {
        try {
            return new SchedulerService(new StdSchedulerFactory(properties).getScheduler());
        } catch (Exception e) {
            throw new IllegalStateException("Unable to start the scheduler", e);
        }
    }
}
