package com.bt.platform.web.tools.log;

import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

/**
 * The Interface Constants.
 */
public interface Constants {

    /** The Constant TIME_PATTERN_STR. */
    String TIME_PATTERN_STR                                                         = "\\d\\d\\d\\d-\\d+-\\d+\\s\\d+:\\d+:\\d+,\\d\\d\\d";

    /** The Constant LOG_TIME_PATTERN. */
    Pattern LOG_TIME_PATTERN                                                        = Pattern
                                                                                            .compile(".*(" + TIME_PATTERN_STR
                                                                                                    + ").*");

    /** The Constant USER_DATE_FORMAT. */
    SimpleDateFormat USER_DATE_FORMAT                                               = new SimpleDateFormat(
                                                                                            "dd-MM-yyyy HH:mm:ss");

    /** The Constant LOG_DATE_FORMAT. */
    SimpleDateFormat LOG_DATE_FORMAT                                                = new SimpleDateFormat(
                                                                                            "yyyy-MM-dd HH:mm:ss,SSS");

    /** The Constant EXECUTING_TRANSITION_ACTION. */
    String EXECUTING_TRANSITION_ACTION                                              = "Executing transition action :";

    /** The Constant STATE_LABEL. */
    String STATE_LABEL                                                              = "Executing node: State: ";

    /** The Constant DECISION_NODE. */
    String DECISION_NODE                                                            = "Executing node: Decision: ";

    /** The Constant TRANSITION_NODE. */
    String TRANSITION_NODE                                                          = "Transitioning to node: ";

    /** The Constant EXCEPTION_IN. */
    String EXCEPTION_IN                                                             = "Exception in";

    /** The Constant LOG_OUT. */
    String LOG_OUT                                                                  = "LOG_OUT";

    /** The Constant ACTION. */
    String ACTION                                                                   = "ACTION";

    /** The Constant LOG_FILTER_JSP. */
    String LOG_FILTER_JSP                                                           = "../docroot/jsp/platform/logFilter.jsp";

    /** The Constant LOG_PROCESS_LIST_JSP. */
    String LOG_PROCESS_LIST_JSP                                                     = "../docroot/jsp/platform/logProcessList.jsp";

    /** The Constant LOG_DETAILED_PROCESS_JSP. */
    String LOG_DETAILED_PROCESS_JSP                                                 = "../docroot/jsp/platform/detailedProcessLog.jsp";

    /** The Constant DETAILED_PROCESS_XML_FILE. */
    String DETAILED_PROCESS_XML_FILE                                                = "../docroot/jsp/platform/detailedProcessLogInfo.xml";

    /** The Constant EXECUTE_TRANSITION_ACTION_FIRESTATECHANGEEVENTTRANSITIONACTION. */
    String EXECUTE_TRANSITION_ACTION_FIRESTATECHANGEEVENTTRANSITIONACTION           = "Executing transition action :com.bt.platform.services.process.actions.FireStateChangeEventTransitionAction";

    /** The Constant EXECUTE_TRANSITION_ACTION_EXECUTERULESTRANSITIONACTION. */
    String EXECUTE_TRANSITION_ACTION_EXECUTERULESTRANSITIONACTION                   = "Executing transition action :com.bt.platform.services.process.actions.ExecuteRulesTransitionAction";

    /** The Constant EXECUTE_TRANSITION_ACTION_JMSMessageSenderTransitionAction. */
    String EXECUTE_TRANSITION_ACTION_JMSMessageSenderTransitionAction                = "Executing transition action :com.bt.platform.services.process.actions.transports.JMSMessageSenderTransitionAction";

    /** The Constant FIRE_STATE_CHANGE_EVENT_TRANSITIONACTION. */
    String FIRE_STATE_CHANGE_EVENT_TRANSITIONACTION                                 = "FireStateChangeEventTransitionAction";

    /** The Constant EXECUTE_RULES_TRANSITIONACTION. */
    String EXECUTE_RULES_TRANSITIONACTION                                           = "ExecuteRulesTransitionAction";

    /** The Constant JMS_MESSAGE_SENDER_TRANSITION_ACTION. */
    String JMS_MESSAGE_SENDER_TRANSITION_ACTION                                      = "JMSMessageSenderTransitionAction";

    /** The Constant EXECUTING_PROCESS. */
    String EXECUTING_PROCESS                                                        = "Executing process";

    /** The Constant TRANSITIONING_PROCESS. */
    String TRANSITIONING_PROCESS                                                    = "Transitioning process";

    /** The Constant PROCESS. */
    String PROCESS                                                                  = "Process:";

    /** The Constant MESSAGE_LOGGED. */
    String MESSAGE_LOGGED                                                           = "message logged:";

    /** The Constant JMS_MESSAGE_SENT. */
    String JMS_MESSAGE_SENT                                                         = "Message sent successfully:";

    /** The Constant STATE_NODE_TYPE. */
    String STATE_NODE_TYPE                                                          = "STATE_NODE";

    /** The Constant DECISION_NODE_TYPE. */
    String DECISION_NODE_TYPE                                                       = "DECISION_NODE";

