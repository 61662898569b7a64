/*
 * Renders the in-memory process viewer and handles GET and POST the same way. process first keeps
 * the definitions of every registered process whose lifecycle is not long-running. It then asks
 * ProcessManager for the live process instances of each kept name. Both results go to the page as
 * request attributes: the list of definitions and a map from process name to its instances.
 */
package com.bt.platform.web.tools.diagnostic.handlers;

import com.bt.platform.services.process.config.ProcessDefinition;
import com.bt.platform.services.process.impl.ProcessManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InMemoryProcessConsoleHandler extends AbstractDiagnosticHandler {

	private static final String PROCESS_VIEWER_URL = "../docroot/jsp/platform/inMemoryProcessViewer.jsp";

	@Override
	protected String getDefaultForwardURL() {
		return PROCESS_VIEWER_URL;
	}

	/* (non-Javadoc)
	 * @see com.bt.platform.web.tools.diagnostic.handlers.AbstractDiagnosticHandler#handleGetRequest(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void handleGetRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		process(request, response);
	}

	/* (non-Javadoc)
	 * @see com.bt.platform.web.tools.diagnostic.handlers.AbstractDiagnosticHandler#handlePostRequest(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void handlePostRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		process(request, response);
	}

	private void process(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Collect the definitions of all non-long-running processes, and send to jsp
		Collection<String> processNames = ProcessManager.getInstance().getProcessNames();

		// The capacity of 16 is only an initial size; the list grows as needed.
		ArrayList<ProcessDefinition> processDefs = new ArrayList<ProcessDefinition>(16);

		for (String processName : processNames) {
			ProcessDefinition processDef = ProcessManager.getInstance().getProcessDefinition(processName);
			// Long-running processes are dropped here, and because the map below is built from
			// this filtered list, they are missing from both attributes.
			if (!processDef.getLifeCycleDefinition().isLongRunning()) {
				processDefs.add(processDef);
			}
		}

		request.setAttribute("ProcessDefs", processDefs);

		// Create list of in-memory process instances associated with each process name, and send to jsp
		Map<String, Collection<com.bt.platform.services.process.Process>> processesByProcessName = new LinkedHashMap<String, Collection<com.bt.platform.services.process.Process>>(16);

		// The map is a LinkedHashMap, so its keys keep the order of processDefs, which follows the
		// iteration order of getProcessNames.
		for (int i = 0; i < processDefs.size(); i++) {
			ProcessDefinition processDef = processDefs.get(i);

			String processName = processDef.getProcessName();
			Collection<com.bt.platform.services.process.Process> processes = ProcessManager.getInstance().getProcesses(processName);
			// Names for which getProcesses returns null get no map entry, while an empty
			// collection is still added, so the page must allow a definition without a matching
			// key.
			if ( processes != null ) {
				processesByProcessName.put(processName, processes);
			}
		}

		request.setAttribute("ProcessesByProcessName", processesByProcessName);

		// OK, lets forward to the jsp
		forward(request, response, PROCESS_VIEWER_URL);
	}

}
