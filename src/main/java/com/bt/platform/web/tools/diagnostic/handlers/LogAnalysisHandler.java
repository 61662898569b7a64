/*
 * Finds process-instance records in log files and keeps them in a shared cache, so repeated
 * queries scan only log data the cache lacks. GET and POST both run process. Process either shows
 * cached detail for an id prefix using the filter saved in the session, or builds a new filter
 * from form fields, scans the missing part of the window, merges the result into the cache through
 * updateEhCache and reads back what falls in the window. Results and filter go into the session
 * under "ListOfProcess" and "LogAnalyserFilter" for the JSPs. Invalid input ends in
 * defaultForward.
 */
package com.bt.platform.web.tools.diagnostic.handlers;

import com.bt.platform.utils.logger.Logger;
import com.bt.platform.utils.utilities.StringUtils;
import com.bt.platform.web.tools.log.AnalyserFilter;
import com.bt.platform.web.tools.log.Constants;
import com.bt.platform.web.tools.log.FilteredLogOutput;
import com.bt.platform.web.tools.log.LogAnalyserIfc;
import com.bt.platform.web.tools.log.LogAnalyserImpl;
import com.bt.platform.web.tools.log.models.ProcessState;
import com.bt.platform.web.tools.log.util.LogXMLConverter;
import com.bt.platform.web.tools.log.util.ProcessStateLogCache;

