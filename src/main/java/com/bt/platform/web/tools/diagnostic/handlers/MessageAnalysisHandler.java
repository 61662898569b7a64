/*
 * Serves the message viewer page. GET and POST both run process, and any exception it throws
 * becomes an "Internal error." error page. process checks request parameters in a fixed order: a
 * logout, then a single-file view, then FetchSummary. A FetchSummary request without checked
 * messages builds an AnalyserFilter from the form, with defaults for missing values, and keeps the
 * analyser's merged output and the filter in the session for the list page. A FetchSummary request
 * with checked messages parses those files instead. defaultForward invalidates the whole session,
 * so any path that ends there drops the stored search.
 */
package com.bt.platform.web.tools.diagnostic.handlers;

import com.bt.platform.utils.logger.log4j.Log4jLogger;
import com.bt.platform.utils.utilities.FileUtils;
import com.bt.platform.utils.utilities.StringUtils;
import com.bt.platform.web.tools.log.AnalyserFilter;
import com.bt.platform.web.tools.log.Constants;
import com.bt.platform.web.tools.log.FilteredMessageOutput;
import com.bt.platform.web.tools.log.MessageAnalyserIfc;
import com.bt.platform.web.tools.log.MessageAnalyserImpl;
import com.bt.platform.web.tools.log.models.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class MessageAnalysisHandler extends AbstractDiagnosticHandler {

	@Override
	protected String getDefaultForwardURL() {
		return "../docroot/jsp/platform/messageViewer.jsp";
	}

	@Override
	protected void handlePostRequest(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		try {
			process(request, response);
		} catch(Exception th) {
			error(request, response, "Internal error.", th);
		}
	}

	@Override
	protected void handleGetRequest(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		try {
			process(request, response);
		} catch(Exception th) {
			error(request, response, "Internal error.", th);
		}
	}
	
	/**
	 * The order of the checks below sets precedence: LOG_OUT wins over FileToBeRead, which wins
	 * over FetchSummary, and a request with none of them lands on defaultForward.
	 */
	protected  void process(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		HttpSession session = request.getSession(true);
		String msgLogFolder = request.getParameter("LogFolder");
		String lastNdaysHrsMins = request.getParameter("LastNdays");
		String lastNScale = request.getParameter("LastNscale");
		String processInstanceId = request.getParameter("ProcessInstanceId");
		String endTimeStr = request.getParameter("EndDate");
		String messageFilePrefix = request.getParameter("BaseFilePrefix");
		String channelId = request.getParameter("ChannelId");
		String[] messagesToBeSent = request.getParameterValues("messagecheckbox");
		String fileToBeRead = request.getParameter("FileToBeRead");
		String logOut		 = request.getParameter("ACTION");
		
		// The comparison ignores case, so "log_out" also logs out.
		if (logOut != null && logOut.equalsIgnoreCase("LOG_OUT")) {
			logger.debug("Logging out");
			defaultForward(request, response);
			return;
		}
		
		if (fileToBeRead != null) {
			forwardToFile(fileToBeRead,request,response);
			return;
		}
		
		if (request.getParameter("FetchSummary") != null) {
			
			// No checked messages means a new search is run instead of reading message files.
			if (messagesToBeSent == null) {
				
				logger.debug("No Messages to be Sent");
				
				if (StringUtils.isEmpty(msgLogFolder)) {
					logger.error("Message Log Folders can not be empty");
					logger.error("Default Forward");
					defaultForward(request, response);
					return;
				}

				File logFolderFile = new File(msgLogFolder);

				// Only existence is checked, so a path naming a plain file also passes here.
				if (!logFolderFile.exists()) {
					request.setAttribute("errorMessage", "The requested directory does not exist");
					defaultForward(request, response);
					return;
				}

				logger.debug(" Message Log folder (Mandatory Parameter) is set to :" + msgLogFolder);
				// compute the EndTime
				long endTime;

				// A missing end date, or one that USER_DATE_FORMAT cannot parse, falls back to the
				// current time, so the window always ends at a concrete instant.
				if (StringUtils.isEmpty(endTimeStr)) {
					logger.error("endTimeStr can not be Empty");
					endTime = System.currentTimeMillis();
				} else {
					endTimeStr = endTimeStr.trim();
					logger.debug("endTimeStr ---> " + endTimeStr);
					// get a java format date
					try {
						endTime = Constants.USER_DATE_FORMAT.parse(endTimeStr).getTime();
					} catch(ParseException e) {
						logger.error("Unable to parse time format " + endTimeStr);
						endTime = System.currentTimeMillis();
					}
				}

				logger.debug("endTime TimeStamp (Msecs) " + endTime);

				// The optional process instance and channel ids become empty strings rather than
				// null before they go into the filter.
				if (StringUtils.isEmpty(processInstanceId)) {
					logger.error("ProcessInstanceId is Empty");
					processInstanceId = "";
				} else {
					processInstanceId = processInstanceId.trim();
				}

				logger.debug("processInstanceId (Optional Parameter) ---> " + processInstanceId);

				if (StringUtils.isEmpty(channelId)) {
					logger.error("ChannelId is Empty");
					channelId = "";
				} else {
					channelId = channelId.trim();
				}

				logger.debug("channelId (Optional Parameter) ---> " + channelId);

				// Without a prefix, message files are looked up under the base name "Msg".
				if (StringUtils.isEmpty(messageFilePrefix)) {
					logger.error("Message File Prefix can not be empty");
					messageFilePrefix = "Msg";
				} else {
					messageFilePrefix = messageFilePrefix.trim();
				}

				logger.debug("Message File Prefix (Mandatory Parameter) ---> " + messageFilePrefix);

				// Defaults give a one-day window: the count defaults to "1" and the scale to
				// "days", and a count that fails Integer.parseInt, such as "two", also becomes 1.
				if (StringUtils.isEmpty(lastNdaysHrsMins)) {
					logger.error("LastNdays can not be Empty");
					lastNdaysHrsMins = "1";  
				}
				lastNdaysHrsMins = lastNdaysHrsMins.trim();

				logger.debug("lastNdaysHrsMins ---> " + lastNdaysHrsMins);

				if (StringUtils.isEmpty(lastNScale)) {
					logger.error("lastNScale can not be Empty");
					lastNScale = "days";
				}

				lastNScale = lastNScale.trim();

				logger.debug("lastNScale ---> " + lastNScale);
				
				int daysOrHoursOrMins = 1;

				try {
					daysOrHoursOrMins = Integer.parseInt(lastNdaysHrsMins);
				} catch(Exception e) {
					logger.error("Error in number parsing" + e);
					daysOrHoursOrMins = 1;
				}

				logger.debug("daysOrHoursOrMins : " + daysOrHoursOrMins);

				// If user selects the day as scale
				long startTime;
				// Only "days" ignores case; "mins" must match exactly, and any other scale,
				// including "MINS" or "weeks", is treated as hours. For a count of 3 and the scale
				// "days", the start is endTime - 3 * ONE_DAY_IN_MILLIS.
				if ("days".equalsIgnoreCase(lastNScale)) {
					logger.debug("Scale : days");
					startTime = (endTime - (daysOrHoursOrMins * Constants.ONE_DAY_IN_MILLIS));
				} else if ("mins".equals(lastNScale)) {
					logger.debug("Scale : mins");
					startTime = (endTime - (daysOrHoursOrMins * Constants.ONE_MINUTE_IN_MILLIS));
				}
				else {
					logger.debug("Scale : hours");
					startTime = (endTime - (daysOrHoursOrMins * Constants.ONE_HOUR_IN_MILLIS));
				}
				logger.debug("Creating LogFilter");
				AnalyserFilter filter = new AnalyserFilter();
				filter.setEndTimeStampSystemTimeinMilliSecs(endTime);
				filter.setFolderName(msgLogFolder);
				filter.setProcessInstanceId(processInstanceId);
				filter.setStartTimeStampSystemTimeinMilliSecs(startTime);
				filter.setBaseFileName(messageFilePrefix);
				filter.setChannelId(channelId);
				filter.setLastNDaysHrsMins(daysOrHoursOrMins);
				filter.setLastNscale(lastNScale);

				// The output and the filter are kept in the session rather than the request, so
				// they outlive this forward and stay available to later requests until
				// defaultForward invalidates the session.
				Map<String, FilteredMessageOutput> output = listofMessages(filter);
				session.setAttribute("ProcessMapOutput", output);
				session.setAttribute("MessageAnalyserFilter",filter);
				forward(request, response, "../docroot/jsp/platform/messageProcessList.jsp");
			} 
			else {

				// A non-null array from getParameterValues holds at least one value, so index 0
				// exists here.
				logger.debug("MessagesToBeSent ==> " + messagesToBeSent);
				logger.debug("MessagesToBeSent ==> " + messagesToBeSent[0]);

				// Only the selected files are parsed; the list page is then forwarded to without
				// new attributes, so it shows whatever the session already holds.
				postMessages(messagesToBeSent);
				forward(request, response, "../docroot/jsp/platform/messageProcessList.jsp");
			}
		} else {
			defaultForward(request, response);
		}

		return;

	}
	
	/**
	 * Writes the file straight to the response body. The path must lie within Log4jLogger's
	 * message root, and a null root rejects every path. The output is the whole file with each
	 * line ended by "\n", except that the first whitespace-only line is written as an empty line:
	 * "A: 1" then "  " then "body" comes out as "A: 1\n\nbody\n". A rejected or missing file
	 * produces the error page, while other IOExceptions are only logged.
	 */
	private void forwardToFile(String fileToBeRead,HttpServletRequest request,HttpServletResponse response){
		
		logger.debug("In the forwardToFile Method");
		FileReader fileReader = null;
		BufferedReader buffReader = null;
		PrintWriter writer = null;
		
		try{
			
			writer = response.getWriter();
			
			// only the files of the message folder are read
			String messageRoot = Log4jLogger.getMessageRoot();
			if (messageRoot == null || !FileUtils.isWithin(new File(messageRoot), new File(fileToBeRead))) {
				throw new FileNotFoundException(fileToBeRead + " is not in the message folder");
			}
			fileReader = new FileReader(fileToBeRead);
			buffReader = new BufferedReader(fileReader);

			
			String readLine = buffReader.readLine();
			
				while (readLine != null) {
					
					// Read till there is a blank Line 
					
					if (readLine.trim().length() == 0) {
						
						writer.write("\n");
						readLine = buffReader.readLine();
						
						while(readLine != null) {
							writer.write(readLine);
							writer.write("\n");
							readLine = buffReader.readLine();
						}
						break;
					}
					else{
						writer.write(readLine);
						writer.write("\n");
					}
				
					readLine = buffReader.readLine();
				}
			
		}catch(FileNotFoundException fe){
			
			error(request, response, "Unable to read the file " + fileToBeRead, fe);
			
		}catch(IOException e){
			logger.error("IOException "+e);
		}
		finally {
			
			// Both readers are closed even when reading fails, and the writer is flushed and
			// closed last, so whatever was written before a failure is still sent.
			if (buffReader != null) {
				try {
					buffReader.close();
				} catch (IOException e) {
					logger.error("IOException "+e);
				}
			}
			
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException e) {
					logger.error("IOException "+e);
				}
			}	
			
			if (writer != null) {
				writer.flush();
				writer.close();
			}
		}
		
		
	}
	
	
	/**
	 * Runs the analyser once over the filter, then wraps that single map in a list so the same
	 * mergeFilteredMessageOutput step applies to it. The merged map is returned, and its key count
	 * is logged as the number of processes.
	 */
	private Map<String, FilteredMessageOutput> listofMessages(AnalyserFilter filter) {

		logger.debug("listofMessages Method Starts");
		MessageAnalyserIfc logAnalyser = new MessageAnalyserImpl();
		Map<String, FilteredMessageOutput> map;
		map = logAnalyser.getFilteredMessageOutput(filter);

		// wraps the filtered output in a list so it can be merged
		logger.debug("Building a list of FilteredMessageOutput from different nodes");
		List<Map<String, FilteredMessageOutput>> listMap = new LinkedList<Map<String, FilteredMessageOutput>>();
		listMap.add(map);

		logger.debug("Merging the data coming from different nodes");
		Map<String, FilteredMessageOutput> outputMap;
		outputMap = logAnalyser.mergeFilteredMessageOutput(listMap);

		logger.debug("Total Number of Process: " + outputMap.keySet().size());
		return outputMap;
	}

	/**
	 * Parses the selected files into Message objects, logs the resulting list, and discards it.
	 */
	private void postMessages(String[] messageFiles) {
		
		LinkedList<Message> messageList;
		messageList = parseMessage(messageFiles);
		logger.debug("Message List ==>" + messageList);
		return;
	}

	/**
	 * Each file is read as header lines up to the first whitespace-only line, then a body. A file
	 * that cannot be opened or read is logged and adds no Message, so the list can be shorter than
	 * the input array.
	 */
	private LinkedList<Message> parseMessage(String[] messageFiles) {
		
		LinkedList<Message> messageList = new LinkedList<Message>();

		for (String messageFile : messageFiles) {
			logger.debug("Reading file ==> " + messageFile);
			File file = new File(messageFile);
			FileReader fileReader = null;
			BufferedReader buffReader = null;

			try {

				fileReader = new FileReader(file);
				buffReader = new BufferedReader(fileReader);

				String readLine = buffReader.readLine();

				LinkedHashMap<String, String> messageHeaders = new LinkedHashMap<String, String>();

				StringBuilder messageContent = new StringBuilder();

				while ((readLine != null)) {

					logger.debug("Read Line ==> " + readLine);
					logger.debug("Read Line length ==> " + readLine.trim().length());
					if (readLine.trim().length() != 0) {
						// a header line without a colon names no header
						if (readLine.indexOf(":") >= 0) {
							String headerName = readLine
									.substring(0, readLine.indexOf(":"))
									.trim();
							String headerValue = readLine
									.substring(readLine.indexOf(":") + 1,
											readLine.length()).trim();
							messageHeaders.put(headerName, headerValue);
						}
					} else {
						// Everything after the first blank line is body, each line followed by
						// "\n"; a file with no blank line gives an empty body.
						while ((readLine = buffReader.readLine()) != null) {
							messageContent.append(readLine);
							messageContent.append("\n");
						}
						break;
					}
					readLine = buffReader.readLine();
				}

				// The third constructor argument is always null for messages built here.
				Message message = new Message(messageHeaders,
						messageContent.toString(), null);
				messageList.addLast(message);

			}

			catch (FileNotFoundException fe) {

				logger.error("FileNotFoundException " + fe);

			} catch (IOException e) {
				logger.error("IOException " + e);
			} finally {

				if (buffReader != null) {
					try {
						buffReader.close();
					} catch (IOException e) {
						logger.error("IOException " + e);
					}
				}

				if (fileReader != null) {
					try {
						fileReader.close();
					} catch (IOException e) {
						logger.error("IOException " + e);
					}
				}
			}

		}
		return messageList;
	}
	
	/**
	 * Invalidates the entire session, not just the analyser attributes, so ProcessMapOutput,
	 * MessageAnalyserFilter and anything else stored there are lost before the viewer page is
	 * shown.
	 */
	private void defaultForward(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
		logger.debug("Default Forward");
		HttpSession session = request.getSession();
		if(session != null) {
			logger.debug("Removing the attribute from session");
			session.invalidate();
		}
		forward(request, response, "../docroot/jsp/platform/messageViewer.jsp");
	}

}
