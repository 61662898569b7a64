/*
 * Runs each event against one process instance: it finds or creates the instance, follows the
 * transition named by the event through any decision nodes to the next state, and stores the
 * outcome in one Hibernate transaction. Long-running processes are read from and written to the
 * database as a ProcessRuntimeC with its transitions. Other processes are kept in memory by
 * ProcessManager. The engine state and the suspended set decide whether run accepts an event, and
 * the read/write lock lets shutdown wait for events already running. Events for the same name:id
 * pair run one at a time.
 */
package com.bt.platform.services.process.impl;

import com.bt.platform.domain.workflow.WorkflowStateC;
import com.bt.platform.services.persistence.hibernate.HibernateSessionManager;
import com.bt.platform.services.process.actions.TransitionAction;
import com.bt.platform.services.process.config.ProcessDefinition;
import com.bt.platform.services.process.config.StateNodeDefinitionC;
import com.bt.platform.services.process.config.TransitionDefinitionC;
import com.bt.platform.services.process.event.AbstractEvent;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.utils.logger.Logger;
import com.bt.platform.utils.utilities.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Runs events against process instances. The instance leaves its state along the transition
 * the event names, runs the transition's action, goes through decisions, and rests at the next
 * state; at a state with no way out it ends. While an event runs, the thread is named
 * ProcessName:ProcessInstanceId, as the log tools read it. Every event is stored with its
 * workflow status; so are the instances of long-running processes and their transitions.
 * A failed event leaves its instance where it was.
 */
public class ProcessExecutionEngine {

    private static final Logger logger = Logger.getLogger(ProcessExecutionEngine.class);

    /**
     * Created eagerly; all callers share this one engine.
     */
    private static final ProcessExecutionEngine instance = new ProcessExecutionEngine();

    /**
     * The only engine state in which run accepts events; "suspended" and "shut down" only appear
     * in the refusal message.
     */
    private static final String RUNNING = "running";

    /**
     * Volatile so that a suspend or shutdown on one thread is seen by the state check in run on
     * another.
     */
    private volatile String engineState = RUNNING;

    /** Held to read by each running event, so that shutdown can wait for them. */
    private final ReadWriteLock runLock = new ReentrantReadWriteLock();

    /**
     * Keys have the form processName:processInstanceId, built the same way as the key in run, so
     * both must keep that format.
     */
    private final Set<String> suspendedProcesses = ConcurrentHashMap.newKeySet();

    public static ProcessExecutionEngine getInstance() {
        return instance;
    }

    public static String newProcessInstanceId() {
        // A random UUID in upper case, always 36 characters long.
        return UUID.randomUUID().toString().toUpperCase();
    }

    /** Refuses events until resumed. */
    public void suspend() {
        engineState = "suspended";
        logger.info("Process execution engine suspended");
    }

    public void resume() {
        engineState = RUNNING;
        logger.info("Process execution engine resumed");
    }

    /** Refuses events, and waits for those running to finish. */
    public void shutdown() {
        // The state is set before the lock is taken, so any event that gets its read lock from now
        // on fails the state check.
        engineState = "shut down";
        // Taking the write lock blocks until every running event has released its read lock; it is
        // released at once, since only the wait matters.
        runLock.writeLock().lock();
        runLock.writeLock().unlock();
        logger.info("Process execution engine shut down");
    }

    /** Refuses the instance's events until it is resumed. */
    public void suspend(String processName, String processInstanceId) {
        // Only a known process can be suspended; resume makes no such check.
        if (ProcessManager.getInstance().getProcessDefinition(processName) == null) {
            throw new IllegalArgumentException("Unknown process: " + processName);
        }
        suspendedProcesses.add(processName + ":" + processInstanceId);
    }

    public void resume(String processName, String processInstanceId) {
        suspendedProcesses.remove(processName + ":" + processInstanceId);
    }