import java.io.IOException;
import java.text.ParseException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LogAnalysisHandler extends AbstractDiagnosticHandler {
    private static Logger logger = Logger.getLogger(LogAnalysisHandler.class);
    
    /**
     * Static, so one cache instance is shared by every request and every handler instance; entries
     * are looked up by process instance id and carry the timestamp of their last record.
     */
    private static ProcessStateLogCache processStateCache = ProcessStateLogCache.getInstance();

    @Override
    protected String getDefaultForwardURL() {
        return "../docroot/jsp/platform/logFilter.jsp";
    }

    @Override
    protected void handlePostRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Any exception from process, including failures of the log scan, is reported through the
        // inherited error handling with a generic message instead of reaching the container.
        try {
            process(request, response);
        }
        catch (Exception th) {
            error(request, response, "Internal error.", th);
        }
    }

    @Override
    protected void handleGetRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Same handling as POST; both methods share one code path.
        try {
            process(request, response);
        }
        catch (Exception th) {
            error(request, response, "Internal error.", th);
        }
    }

    private void process(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        // Creates a session when none exists, because both branches keep their results in it.
        HttpSession session = request.getSession(true);

        String QueriedProcessInstanceId = request.getParameter("QueriedProcessInstanceID");
        // Detail view: relies on a filter saved by an earlier summary request in this session; the
        // id is upper-cased because cache keys are compared after upper-casing.
        if (QueriedProcessInstanceId != null && session != null) {
            QueriedProcessInstanceId = QueriedProcessInstanceId.toUpperCase();
            logger.debug("Detailed Process Logs");
            AnalyserFilter filter = (AnalyserFilter) session.getAttribute("LogAnalyserFilter");
            // Without a saved filter, as in a new or invalidated session, there is no log location
            // to scan, so the user goes back to the filter form.
            if (filter == null) {
                defaultForward(request, response);
                return;
            }
            Map<String, FilteredLogOutput> deltamap = null;
            Map<String, FilteredLogOutput> mainMap = null;
            long lastCacheTimeStampForProcessInstanceId = getLastTimeStampForProcessInstanceIdFromEhCache(QueriedProcessInstanceId);
            // -1 means nothing is cached under exactly this id; only then are the logs rescanned,
            // with the saved filter narrowed to this id. An id that is already cached is shown as
            // it is, without looking for newer records.
            if (lastCacheTimeStampForProcessInstanceId == -1) {
                logger.debug("Cache does not hold data for ProcessInstanceID " + QueriedProcessInstanceId);
                filter.setProcessInstanceId(QueriedProcessInstanceId);
                deltamap = listPids(filter);
                logger.debug("Updating the cache");
                updateEhCache(deltamap);
            }
            else {
                logger.debug("Cache holds data for ProcessInstanceID " + QueriedProcessInstanceId);
            }
            // Unlike the summary branch, this returns every cached entry whose key starts with the
            // queried id, with no time-window check.
            mainMap = getProcessInstanceIDOutputFromEhCache(QueriedProcessInstanceId);
            session.setAttribute("ListOfProcess", mainMap);
            // Stored again because setProcessInstanceId above may have changed the saved filter.
            session.setAttribute("LogAnalyserFilter", filter);
            request.setAttribute("QueriedProcessInstanceID", QueriedProcessInstanceId);
            forward(request, response, "../docroot/jsp/platform/detailedProcessLog.jsp");
            return;
        }
        else if (request.getParameter("FetchSummary") != null) {
            logger.debug("fetchSummary");
            String logFolderLocation = request.getParameter("LogFolder");
            if (StringUtils.isEmpty(logFolderLocation)) {
                logger.error("LogFolderLocation can not be Empty");
                logger.debug("Default Forward");
                defaultForward(request, response);
                return;
            }
            logFolderLocation = logFolderLocation.trim();
            logger.debug("logFolderLocation ---> " + logFolderLocation);
            String logFile = request.getParameter("BaseFilePrefix");
            if (StringUtils.isEmpty(logFile)) {
                logger.error("baselogfile can not be Empty");
                logger.debug("Default Forward");
                defaultForward(request, response);
                return;
            }
            logFile = logFile.trim();
            logger.debug("baselogfile ---> " + logFile);

            String logPattern = request.getParameter("LogPattern");
            if (StringUtils.isEmpty(logPattern)) {
                logger.error("logPattern can not be Empty");
                logger.debug("Default Forward");
                defaultForward(request, response);
                return;
            }
            logPattern = logPattern.trim();
            logger.debug("logPattern ---> " + logPattern);

            long startTime, endTime;
            String lastNDays = request.getParameter("LastNdays");
            if (StringUtils.isEmpty(lastNDays)) {
                logger.error("LastNdays can not be Empty");
                lastNDays = "1";
            }
            lastNDays = lastNDays.trim();
            logger.debug("lastNDays ---> " + lastNDays);

            String lastNScale = request.getParameter("LastNscale");
            if (StringUtils.isEmpty(lastNScale)) {
                logger.error("lastNScale can not be Empty");
                lastNScale = "days";
            }
            lastNScale = lastNScale.trim();
            logger.debug("lastNScale ---> " + lastNScale);

            String endTimeStr = request.getParameter("EndDate");
            if (StringUtils.isEmpty(endTimeStr)) {
                logger.error("endTimeStr can not be Empty");
                endTime = System.currentTimeMillis();
            }
            else {
                endTimeStr = endTimeStr.trim();
                logger.debug("endTimeStr ---> " + endTimeStr);
                try {
                    // An end date that the user format cannot parse falls back to now instead of
                    // rejecting the request.
                    endTime = Constants.USER_DATE_FORMAT.parse(endTimeStr).getTime();
                }
                catch (ParseException e) {
                    logger.error("Unable to parse time format "+endTimeStr);
                    endTime = System.currentTimeMillis();
                }
            }
            int daysOrHoursOrMins = 1;
            try {
                // A non-numeric count also falls back to 1.
                daysOrHoursOrMins = Integer.parseInt(lastNDays);
            }
            catch (Exception e) {
                logger.error("Error in number parsing" + e);
                daysOrHoursOrMins = 1;
            }

            logger.debug("daysOrHoursOrMins : " + daysOrHoursOrMins);
            // "days" matches ignoring case but "mins" only in lower case, and any other unit, such
            // as "MINS" or "weeks", counts as hours. Example: count 3 with unit "hours" gives
            // startTime = endTime - 3 * ONE_HOUR_IN_MILLIS.
            if ("days".equalsIgnoreCase(lastNScale)) {
                logger.debug("Scale : days");
                startTime = endTime - (daysOrHoursOrMins * Constants.ONE_DAY_IN_MILLIS);
            }
            else if ("mins".equals(lastNScale)) {
                logger.debug("Scale : mins");
                startTime = endTime - (daysOrHoursOrMins * Constants.ONE_MINUTE_IN_MILLIS);
            }
            else {
                logger.debug("Scale : hours");
                startTime = endTime - (daysOrHoursOrMins * Constants.ONE_HOUR_IN_MILLIS);
            }

            String processInstanceId = request.getParameter("ProcessInstanceId");
            if (StringUtils.isEmpty(processInstanceId)) {
                logger.error("ProcessInstanceId can not be Empty");
                logger.debug("Default Forward");
                defaultForward(request, response);
                return;
            }
            // Upper-cased so it lines up with the upper-cased keys compared in
            // getProcessInstanceIDOutputFromEhCache.
            processInstanceId = processInstanceId.trim().toUpperCase();
            logger.debug("processInstanceId ---> " + processInstanceId);

            // A count of 0 makes startTime equal endTime and a negative count puts it after
            // endTime; both are rejected here.
            if (startTime >= endTime) {
                logger.error("Start Time can not be later to endTime");
                defaultForward(request, response);
                return;
            }
            logger.debug("startTime ---> " + startTime);
            logger.debug("endTime ---> " + endTime);
            AnalyserFilter filter = new AnalyserFilter();
            filter.setBaseFileName(logFile);
            filter.setEndTimeStampSystemTimeinMilliSecs(endTime);
            filter.setFolderName(logFolderLocation);
            filter.setStartTimeStampSystemTimeinMilliSecs(startTime);
            filter.setLogPattern(logPattern);
            filter.setProcessInstanceId(processInstanceId);
            filter.setLastNDaysHrsMins(daysOrHoursOrMins);
            filter.setLastNscale(lastNScale);
            Map<String, FilteredLogOutput> map = null;
            Map<String, FilteredLogOutput> deltamap = null;
            // The cached timestamp for the exact id decides how much to scan. Nothing cached means
            // the full window. A timestamp at or past endTime means no scan, so deltamap stays
            // null and updateEhCache does nothing. Otherwise only the span from the cached
            // timestamp to endTime is scanned.
            long lastCacheTimeStampForProcessInstanceId = getLastTimeStampForProcessInstanceIdFromEhCache(processInstanceId);
            logger.debug("lastCacheTimeStampForProcessInstanceId ----> " + lastCacheTimeStampForProcessInstanceId);
            if (lastCacheTimeStampForProcessInstanceId == -1) {
                logger.debug("Cache does not hold data for ProcessInstanceID " + processInstanceId);
                deltamap = listPids(filter);
            }
            else {
                logger.debug("Cache holds data for ProcessInstanceID " + processInstanceId);
                if (lastCacheTimeStampForProcessInstanceId >= filter.getEndTimeStampSystemTimeinMilliSecs()) {
                    logger.debug("Reading entirely from cache");
                }
                else {
                    // This moves the filter's own start, and the moved filter is what gets saved
                    // in the session; the read-back below still uses the requested startTime.
                    filter.setStartTimeStampSystemTimeinMilliSecs(lastCacheTimeStampForProcessInstanceId);
                    deltamap = listPids(filter);
                }
            }
            logger.debug("Updating the cache");
            updateEhCache(deltamap);
            // get all from cache and show
            map = getProcessInstanceIDOutputFromEhCache(processInstanceId, startTime, endTime);
            session.setAttribute("ListOfProcess", map);
            session.setAttribute("LogAnalyserFilter", filter);
            forward(request, response, "../docroot/jsp/platform/logProcessList.jsp");
            return;
        }
        defaultForward(request, response);
    }

    /**
     * Runs one scan with a fresh LogAnalyserImpl. Its result is wrapped in a one-element list
     * because mergeFilteredLogOutput takes a list, and the merged map is returned.
     */
    private Map<String, FilteredLogOutput> listPids(AnalyserFilter filter) {
        logger.debug("listPids Method Starts");
        LogAnalyserIfc logAnalyser = new LogAnalyserImpl();
        Map<String, FilteredLogOutput> map = logAnalyser.getFilteredLogOutput(filter);
        logger.debug("Building a list of FilteredLogOutput from different nodes");
        List<Map<String, FilteredLogOutput>> listMap = new LinkedList<Map<String, FilteredLogOutput>>();
        listMap.add(map);
        logger.debug("Merging the data coming from different nodes");
        Map<String, FilteredLogOutput> outputMap = logAnalyser.mergeFilteredLogOutput(listMap);
        logger.debug("Total Number of Process: " + outputMap.keySet().size());
        return outputMap;
    }

    /**
     * Writes the given output as detailed process XML through LogXMLConverter under one fixed
     * relative file name.
     */
    public void convertDetailedProcessLogOutputToXML(FilteredLogOutput output) {
        String fileName = "../docroot/jsp/platform/detailedProcessLogInfo.xml";
        LogXMLConverter.writeDetailedProcessInfoXML(output, fileName);

    }

    /**
     * Returns the last record timestamp of the entry cached under exactly this id, or -1 when
     * there is none; callers read -1 as "scan the whole window". Synchronized on this handler
     * instance, like the other cache helpers.
     */
    private synchronized long getLastTimeStampForProcessInstanceIdFromEhCache(String processInstanceId) {
        FilteredLogOutput output = processStateCache.getProcessState(processInstanceId);
        long timeStamp = -1;
        if (output != null) {
            return output.getLastTimeStampMsecs();
        }
        return timeStamp;
    }

    /**
     * Collects cached entries whose upper-cased key starts with the given id, which callers pass
     * already upper-cased; for example "AB12" matches "ab123" and "AB12-7". The LinkedHashMap
     * keeps the order of the cache's id list, and a null list yields an empty map.
     */
    private synchronized Map<String, FilteredLogOutput> getProcessInstanceIDOutputFromEhCache(String processInstanceID) {
        Map<String, FilteredLogOutput> mainMap = new LinkedHashMap<String, FilteredLogOutput>();
        List<String> listOfProcessInstanceIds = processStateCache.getListOfProcessInstanceIds();
        if (listOfProcessInstanceIds == null) {
            return mainMap;
        }
        Iterator<String> listOfProcessInstanceIdsItr = listOfProcessInstanceIds.iterator();
        while (listOfProcessInstanceIdsItr.hasNext()) {
            String processInstanceIDStr = listOfProcessInstanceIdsItr.next();
            if (processInstanceIDStr.toUpperCase().startsWith(processInstanceID)) {
                mainMap.put(processInstanceIDStr, processStateCache.getProcessState(processInstanceIDStr));
            }
        }
        return mainMap;
    }

    /**
     * Same prefix match, but keeps only entries whose last timestamp t satisfies startTime <= t <=
     * endTime, with both ends inclusive.
     */
    private synchronized Map<String, FilteredLogOutput> getProcessInstanceIDOutputFromEhCache(String processInstanceID, long startTime, long endTime) {
        Map<String, FilteredLogOutput> mainMap = new LinkedHashMap<String, FilteredLogOutput>();
        List<String> listOfProcessInstanceIds = processStateCache.getListOfProcessInstanceIds();
        if (listOfProcessInstanceIds == null) {
            return mainMap;
        }
        Iterator<String> listOfProcessInstanceIdsItr = listOfProcessInstanceIds.iterator();
        while (listOfProcessInstanceIdsItr.hasNext()) {
            String processInstanceIDStr = listOfProcessInstanceIdsItr.next();
            if (processInstanceIDStr.toUpperCase().startsWith(processInstanceID)) {
                FilteredLogOutput output = processStateCache.getProcessState(processInstanceIDStr);
                long timeOfRecord = output.getLastTimeStampMsecs();
                if (timeOfRecord <= endTime && timeOfRecord >= startTime) {
                    mainMap.put(processInstanceIDStr, processStateCache.getProcessState(processInstanceIDStr));
                }
            }
        }
        return mainMap;
    }

    

    /**
     * Folds freshly scanned entries into the shared cache and leaves the caller's deltamap empty;
     * a null map, passed when no scan was needed, is a no-op.
     */
    private synchronized void updateEhCache(Map<String, FilteredLogOutput> deltamap) {
        if (deltamap == null) {
            return;
        }
        // delta map contains key valus ProcessinstanceId and FilteredLogOutput
        // corresponding to that.
        // Delta entries newer than the cached entry are merged into it, appending
        // only the process states started after the last cached one; entries
        // without a cached counterpart are added to the cache afterwards.
        Iterator<String> deltaProcessIDItr = deltamap.keySet().iterator();
        while (deltaProcessIDItr.hasNext()) {
            String deltaProcessID = deltaProcessIDItr.next();
            FilteredLogOutput mainOutput = processStateCache.getProcessState(deltaProcessID);
            FilteredLogOutput deltaOutput = deltamap.get(deltaProcessID);
            // nothing cached to merge into; left in the map and added below
            if (mainOutput == null) {
                continue;
            }
            // A delta whose last timestamp is not newer than the cached one adds nothing and is
            // discarded; dropping it through the iterator is the permitted way to remove entries
            // while walking the key set.
            if (deltaOutput.getLastTimeStampMsecs() <= mainOutput.getLastTimeStampMsecs()) {
                deltaOutput.clear();
                deltaProcessIDItr.remove();
                continue;
            }
            LinkedList<ProcessState> mainProcessStateList = mainOutput.getProcessStateList();
            // getLast throws NoSuchElementException if the cached entry holds no process states.
            ProcessState mainProcessStateLast = mainProcessStateList.getLast();
            long mainProcessStateLastTimeStamp = mainProcessStateLast.getTimeStartedSystemTimeMillisecs();
            LinkedList<ProcessState> deltaProcessStateList = deltaOutput.getProcessStateList();
            Iterator<ProcessState> itr = deltaProcessStateList.iterator();
            while (itr.hasNext()) {
                ProcessState deltaProcessState = itr.next();
                long deltaProcessTimeStamp = deltaProcessState.getTimeStartedSystemTimeMillisecs();
                // Only states started strictly after the last cached state are appended, so
                // records seen by both scans are not duplicated. Example: the last cached state
                // starts at 1000 and the delta states start at 900, 1000 and 1100, so only 1100 is
                // added.
                if (mainProcessStateLastTimeStamp < deltaProcessTimeStamp) {
                    mainProcessStateList.addLast(deltaProcessState);
                }
            }
            // The cached entry's timestamp moves up to the delta's, so the next summary request
            // scans only from there.
            mainOutput.setLastTimeStampMsecs(deltaOutput.getLastTimeStampMsecs());
            deltaOutput.clear();
            deltaProcessIDItr.remove();
        }
        // Entries still in the map have no cached counterpart and are added to the cache whole.
        deltaProcessIDItr = deltamap.keySet().iterator();
        while (deltaProcessIDItr.hasNext()) {
            String deltaProcessID = deltaProcessIDItr.next();
            FilteredLogOutput deltaOutput = deltamap.get(deltaProcessID);
            processStateCache.addProcessState(deltaProcessID, deltaOutput);
        }
        deltamap.keySet().clear();
        deltamap.values().clear();
        deltamap.clear();
    }

    /**
     * Removes the results and filter from the session and invalidates it, so a later detail
     * request finds no filter and ends up here again. getSession() does not create a session,
     * which is why null is checked. The filter form is shown afterwards.
     */
    private void defaultForward(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        logger.debug("Default Forward");
        HttpSession session = request.getSession();
        if (session != null) {
            logger.debug("Removing the attribute from session");
            session.removeAttribute("ListOfProcess");
            session.removeAttribute("LogAnalyserFilter");
            session.invalidate();
        }
        forward(request, response, "../docroot/jsp/platform/logFilter.jsp");
    }
}
