package com.bt.platform.services.persistence.hibernate;

import com.bt.platform.services.exceptions.FinderException;
import com.bt.platform.services.exceptions.ServiceException;
import com.bt.platform.services.persistence.Query;
import com.bt.platform.services.persistence.SQLQueryC;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Queries and entity operations on the Hibernate session of the current thread
 * (HibernateSessionManager); nothing is opened before the first call. Each write runs in a
 * transaction of its own, committed before the call returns, unless the caller has begun one on the
 * thread's session. A failure comes back as a ServiceException (a FinderException when reading)
 * coded persistence.failed, with the operation and the cause's text as its arguments.
 */
public class HibernateDelegator {

    private static final String FAILED = "persistence.failed";

    /** Every caller passes true: each write runs in a transaction of its own (see the class comment). */
    public HibernateDelegator(boolean transactional) {
    }

    /** The rows of an HQL query (QueryC) or of native SQL (SQLQueryC), in a mutable list. */
    public List fetch(Query query) throws FinderException {
        try {
            return createQuery(HibernateSessionManager.getSession(), query).list();
        } catch (RuntimeException e) {
            throw new FinderException(e, FAILED, new Object[] {"fetch", e.getMessage()}, e.getMessage());
        }
    }

    /** Fills the entity, whose identifier is set, with its stored state. */
    public void refresh(Object entity) throws FinderException {
        try {
            HibernateSessionManager.getSession().refresh(entity);
        } catch (RuntimeException e) {
            throw new FinderException(e, FAILED, new Object[] {"fetch", e.getMessage()}, e.getMessage());
        }
    }

    /** Runs an HQL (or SQL) update or delete; gives the number of rows it changed. */
    public int executeUpdate(final Query query) throws ServiceException {
        return ((Integer) write("update", new Write() {
            Object run(Session session) {
                return Integer.valueOf(createQuery(session, query).executeUpdate());
            }
        })).intValue();
    }

    /** Stores new entities, setting their generated identifiers. */
    public void save(final Collection entities) throws ServiceException {
        write("create", new Write() {
            Object run(Session session) {
                for (Iterator it = entities.iterator(); it.hasNext();) {
                    session.save(it.next());
                }
                return null;
            }
        });
    }

    public void update(final Object entity) throws ServiceException {
        write("update", new Write() {
            Object run(Session session) {
                session.update(entity);
                return null;
            }
        });
    }

    public void delete(final Collection entities) throws ServiceException {
        write("remove", new Write() {
            Object run(Session session) {
                for (Iterator it = entities.iterator(); it.hasNext();) {
                    session.delete(it.next());
                }
                return null;
            }
        });
    }

    /** A write on the thread's session. */
    private abstract static class Write {
        abstract Object run(Session session);
    }

    /** Runs the write in a transaction of its own, unless the caller has begun one, and gives its result. */
    private static Object write(String operation, Write write) throws ServiceException {
        Session session = HibernateSessionManager.getSession();
        Transaction tx = session.getTransaction();
        boolean own = !tx.isActive();
        try {
            if (own) {
                tx.begin();
            }
            Object result = write.run(session);
            if (own) {
                tx.commit();
            }
            return result;
        } catch (RuntimeException e) {
            throw failed(operation, tx, own, e);
        }
    }

    /** Rolls back the transaction that the write began (own), and gives its ServiceException. */
    private static ServiceException failed(String operation, Transaction tx, boolean own, RuntimeException e) {
        if (own && tx.getStatus().canRollback()) {
            tx.rollback();
        }
        return new ServiceException(e, FAILED, new Object[] {operation, e.getMessage()}, e.getMessage());
    }

    private static org.hibernate.query.Query createQuery(Session session, Query query) {
        org.hibernate.query.Query q = query instanceof SQLQueryC
                ? session.createNativeQuery(query.getQueryString())
                : session.createQuery(query.getQueryString());
        for (Iterator it = query.getQueryParameters().entrySet().iterator(); it.hasNext();) {
            Map.Entry param = (Map.Entry) it.next();
            if (param.getValue() instanceof Collection) {
                q.setParameterList((String) param.getKey(), (Collection) param.getValue());
            } else {
                q.setParameter((String) param.getKey(), param.getValue());
            }
        }
        return q;
    }
}