    public void run(final Event event) throws Exception {
        // An async event is run again on a new thread with the flag cleared, so that inner call
        // takes the synchronous path; the caller returns at once and never sees a failure.
        if (event.isAsync()) {
            event.setAsync(false);
            new Thread(new Runnable() {
                public void run() {
                    try {
                        ProcessExecutionEngine.this.run(event);
                    } catch (Exception e) {
                        // logged and stored as failed by run
                    }
                }
            }).start();
            return;
        }
        // An event with no instance id starts a new instance; this branch only works when the
        // event is an AbstractEvent.
        if (StringUtils.isEmpty(event.getProcessInstanceId())) {
            ((AbstractEvent) event).setProcessInstanceId(newProcessInstanceId());
        }
        String key = event.getProcessName() + ":" + event.getProcessInstanceId();
        EventRuntimeC record = new EventRuntimeC(event);
        // Opened before the try so that finally always closes it, including when the engine
        // refuses the event.
        Session session = HibernateSessionManager.getSessionFactory().openSession();
        Thread thread = Thread.currentThread();
        String threadName = thread.getName();
        // The old name is kept and put back in finally, because pooled threads outlive the event.
        thread.setName(key);
        runLock.readLock().lock();
        try {
            if (!RUNNING.equals(engineState)) {
                throw new IllegalStateException("The process execution engine is " + engineState);
            }
            // intern returns one String object for equal keys, so events on the same instance
            // queue here while other instances run in parallel.
            synchronized (key.intern()) {
                if (suspendedProcesses.contains(key)) {
                    throw new IllegalStateException("Process " + key + " is suspended");
                }
                run(event, record, session);
            }
        } catch (Exception e) {
            // The original exception stays as the cause; store records only that cause.
            Exception failure = new Exception("Unable to run event " + event.getEventName() + " on process " + key, e);
            logger.error("Exception in process execution", failure);
            // No transaction is active when the failure came before beginTransaction, for example
            // when the engine is not running.
            if (session.getTransaction().isActive()) {
                session.getTransaction().rollback();
            }
            // The record is saved in a new session, because this session's transaction was rolled
            // back.
            store(record, failure);
            throw failure;
        } finally {
            runLock.readLock().unlock();
            session.close();
            thread.setName(threadName);
        }
    }

    private void run(Event event, EventRuntimeC record, Session session) throws Exception {
        ProcessDefinition definition = ProcessManager.getInstance().getProcessDefinition(event.getProcessName());
        if (definition == null) {
            throw new IllegalArgumentException("Unknown process: " + event.getProcessName());
        }
        logger.info("Executing process " + event.getProcessName() + " event " + event.getEventName());
        // Decides where the instance lives: a database row for long-running processes, the
        // ProcessManager map for the others.
        boolean longRunning = definition.getLifeCycleDefinition().isLongRunning();
        Transaction transaction = session.beginTransaction();
        ProcessRuntimeC runtime = null;
        ProcessC process;
        if (longRunning) {
            // uniqueResult expects at most one row per name and id; a second matching row makes
            // Hibernate throw.
            runtime = (ProcessRuntimeC) session.createQuery("from ProcessRuntimeC where processName = :name and processInstanceId = :id")
                    .setParameter("name", event.getProcessName()).setParameter("id", event.getProcessInstanceId()).uniqueResult();
            process = runtime == null ? null : runtime.toProcess(definition);
        } else {
            process = ProcessManager.getInstance().getProcess(event.getProcessName(), event.getProcessInstanceId());
        }
        if (process == null) {
            // A new instance starts at the definition's start state, dated now; a long-running one
            // is saved at once so its transitions can refer to it.
            process = new ProcessC(event.getProcessName(), event.getProcessInstanceId(), definition.getStartState(), Calendar.getInstance());
            logger.info("Process created, State:" + process.getCurrentState());
            logger.info("Executing node: State: " + process.getCurrentState());
            if (longRunning) {
                runtime = new ProcessRuntimeC(process);
                session.save(runtime);
            }
        }
        // One start time for every transition this event takes; each transition gets its own end
        // time when it is built.
        Calendar started = Calendar.getInstance();
        List<String> path = execute(definition, process, event);

        // Marked processed here but committed with the transitions, so a rollback drops both.
        record.setWorkflowState(new WorkflowStateC(WorkflowStateC.PROCESSED));
        session.save(record);
        if (longRunning) {
            List<StateTransitionRuntimeC> transitions = new ArrayList<StateTransitionRuntimeC>();
            // Consecutive path entries give the transitions: a path [A, D, B] stores A→D and D→B.
            // The state id is the target node's index in the definition's node list.
            for (int i = 1; i < path.size(); i++) {
                StateTransitionRuntimeC transition = new StateTransitionRuntimeC(runtime, path.get(i - 1), path.get(i),
                        definition.getNodes().indexOf(definition.getNode(path.get(i))), record,
                        new MilestoneRuntimeC(started, Calendar.getInstance()));
                session.save(transition);
                transitions.add(transition);
            }
            runtime.update(process, transitions);
        }
        transaction.commit();
        if (!longRunning) {
            // Stored in memory only after the commit; an instance that has ended is removed rather
            // than kept.
            ProcessManager.getInstance().putProcess(process);
        }
    }

