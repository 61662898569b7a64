/*
 * Serves the JVM health console. A GET can return an XML snapshot of heap, non-heap,
 * garbage-collection and thread figures, start or stop the periodic health monitoring task, or
 * fall through to rendering a page. A POST always renders a page. Page rendering in process either
 * builds thread details for the thread view, or places a runtime bean as a request attribute for
 * the health viewer, together with the health flags when the monitor is running. The pass or fail
 * flags come from static checks on JVMHealthMonitoringTask, so the XML and page paths report them
 * only while JVMMonitoringTaskInitializer says the task is running.
 */
package com.bt.platform.web.tools.diagnostic.handlers;

import com.bt.platform.services.utils.jvm.JVMHealthMonitoringTask;
import com.bt.platform.services.utils.jvm.JVMMonitoringTaskInitializer;
import com.bt.platform.services.utils.jvm.JVMRuntimeBean;
import com.bt.platform.services.utils.jvm.JVMRuntimeBeanC;
import com.bt.platform.services.utils.jvm.JVMThreadDetails;
import com.bt.platform.utils.logger.Logger;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HealthMonitoringHandler extends AbstractDiagnosticHandler {

    private static Logger logger = Logger.getLogger(HealthMonitoringHandler.class);

    private static final String DEFAULT_FORWARD_URL = "../docroot/jsp/platform/healthViewer.jsp";
    private static final String THREAD_DETAILS_URL = "../docroot/jsp/platform/jvmThreadDetails.jsp";

    @Override
    protected void handleGetRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {

        // request4xml is tested first, so it wins over periodicmonitoring and threaddetails when
        // several are sent; only its presence matters, not its value.
        if (request.getParameter("request4xml") != null) {
            processXMLRequest(request, response);
            return;
        }

        // Any value other than start or stop, including none, continues on to the page path in
        // process.
        String periodicTask = request.getParameter("periodicmonitoring");
        if ("start".equals(periodicTask)) {
            try {
                JVMMonitoringTaskInitializer.startMonitoring();
                // The reply is a bare MonitorActionStatus element written directly, reading
                // Success or Failed depending only on whether the call threw.
                response.getWriter().write(
                        "<MonitorActionStatus>" + "Success" + "</MonitorActionStatus>");
                response.flushBuffer();
                // Returning after flushBuffer keeps process from forwarding to a page on a
                // response that has already been committed.
                return;
            } catch (Exception e) {
                // Any Exception, not only an I/O one, is reported as Failed, and the exception
                // itself goes no further.
                response.getWriter().write(
                        "<MonitorActionStatus>" + "Failed" + "</MonitorActionStatus>");
                response.flushBuffer();
                return;
            }

        } else if ("stop".equals(periodicTask)) {
            try {
                // Stop mirrors start: same status element, same flush and early return.
                JVMMonitoringTaskInitializer.stopMonitoring();
                response.getWriter().write(
                        "<MonitorActionStatus>" + "Success" + "</MonitorActionStatus>");
                response.flushBuffer();
                return;
            } catch (Exception e) {
                response.getWriter().write(
                        "<MonitorActionStatus>" + "Failed" + "</MonitorActionStatus>");
                response.flushBuffer();
                return;
            }
        }
        process(request, response);
    }

    /**
     * Writes a snapshot of the JVM health details to the response as XML.
     */
    private void processXMLRequest(HttpServletRequest request, HttpServletResponse response) {

        // A new runtime bean is created for each XML request instead of reusing one.
        JVMRuntimeBean jvmRuntime = new JVMRuntimeBeanC();

        // Element names and their order are fixed here, so any client that parses this XML depends
        // on them.
        StringBuilder retStr = new StringBuilder();
        retStr.append("<JVMHealthDetails>");
        retStr.append("<SnapshotTime>").append(jvmRuntime.getSnapshotTimeStr())
                .append("</SnapshotTime>");
        retStr.append("<ServerUpTime>").append(jvmRuntime.getServerUpTimeStr())
                .append("</ServerUpTime>");

        retStr.append("<SysArch>").append(jvmRuntime.getSystemArch()).append("</SysArch>");
        retStr.append("<OS>").append(jvmRuntime.getOSName()).append("</OS>");

        retStr.append("<MaxHeap>").append(jvmRuntime.getHeapSizeMax()).append("</MaxHeap>");
        retStr.append("<InitHeap>").append(jvmRuntime.getHeapSizeInitial()).append("</InitHeap>");
        retStr.append("<CurHeap>").append(jvmRuntime.getHeapSizeUsed()).append("</CurHeap>");
        retStr.append("<CommittedHeap>").append(jvmRuntime.getHeapSizeCommitted())
                .append("</CommittedHeap>");

        retStr.append("<MaxNonHeap>").append(jvmRuntime.getNonHeapSizeMax()).append("</MaxNonHeap>");
        retStr.append("<InitNonHeap>").append(jvmRuntime.getNonHeapSizeInitial())
                .append("</InitNonHeap>");
        retStr.append("<CurNonHeap>").append(jvmRuntime.getNonHeapSizeUsed())
                .append("</CurNonHeap>");
        retStr.append("<CommittedNonHeap>").append(jvmRuntime.getNonHeapSizeCommitted())
                .append("</CommittedNonHeap>");

        retStr.append("<GCCount>").append(jvmRuntime.getGCCount()).append("</GCCount>");
        retStr.append("<GCTotal>").append(jvmRuntime.getGCTime()).append("</GCTotal>");
        retStr.append("<GCFreq>").append(jvmRuntime.getGCFrequency()).append("</GCFreq>");

        retStr.append("<TotalThreads>").append(jvmRuntime.getThreadCount()).append("</TotalThreads>");
        retStr.append("<DaemonThreads>").append(jvmRuntime.getDaemonThreadCount()).append("</DaemonThreads>");
        retStr.append("<MaxThreads>").append(jvmRuntime.getPeakThreadCount()).append("</MaxThreads>");

        // When the monitor is off, the four status elements still appear but hold the text
        // Monitor_task_not_running. instead of true or false, so a reader must handle either form.
        if (JVMMonitoringTaskInitializer.isHealthMonitorRunning()) {
            retStr.append("<HeapStatusGood>").append(JVMHealthMonitoringTask.isHeapUsageOK()).append("</HeapStatusGood>");
            retStr.append("<GCAvgTimeGood>").append(JVMHealthMonitoringTask.isGcAvgTimeOK()).append("</GCAvgTimeGood>");
            retStr.append("<GCFreqGood>").append(JVMHealthMonitoringTask.isGcFreqOK()).append("</GCFreqGood>");
            retStr.append("<ThreadCntGood>").append(JVMHealthMonitoringTask.isThreadCntOK()).append("</ThreadCntGood>");
        } else {
            retStr.append("<HeapStatusGood>").append("Monitor_task_not_running.").append("</HeapStatusGood>");
            retStr.append("<GCAvgTimeGood>").append("Monitor_task_not_running.").append("</GCAvgTimeGood>");
            retStr.append("<GCFreqGood>").append("Monitor_task_not_running.").append("</GCFreqGood>");
            retStr.append("<ThreadCntGood>").append("Monitor_task_not_running.").append("</ThreadCntGood>");
        }

        retStr.append("</JVMHealthDetails>");

        // The content type and no-cache header are set before getWriter, so polling clients
        // receive XML and are not served an old cached snapshot.
        response.setContentType("text/xml");
        response.setHeader("Cache-Control", "no-cache");
        try {
            response.getWriter().write(retStr.toString());

        } catch (IOException e) {
            // A write failure is passed to the base class error handling.
            error(request, response, "Unable to write back response", e);
        }

    }

    @Override
    protected void handlePostRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // POST skips the request4xml and periodicmonitoring checks and always goes to process.
        process(request, response);
    }

    private void process(HttpServletRequest request, HttpServletResponse response) {

        // If threaddetails is present, the thread view is rendered and the method returns early,
        // so no runtime bean or health flags are set.
        if (request.getParameter("threaddetails") != null) {
            JVMThreadDetails jvmThreadDetails = null;
            if (request.getParameter("showdump") != null) {
                // With showdump present, stacksize is required and parsed as an int, for example
                // stacksize=20 passes 20 to the constructor.
                jvmThreadDetails = new JVMThreadDetails(
                        Integer.parseInt(request.getParameter("stacksize")));
            } else {
                jvmThreadDetails = new JVMThreadDetails();
            }
            request.setAttribute("jvmthreaddetails", jvmThreadDetails);
            forward(request, response, THREAD_DETAILS_URL);
            return;
        }

        JVMRuntimeBean jvmRuntime = new JVMRuntimeBeanC();
        request.setAttribute("jvmruntime", jvmRuntime);

        // Health status flags are only available while the monitoring task runs
        if (JVMMonitoringTaskInitializer.isHealthMonitorRunning()) {
            // Flags are stored as the strings "true" or "false" through String.valueOf, not as
            // booleans, so the page compares text.
            request.setAttribute("ThreadCntGood", String.valueOf(JVMHealthMonitoringTask
                                                                                        .isThreadCntOK()));
            request.setAttribute("GCFreqGood", String.valueOf(JVMHealthMonitoringTask
                                                                                        .isGcFreqOK()));
            request.setAttribute("HeapStatusGood", String.valueOf(JVMHealthMonitoringTask
                                                                                        .isHeapUsageOK()));
            request.setAttribute("GCAvgTimeGood", String.valueOf(JVMHealthMonitoringTask
                                                                                        .isGcAvgTimeOK()));
        }

        forward(request, response, DEFAULT_FORWARD_URL);
    }

    @Override
    protected String getDefaultForwardURL() {
        return DEFAULT_FORWARD_URL;
    }

    @Override
    protected Logger getLogger() {
        return logger;
    }

}
