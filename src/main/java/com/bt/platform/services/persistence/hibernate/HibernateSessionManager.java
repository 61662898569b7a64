package com.bt.platform.services.persistence.hibernate;

import com.bt.platform.services.utils.ApplicationContextUtils;
import com.bt.platform.utils.config.AbstractPropertyDescriptorMBean;

import java.util.Iterator;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Hibernate sessions bound to the current thread, on the platform's database. The mappings are
 * listed in hibernate.cfg.xml, the application's in its settings (ApplicationContextUtils); the
 * connection settings (database location included) come from config/HibernateMBean.properties.
 */
public final class HibernateSessionManager {

    private static final ThreadLocal<Session> sessions = new ThreadLocal<Session>();

    private static SessionFactory sessionFactory;

    private HibernateSessionManager() {
    }

    public static synchronized SessionFactory getSessionFactory() {
        if (sessionFactory == null) {
            AbstractPropertyDescriptorMBean settings =
                    new AbstractPropertyDescriptorMBean("config.HibernateMBean", "platform.persistence.HibernateMBean") {
                    };
            Configuration configuration = new Configuration().configure("hibernate.cfg.xml");
            for (Iterator it = settings.getPropertyKeys().iterator(); it.hasNext();) {
                String key = (String) it.next();
                configuration.setProperty(key, settings.getProperty(key, null));
            }
            for (String resource : ApplicationContextUtils.getHibernateMappings()) {
                configuration.addResource(resource);
            }
            sessionFactory = configuration.buildSessionFactory();
        }
        return sessionFactory;
    }

    /** The session of the current thread, opened on first use. */
    public static Session getSession() {
        Session session = sessions.get();
        if (session == null || !session.isOpen()) {
            session = getSessionFactory().openSession();
            sessions.set(session);
        }
        return session;
    }

    /** Closes the sessions bound to the current thread. */
    public static void closeAll() {
        Session session = sessions.get();
        sessions.remove();
        if (session != null && session.isOpen()) {
            session.close();
        }
    }
}