    /** Takes the process from its state to the next; gives the nodes it went through. */
    private List<String> execute(ProcessDefinition definition, ProcessC process, Event event) throws Exception {
        // The path starts at the current state, so on success it holds at least two names.
        List<String> path = new ArrayList<String>();
        path.add(process.getCurrentState());
        StateNodeDefinitionC node = definition.getNode(process.getCurrentState());
        TransitionDefinitionC transition = node.getTransition(event.getEventName());
        if (transition == null) {
            throw new IllegalStateException("Event " + event.getEventName() + " is not accepted in state " + node.getName());
        }
        // Each step runs the transition's action and moves to its target. A decision node chooses
        // the next transition from the model, and a plain state ends the loop.
        while (transition != null) {
            logger.info("Transitioning to node: " + transition.getTo());
            if (transition.getAction() != null) {
                logger.info("Executing transition action :class " + transition.getAction());
                // The action class is loaded through the thread's context class loader and a new
                // instance is made for each step, so it needs a no-argument constructor.
                TransitionAction action = (TransitionAction) Class.forName(transition.getAction(), true,
                        Thread.currentThread().getContextClassLoader()).newInstance();
                action.execute(event, process, transition.getParameter());
            }
            node = definition.getNode(transition.getTo());
            if (node == null) {
                throw new IllegalStateException("No node " + transition.getTo() + " in process " + definition.getProcessName());
            }
            path.add(node.getName());
            if (node.getAttribute() != null) {
                logger.info("Executing node: Decision: " + node.getName());
                Object value = process.getModel().get(node.getAttribute());
                // The model value is looked up as a string: an attribute approved holding
                // Boolean.TRUE selects the transition named "true". A missing value is looked up
                // as null.
                transition = node.getTransition(value == null ? null : String.valueOf(value));
                if (transition == null) {
                    throw new IllegalStateException("Decision " + node.getName() + " has no way for " + node.getAttribute() + "=" + value);
                }
            } else {
                logger.info("Executing node: State: " + node.getName());
                transition = null;
            }
        }
        // Only the state where the instance rests is recorded; the decision nodes passed through
        // appear only in the path.
        process.setCurrentState(node.getName());
        // A state with no outgoing transitions ends the instance.
        if (node.getTransitions().isEmpty()) {
            process.end();
            logger.info("Executing node:" + node.getName());
            logger.info("Milestone :" + process.getProcessName() + " duration: "
                    + (System.currentTimeMillis() - process.getStartDate().getTimeInMillis()) + "ms");
        }
        return path;
    }

    private void store(EventRuntimeC record, Exception failure) {
        // The cause is the exception the event failed with, in its toString form.
        record.failed(String.valueOf(failure.getCause()));
        // Errors here are logged and swallowed, so run still throws the event's own failure.
        try {
            Session session = HibernateSessionManager.getSessionFactory().openSession();
            try {
                Transaction transaction = session.beginTransaction();
                session.save(record);
                transaction.commit();
            } finally {
                session.close();
            }
        } catch (Exception e) {
            logger.error("Unable to store the failed event " + record.getEventName(), e);
        }
    }
}