    /** The Constant TRANSITION_NODE_TYPE. */
    String TRANSITION_NODE_TYPE                                                     = "TRANSITION_NODE";

    /** The Constant MESSAGE_LOGGED_TYPE. */
    String MESSAGE_LOGGED_TYPE                                                      = "MESSAGE_LOGGED";

    /** The Constant TRANSITION_ACTION_TYPE. */
    String TRANSITION_ACTION_TYPE                                                   = "TRANSITION_ACTION_TYPE";

    /** The Constant CHILD_PROCESS_TYPE. */
    String CHILD_PROCESS_TYPE                                                       = "CHILD_PROCESS_TYPE";

    /** The Constant EXCEPTION_NODE_TYPE. */
    String EXCEPTION_NODE_TYPE                                                      = "EXCEPTION_NODE_TYPE";

    /** The Constant JMS_MESSAGE_TYPE. */
    String JMS_MESSAGE_TYPE                                                         = "JMS_MESSAGE_TYPE";

    /** The Constant EXECUTING_TRANSITION_ACTION_TYPE. */
    String EXECUTING_TRANSITION_ACTION_TYPE                                         = "EXECUTING_TRANSITION_ACTION";

    /** The Constant CACHE_EXPIRATION_TIME_MSECS. */
    long CACHE_EXPIRATION_TIME_MSECS                                               = 10 * 60 * 1000;

    /** The Constant SOAP_BODY_END_TAG. */
    String SOAP_BODY_END_TAG                                                        = "</SOAP-ENV:Body>";

    /** The Constant SOAP_MESSAGE_END_TAG. */
    String SOAP_MESSAGE_END_TAG                                                     = "</SOAP-ENV:Envelope>";

    /** The Constant ONE_SECOND_IN_MILLIS. */
    long ONE_SECOND_IN_MILLIS                   = 1000;

    /** The Constant ONE_MINUTE_IN_MILLIS. */
    long ONE_MINUTE_IN_MILLIS                   = 60*1000;

    /** The Constant ONE_HOUR_IN_MILLIS. */
    long ONE_HOUR_IN_MILLIS                     = 60*60*1000;

    /** The Constant ONE_DAY_IN_MILLIS. */
    long ONE_DAY_IN_MILLIS                     = 24*60*60*1000;

    /** The Constant MESSAGES_PARENT_DIRECTORY. */
    String MESSAGES_PARENT_DIRECTORY            = "DD_MM_YYYY";

    /** The Constant MESSAGE_FILTER_JSP. */
    String MESSAGE_FILTER_JSP                     = "../docroot/jsp/platform/messageViewer.jsp";

    /** The Constant MESSAGE_PROCESS_LIST_JSP. */
    String MESSAGE_PROCESS_LIST_JSP                 = "../docroot/jsp/platform/messageProcessList.jsp";

    /** The Constant MSG_FILE_PREFIX. */
    String MSG_FILE_PREFIX      = "Msg";

    /** The Constant LOG_FOLDER. */
    String LOG_FOLDER           = "LogFolder";

    /** The Constant LAST_N_DAYS_HRS_MINS. */
    String LAST_N_DAYS_HRS_MINS = "LastNdays";

    /** The Constant LAST_N_SCALE. */
    String LAST_N_SCALE         = "LastNscale";

    /** The Constant PROCESS_INSTANCE_ID. */
    String PROCESS_INSTANCE_ID  = "ProcessInstanceId";

    /** The Constant END_DATE. */
    String END_DATE             = "EndDate";

    /** The Constant EMPTY_STRING. */
    String EMPTY_STRING         = "";

    /** The Constant BASE_FILE_PREFIX. */
    String BASE_FILE_PREFIX     = "BaseFilePrefix";

    /** The Constant PROCESS_MAP_OUTPUT. */
    String PROCESS_MAP_OUTPUT   = "ProcessMapOutput";

    /** The Constant LOG_ANALYSER_FILTER. */
    String LOG_ANALYSER_FILTER  = "LogAnalyserFilter";

    /** The Constant CHANNEL_ID. */
    String CHANNEL_ID           = "ChannelId";

    /** The Constant LIST_OF_PROCESSES. */
    String LIST_OF_PROCESSES    = "ListOfProcess";

    /** The Constant LOG_PATTERN. */
    String LOG_PATTERN          = "LogPattern";

    /** The Constant MESSAGES_TO_BE_SENT. */
    String MESSAGES_TO_BE_SENT  = "messagecheckbox";

    /** The Constant FETCH_SUMMARY. */
    String FETCH_SUMMARY        = "FetchSummary";

    /** The Constant QUERIED_PROCESS_INSTANCE_ID. */
    String QUERIED_PROCESS_INSTANCE_ID  = "QueriedProcessInstanceID";

    /** The Constant message analyser Filter. */
    String MESSAGE_ANALYSER_FILTER = "MessageAnalyserFilter";

    /** The Constant FILE_TO_BE_READ. */
    String FILE_TO_BE_READ = "FileToBeRead";
}
