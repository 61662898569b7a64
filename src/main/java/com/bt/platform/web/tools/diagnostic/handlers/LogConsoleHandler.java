/*
 * Serves a diagnostic web page that searches log files in a folder given by request parameters. It
 * either streams the matching lines to the browser as escaped HTML or summarises the process
 * instances found in them. GET and POST both go through process, which keeps the last non-empty
 * form values in static fields shared by all requests and then dispatches on which parameter is
 * present. getFiles and LogFileFilter choose files by name prefix and modification window and sort
 * them oldest first. createFilteredFile writes matching lines to a temporary file, which
 * showFileContents streams and then deletes. listPids parses lines with a regex built from the
 * log4j layout, gathers per-instance data into maps, derives action durations with
 * computeTransitionActionTimes and forwards the maps to a JSP as request attributes.
 */
package com.bt.platform.web.tools.diagnostic.handlers;

import com.bt.platform.utils.logger.Logger;
import com.bt.platform.utils.utilities.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Diagnostic handler that filters log files and shows the filtered output in
 * a browser, or lists the process instances found in the logs.
 */

public class LogConsoleHandler extends AbstractDiagnosticHandler {
	private static final String LOG_FILTER_JSP = "../docroot/jsp/platform/logFilter.jsp";
	private static final String LOG_PROCESS_LIST_JSP = "../docroot/jsp/platform/logProcessList.jsp";
	/**
	 * Line count used as the flush threshold, both when writing the temporary filtered file and
	 * when streaming it to the response.
	 */
	private static final int PAGE_SIZE = 100;
	/**
	 * Last non-empty form values, held in static fields so that every later request, from any
	 * client, sees them echoed back by process.
	 */
	private static String logFolderLocation = "";
	private static String logFile = "";
	private static String lastNDays = "1";
	/**
	 * Default log4j conversion pattern. The two converters below translate only %d, %p with
	 * optional width, %t and %m%n, so any other token stays in the regex as literal text.
	 */
	private static String logPattern = "%d %5p [%t] - %m%n";
	/**
	 * With false, ModTimestampComparator orders files by ascending modification time, so the
	 * oldest file is read first.
	 */
	private static Comparator<File> dscComp = new ModTimestampComparator(false);
	private static String lastNScale = "";
	/**
	 * Parses and formats the enddate form field. It is wrapped in a ThreadLocal because a
	 * SimpleDateFormat instance must not be shared between threads.
	 */
	private static final ThreadLocal<SimpleDateFormat> USER_DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		}
	};
	public static final String STARTTIME = "StartTime";
	public static final String ENDTIME = "EndTime";
	/**
	 * Matches a timestamp with a four-digit year and three-digit milliseconds, the same layout
	 * that LOG_DATE_FORMAT parses.
	 */
	private static final String TIME_PATTERN_STR = "\\d\\d\\d\\d-\\d+-\\d+\\s\\d+:\\d+:\\d+,\\d\\d\\d";
	/**
	 * Because the leading .* is greedy, group 1 captures the last timestamp on the line when there
	 * are several.
	 */
	private static final Pattern LOG_TIME_PATTERN = Pattern
			.compile(".*(" + TIME_PATTERN_STR + ").*");
	/**
	 * Marker text. Everything after it on the line is taken as the action class name.
	 */
	private static final String EXECUTING_TRANSITION_ACTION = "Executing transition action :class ";
	private static final ThreadLocal<SimpleDateFormat> LOG_DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
		}
	};

	/**
	 * Prefix of a nested-cause line. The text after it, up to the first colon, is used as the
	 * exception class for grouping.
	 */
	private static final String CAUSED_BY = "Caused by: ";

	/**
	 * Turns a log4j layout into a regex whose two groups are the thread name split at its first
	 * colon. Brackets and parentheses are escaped first, so the classes and groups inserted
	 * afterwards stay unescaped. The level becomes an uncaptured run of letters after optional
	 * spaces. Example: with the default layout, a thread field [Order:42] yields group 1 Order and
	 * group 2 42, which listPids reads as process name and instance id.
	 */
	private static Pattern converLog4jPatternPid(String string) {
		string = string.replace("[", "\\[");
		string = string.replace("]", "\\]");
		string = string.replace("(", "\\(");
		string = string.replace(")", "\\)");
		string = string.replace("%d", TIME_PATTERN_STR);
		string = string.replaceAll("%[\\d]*p", "[\\\\s]*[a-zA-Z]+");
		string = string.replace("%t", "(\\w+):(.*)");
		string = string.replace("%m%n", ".*");
		return Pattern.compile(string);
	}

	/**
	 * Same translation as converLog4jPatternPid, except that the level is also captured. With the
	 * default layout, group 1 is the level, group 2 the thread text before its first colon and
	 * group 3 the rest. The timestamp uses a looser digits-only form and is not captured.
	 */
	private static Pattern converLog4jPatternWthGrp(String string) {
		string = string.replace("[", "\\[");
		string = string.replace("]", "\\]");
		string = string.replace("(", "\\(");
		string = string.replace(")", "\\)");
		string = string.replace("%d", "\\d+-\\d+-\\d+\\s\\d+:\\d+:\\d+,\\d+");
		string = string.replaceAll("%[\\d]*p", "[\\\\s]*([a-zA-Z]+)");
		string = string.replace("%t", "(\\w+):(.*)");
		string = string.replace("%m%n", ".*");
		return Pattern.compile(string);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getDefaultForwardURL() {
		return LOG_FILTER_JSP;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void handlePostRequest(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// Any exception from process, including a NumberFormatException from a missing or
		// non-numeric LastNdays, is reported through error with a generic message.
		try {
			process(request, response);
		} catch (Exception th) {
			error(request, response, "Internal error.", th);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void handleGetRequest(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// Same handling as for POST; both verbs run the same dispatch.
		try {
			process(request, response);
		} catch (Exception th) {
			error(request, response, "Internal error.", th);
		}
	}

	/**
	 * Writes every line of the selected files that passes isMatch to a new temporary file in the
	 * log folder and returns that file's absolute path. When inclProcessEx is set, the stack trace
	 * that follows a matched process-exception line is copied too, even if its lines fail the
	 * filters.
	 */
	private String createFilteredFile(HttpServletRequest request,
			boolean inclProcessEx) throws IOException {

		File[] files = getFiles(request, dscComp);
		String logFolder = request.getParameter("logFolder");
		String baseFileName = request.getParameter("BaseFileName");
		if (!logFolder.endsWith("\\") && !logFolder.endsWith("/"))
			logFolder += "/";

		String fileName = logFolder + baseFileName;
		String modFileName = fileName.replaceAll("\\\\", "&");
		modFileName = modFileName.replaceAll("/", "&");

		// Level, process name and instance id are compared against the groups this regex extracts,
		// so the logPattern parameter must describe the real layout of the files.
		Pattern extracterPattern = converLog4jPatternWthGrp(request
				.getParameter("logPattern"));
		String logLevel = request.getParameter("LogLevel");
		String pName = request.getParameter("ProcessName");
		String timeStamp = request.getParameter("TimeStamp");
		if (timeStamp == null)
			timeStamp = "";
		String pId = request.getParameter("ProcessInstanceId");
		String patternStr = request.getParameter("Pattern");
		if (patternStr == null)
			patternStr = "";

		String regex = request.getParameter("regex");
		Pattern pattern = null;
		// When regex is true, the text is compiled and patternStr is set to null, so isMatch
		// applies a full-line regex match instead of a substring test. An invalid expression
		// throws PatternSyntaxException before any file is read.
		if (patternStr != null && !patternStr.equals("")
				&& "true".equals(regex)) {
			pattern = Pattern.compile(patternStr);
			patternStr = null;
		}
		// System.nanoTime gives each call its own name, and any existing file with that name is
		// removed before the file is created.
		File tmpFile = new File(logFolder + "/" + "tmp" + System.nanoTime());
		if (tmpFile.exists())
			tmpFile.delete();

		tmpFile.createNewFile();
		String str;
		FileWriter writer = null;
		try {
			writer = new FileWriter(tmpFile);
			int linesInBuff = 0;
			for (File file : files) {
				BufferedReader reader = null;
				try {
					reader = new BufferedReader(new FileReader(file));
					str = reader.readLine();

					while (str != null) {
						if (isMatch(str, logLevel, pName, pId, timeStamp,
								pattern, patternStr, extracterPattern)) {
							// Flushes once more than PAGE_SIZE lines have been written since the
							// last flush, then restarts the count.
							if (linesInBuff > PAGE_SIZE) {
								linesInBuff = 0;
								writer.flush();
							}
							writer.write(str);
							writer.write("\n");
							linesInBuff++;
							// Following lines that look like stack-trace output (exception or
							// error text, at frames, Caused by, ... N more) are copied without
							// filtering. The first line that does not look like that stays in str
							// and is tested by the outer loop without another readLine, so it is
							// not skipped.
							if (str.contains("Exception in process execution")) {
								if (inclProcessEx) {// load all lines associated
													// with the exception from
													// here
									str = reader.readLine();
									while (str != null
											&& (str.contains("Exception")
													|| str.contains("nested exception")
													|| str.contains("Error")
													|| str.matches("\\s*at.*")
													|| str.startsWith("Caused by") || str
														.matches("\\s*\\.+ \\d+ more"))) {
										writer.write(str);
										writer.write("\n");
										linesInBuff++;
										str = reader.readLine();
									}
								} else {
									str = reader.readLine();
								}
							} else {
								str = reader.readLine();
							}
						} else// not match
							str = reader.readLine();
					}// end of while
				} finally {
					try {
						if (reader != null)
							reader.close();
					} catch (Exception e) {
						getLogger().error("Exception in closing reader", e);
					}
				}
			}

			writer.flush();
		} finally {
			try {
				writer.close();
			} catch (Exception e) {
				getLogger().error("Exception in closing writer", e);
			}
		}
		return tmpFile.getAbsolutePath();
	}

	/**
	 * Decides whether one line passes every given filter; a null filter, or one
	 * StringUtils.isEmpty reports as empty, is skipped. When the extractor finds the layout in the
	 * line, level and process name must equal a captured group exactly, while the instance id only
	 * needs to occur, ignoring case, inside any group. Timestamp and plain text are substring
	 * tests on the whole line, and a compiled pattern must match the whole line.
	 */
	private boolean isMatch(String str, String logLevel, String pName,
			String pId, String timeStamp, Pattern pattern, String patternStr,
			Pattern extracterPattern) {
		// Without an extractor, each non-null filter is a plain substring test, except the
		// compiled pattern, which must match the whole line.
		if (extracterPattern == null)
			return (logLevel == null || str.contains(logLevel))
					&& (pName == null || str.contains(pName))
					&& (pId == null || str.contains(pId))
					&& (timeStamp == null || str.contains(timeStamp))
					&& (pattern == null || pattern.matcher(str).matches())
					&& (patternStr == null || str.contains(patternStr));
		else {
			Matcher matcher = extracterPattern.matcher(str);
			if (matcher.find()) {
				// Set of the captured groups. With the default layout this holds the level, the
				// process name and the instance id, for example INFO, Order and 42.
				Set<String> toks = new TreeSet<String>();
				for (int i = 1; i <= matcher.groupCount(); i++)
					toks.add(matcher.group(i));

				if (!StringUtils.isEmpty(logLevel)) {
					if (!toks.contains(logLevel))
						return false;
				}
				if (!StringUtils.isEmpty(pName)) {
					if (!toks.contains(pName))
						return false;
				}
				// Example: pId 4 accepts a line whose thread is [Order:42], because 4 is a
				// substring of the group 42 when case is ignored.
				if (!StringUtils.isEmpty(pId)) {
					boolean anyMatch = false;
					for (String ele : toks) {
						anyMatch = anyMatch
								|| ele.toUpperCase().contains(
										pId.toUpperCase());
					}
					if (!anyMatch)
						return false;
				}
				if (!StringUtils.isEmpty(timeStamp)) {
					if (!str.contains(timeStamp))
						return false;
				}
				if (!StringUtils.isEmpty(patternStr)) {
					if (!str.contains(patternStr))
						return false;
				}
				if (pattern != null) {
					if (!pattern.matcher(str).matches())
						return false;
				}
				return true;
			} else {
				if (!StringUtils.isEmpty(logLevel)) {
					if (!str.contains(logLevel))
						return false;
				}
				if (!StringUtils.isEmpty(pName)) {
					if (!str.contains(pName))
						return false;
				}
				if (!StringUtils.isEmpty(pId)) {
					if (!str.contains(pId))
						return false;
				}
				if (!StringUtils.isEmpty(timeStamp)) {
					if (!str.contains(timeStamp))
						return false;
				}
				if (!StringUtils.isEmpty(patternStr)) {
					if (!str.contains(patternStr))
						return false;
				}
				if (pattern != null) {
					return pattern.matcher(str).matches();
				}
			}
			return true;
		}
	}

	/**
	 * Streams the temporary file to the response as a minimal HTML page, with < and > escaped and
	 * a <br> after each line. In the finally block it closes and deletes the file whether or not
	 * streaming succeeded; a failure there is only logged as a warning.
	 */
	private void showFileContents(String tmpFileName,
			HttpServletRequest request, HttpServletResponse response) {
		if (tmpFileName == null) {
			error(request, response, "Temporary file has been deleted", null);
			return;
		}

		File file = new File(tmpFileName);
		BufferedReader reader = null;
		try {

			reader = new BufferedReader(new FileReader(file));
			int i = 0;
			String str = null;
			response.getWriter().append("<html><body>");
			while ((str = reader.readLine()) != null) {
				str = str.replaceAll("<", "&lt;");
				str = str.replaceAll(">", "&gt;");
				response.getWriter().append(str);
				response.getWriter().append("<br>\n");
				i++;
				// The counter is never reset, so once more than PAGE_SIZE lines have been sent,
				// the writer is flushed after every further line.
				if (i > PAGE_SIZE)
					response.getWriter().flush();
			}
			response.getWriter().append("</body></html>");
			response.getWriter().flush();

		} catch (FileNotFoundException e) {
			error(request, response, "Temporary file has been deleted", null);
			return;
		} catch (IOException e) {
			error(request, response, "Error when reading file", null);
			return;
		} finally {
			try {
				reader.close();
				file.delete();
			} catch (Throwable t) {
				this.logger
						.warn("Unable to cleanup temp file "
								+ tmpFileName
								+ " please delete it manually.", t);
			}
		}
	}

	/**
	 * Scans the selected files line by line and keeps lines whose thread field parses as name:id
	 * and passes isPidMatch. From them it builds per-instance maps: ids in first-seen order, start
	 * and end times, milestone durations, transition-action start times, exception text, and
	 * instance ids grouped by their first Caused by class. The maps are put on the request and the
	 * process list JSP is rendered.
	 */
	private void listPids(HttpServletRequest request,
			HttpServletResponse response) {
		File[] files = getFiles(request, dscComp);
		String logFolder = request.getParameter("logFolder");
		String baseFileName = request.getParameter("BaseFileName");
		String processName = request.getParameter("ProcessName");
		String processId = request.getParameter("ProcessInstanceId");
		// The filters are uppercased here and compared again, ignoring case, in isPidMatch.
		processId = processId != null ? processId.toUpperCase() : null;
		processName = processName != null ? processName.toUpperCase() : null;
		String pattern = request.getParameter("Pattern");
		String regex = request.getParameter("regex");

		if (!logFolder.endsWith("\\") && !logFolder.endsWith("/"))
			logFolder += "/";

		String fileName = logFolder + baseFileName;
		String modFileName = fileName.replaceAll("\\\\", "&");
		modFileName = modFileName.replaceAll("/", "&");

		if (files == null || files.length == 0) {
			error(request, response, "No files matched your request", null);
			return;
		}
		BufferedReader reader = null;
		try {
			// linked hash map to preserve order
			LinkedHashMap<String, String> pids = new LinkedHashMap<String, String>();
			HashMap<String, String> exceptions = new HashMap<String, String>();
			LinkedHashMap<String, String> finished = new LinkedHashMap<String, String>();
			LinkedHashMap<String, LinkedList<TransAction>> transitionActionTimes = new LinkedHashMap<String, LinkedList<TransAction>>();
			HashMap<String, HashMap<String, String>> processTimes = new HashMap<String, HashMap<String, String>>();
			HashMap<String, LinkedHashSet<String>> exceptionGroups = new HashMap<String, LinkedHashSet<String>>();
			// Instances whose first Caused by class is already grouped. Later causes of the same
			// instance go only into its exception text.
			HashSet<String> exceptionGroups_DonePids = new HashSet<String>();
			Pattern curPidPattern = converLog4jPatternPid(request
					.getParameter("logPattern"));

			if (curPidPattern == null) {
				logger.error("Could not determine log pattern for " + fileName);
				error(request, response,
						"Internal error, refer log for details.", null);
				return;
			}

			for (File file : files) {
				if (file.exists()) {
					reader = new BufferedReader(new FileReader(
							file));
					String str = reader.readLine();
					boolean read = true;
					while (str != null) {
						read = true;
						Matcher pidMatcher = curPidPattern.matcher(str);
						if (pidMatcher.matches()) {
							String curPid = pidMatcher.group(2);
							String curPname = pidMatcher.group(1);
							String mileStoneEndStr = "Milestone :" + curPname
									+ " duration: ";

							if (isPidMatch(str, curPid, curPname, processId,
									processName, pattern, regex)) {
								pids.put(curPid, curPname);

								// A start line creates a fresh time map, replacing any earlier
								// start or end recorded for the same id, while an end line adds to
								// the existing map.
								if (str.contains("State:Start")) {
									Matcher m = LOG_TIME_PATTERN.matcher(str);
									if (m.matches()) {
										HashMap<String, String> times = new HashMap<String, String>(
												4);
										times.put(STARTTIME, m.group(1));
										processTimes.put(curPid, times);
									}
								}

								if (str.contains("Executing node:End")) {
									Matcher m = LOG_TIME_PATTERN.matcher(str);
									if (m.matches()) {
										HashMap<String, String> times = processTimes
												.get(curPid);
										if (times == null)
											times = new HashMap<String, String>(
													4);
										times.put(ENDTIME, m.group(1));
										processTimes.put(curPid, times);
									}
								}

								// Example: Milestone :Order duration: 1530ms stores 1530 for the
								// instance. The text between the marker and the first ms is kept
								// as a string, not parsed.
								if (str.contains(mileStoneEndStr)) {
									String mileStoneTime = str
											.substring(str.indexOf(mileStoneEndStr)
													+ mileStoneEndStr.length());
									mileStoneTime = mileStoneTime
											.substring(0, mileStoneTime
													.indexOf("ms"));
									finished.put(curPid, mileStoneTime);
								}

								if (str.contains(EXECUTING_TRANSITION_ACTION)) {
									String className = str
											.substring(str
													.indexOf(EXECUTING_TRANSITION_ACTION)
													+ EXECUTING_TRANSITION_ACTION
															.length());
									// Actions are appended in log order.
									// computeTransitionActionTimes relies on this order to take
									// each action's end from the next action's start.
									Matcher m = LOG_TIME_PATTERN.matcher(str);
									if (m.matches()) {
										LinkedList<TransAction> action = transitionActionTimes
												.get(curPid);
										if (action == null) {
											action = new LinkedList<LogConsoleHandler.TransAction>();
											transitionActionTimes.put(curPid,
													action);
										}

										TransAction ta = new TransAction();
										ta.setActionClass(className);
										ta.setTimeStarted(m.group(1));
										action.add(ta);
									}

								}

								// The two lines after the exception line are kept unconditionally.
								// Lines are then read until the next line matching the thread
								// layout, and only Caused by lines are kept. That next line stays
								// in str with read set to false, so the outer loop processes it
								// instead of skipping it.
								if (str.contains("Exception in process execution")) {
									StringBuilder sb = new StringBuilder();
									sb.append(reader.readLine() + "\n");
									sb.append(reader.readLine() + "\n");
									str = reader.readLine();

									while (str != null) {
										pidMatcher = curPidPattern
												.matcher(str);
										if (pidMatcher.matches()) {// next pid
																	// has
																	// started
											read = false;
											break;
										}

										if (str.startsWith(CAUSED_BY)) {
											sb.append(str + "\n");
											if (!exceptionGroups_DonePids
													.contains(curPid)) {
												// collect the exceptions for
												// grouping
												String exceptionClsName = str
														.substring(
																str.indexOf(CAUSED_BY)
																		+ CAUSED_BY
																				.length());
												// Example: Caused by: java.io.IOException: disk full
												// is grouped under java.io.IOException.
												if (exceptionClsName.indexOf(':') >= 0)
													exceptionClsName = exceptionClsName.substring(0, exceptionClsName.indexOf(':'));

												LinkedHashSet<String> excpnPidList = exceptionGroups
														.get(exceptionClsName);
												if (excpnPidList == null) {
													excpnPidList = new LinkedHashSet<String>();
													exceptionGroups.put(
															exceptionClsName,
															excpnPidList);
												}
												excpnPidList.add(curPid);
												exceptionGroups_DonePids
														.add(curPid);
											}
										}
										str = reader.readLine();
									}
									// At end of file, read is cleared so that the outer loop sees
									// str as null and ends.
									if (str == null)
										read = false;
									exceptions.put(curPid, sb.toString());
								}
							}
						}
						if (read)
							str = reader.readLine();
					}
					reader.close();
				}
			}
			// The ids are copied in reverse, so the JSP receives the most recently first-seen
			// instance first.
			String[] pidArr = pids.keySet().toArray(new String[0]);
			LinkedHashMap<String, String> reversedPids = new LinkedHashMap<String, String>();
			for (int i = pidArr.length - 1; i >= 0; i--) {
				reversedPids.put(pidArr[i], pids.get(pidArr[i]));
			}

			request.setAttribute("PIDS", reversedPids);
			request.setAttribute("Exceptions", exceptions);
			request.setAttribute("finished", finished);
			request.setAttribute("processTimes", processTimes);
			// Fills in durations and end strings on the TransAction objects in place, before the
			// map is put on the request.
			computeTransitionActionTimes(processTimes, transitionActionTimes);
			request.setAttribute("transitionActionTimes", transitionActionTimes);
			request.setAttribute("exceptionGroups", exceptionGroups);
			forward(request, response, LOG_PROCESS_LIST_JSP);
		} catch (FileNotFoundException fe) {
			error(request, response, "File not found ", fe);
			return;
		} catch (IOException e) {
			error(request, response, "File not found ", e);
			return;
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (Exception e) {
				getLogger().error("Exception in closing reader", e);
			}
		}

	}

	/**
	 * For each instance, sets every action's duration to the next action's start minus its own,
	 * and its end string to the next start formatted with LOG_DATE_FORMAT. The last action ends at
	 * the instance's EndTime when one was recorded and parses; otherwise its timeTaken stays -1
	 * and its end string stays null. Example: actions starting at 10:00:00,000 and 10:00:01,500
	 * give the first a duration of 1500 ms.
	 */
	private void computeTransitionActionTimes(
			HashMap<String, HashMap<String, String>> processTimes,
			LinkedHashMap<String, LinkedList<TransAction>> transitionActionTimes) {

		for (String pid : transitionActionTimes.keySet()) {
			// -1 marks that no usable end time was found for this instance.
			long procEndTime = -1;
			String pEndStr = null;
			if (processTimes != null && processTimes.get(pid) != null) {
				pEndStr = processTimes.get(pid).get(ENDTIME);
				if (pEndStr != null) {
					try {
						procEndTime = LOG_DATE_FORMAT.get().parse(pEndStr).getTime();
					} catch (ParseException e) {
						logger.warn("Unknown log date format", e);
					}
				}
			}

			LinkedList<TransAction> trans = transitionActionTimes.get(pid);
			for (int i = 0; trans != null && i < trans.size() - 1; i++) {
				trans.get(i).setTimeTaken(
						trans.get(i + 1).getTimeStarted().getTime()
								- trans.get(i).getTimeStarted().getTime());
				trans.get(i).setTimeEndedStr(
						LOG_DATE_FORMAT.get().format(trans.get(i + 1)
								.getTimeStarted()));
			}

			if (procEndTime != -1 && trans != null && trans.size() > 0) {
				trans.getLast().setTimeTaken(
						procEndTime - trans.getLast().getTimeStarted().getTime());
				trans.getLast().setTimeEndedStr(pEndStr);
			}
		}
	}

	/**
	 * Accepts a line when the instance id and process name taken from it contain the requested
	 * values, ignoring case. The Pattern parameter must then match the whole line as a regex when
	 * regex is true, or otherwise occur in it as plain text. Empty filters are skipped.
	 */
	private boolean isPidMatch(String str, String curPid, String curPname,
			String processId, String processName, String pattern, String regex) {

		if (!StringUtils.isEmpty(processId)) {
			if (!curPid.toUpperCase().contains(processId.toUpperCase()))
				return false;
		}
		if (!StringUtils.isEmpty(processName)) {
			if (!curPname.toUpperCase().contains(processName.toUpperCase()))
				return false;
		}
		if ("true".equals(regex) && !StringUtils.isEmpty(pattern)) {
			if (!str.matches(pattern))
				return false;
		} else if (!StringUtils.isEmpty(pattern)) {
			if (!str.contains(pattern))
				return false;
		}

		return true;
	}

	/**
	 * Orders files by last modification time. With isAsc true newer files come first, with false
	 * older files come first, and equal times compare as 0.
	 */
	private static class ModTimestampComparator implements Comparator<File> {
		private boolean isAsc;

		public ModTimestampComparator(boolean isAsc) {
			this.isAsc = isAsc;
		}

		/**
		 * {@inheritDoc}
		 */
		public int compare(File f1, File f2) {
			if (isAsc) {
				if (f1.lastModified() < f2.lastModified())
					return 1;
				else if (f1.lastModified() > f2.lastModified())
					return -1;
				else
					return 0;
			} else {
				if (f1.lastModified() > f2.lastModified())
					return 1;
				else if (f1.lastModified() < f2.lastModified())
					return -1;
				else
					return 0;
			}
		}
	}

	/**
	 * Lists the entries of the logFolder parameter that LogFileFilter accepts and sorts them with
	 * fileComp. Returns null when the folder does not exist, is not a readable directory or cannot
	 * be listed.
	 */
	private File[] getFiles(HttpServletRequest request,
			Comparator<File> fileComp) {
		String lastNdays = request.getParameter("LastNdays");
		String lastNScale = request.getParameter("lastNscale");
		String baseName = request.getParameter("BaseFileName");
		String logFolder = request.getParameter("logFolder");
		String enddate = request.getParameter("enddate");
		FileFilter filter = new LogFileFilter(baseName, lastNdays, lastNScale,
				enddate);
		File dir = new File(logFolder);
		File[] results = null;
		if (dir.exists() && dir.isDirectory() && dir.canRead()) {
			results = dir.listFiles(filter);
		}
		if (results != null)
			Arrays.sort(results, fileComp);
		return results;
	}

	/**
	 * Echoes the last non-empty form values back as request attributes so the page can be rendered
	 * again prefilled. It then dispatches on the first parameter present, in the order SessionId,
	 * fetchSummary, listPids, then filterRequest or ProcessInstanceId. SessionId and the fallback
	 * case only render the filter page.
	 */
	private void process(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		if (!StringUtils.isEmpty(request.getParameter("logFolder")))
			logFolderLocation = request.getParameter("logFolder");
		if (!StringUtils.isEmpty(request.getParameter("BaseFileName")))
			logFile = request.getParameter("BaseFileName");
		if (!StringUtils.isEmpty(request.getParameter("logPattern")))
			logPattern = request.getParameter("logPattern");
		if (!StringUtils.isEmpty(request.getParameter("LastNdays")))
			lastNDays = request.getParameter("LastNdays");
		if (!StringUtils.isEmpty(request.getParameter("lastNscale")))
			lastNScale = request.getParameter("lastNscale");

		request.setAttribute("logFolder", logFolderLocation);
		request.setAttribute("BaseFileName", logFile);
		request.setAttribute("logPattern", logPattern);
		request.setAttribute("LastNdays", lastNDays);
		request.setAttribute("lastNscale", lastNScale);
		// The end date field is always reset to the current time, in the dd-MM-yyyy HH:mm:ss
		// format that LogFileFilter parses.
		request.setAttribute("enddate", USER_DATE_FORMAT.get().format(new Date()));
		if (request.getParameter("SessionId") != null) {
			request.setAttribute("SessionId", request.getParameter("SessionId"));
		} else if (request.getParameter("fetchSummary") != null) {
			// fetch PIDs
			listPids(request, response);
			return;
		} else if (request.getParameter("listPids") != null) {
			listPids(request, response);
			return;
		} else if (request.getParameter("filterRequest") != null
				|| request.getParameter("ProcessInstanceId") != null) {

			String tmpFileName = createFilteredFile(request, true);
			// The SessionId attribute is set, but the response is written directly by
			// showFileContents rather than through a forward.
			String sessionId = "" + System.currentTimeMillis();
			request.setAttribute("SessionId", sessionId);
			showFileContents(tmpFileName, request, response);
			return;

		}

		forward(request, response, LOG_FILTER_JSP);

	}

	/**
	 * Accepts files, not directories, whose name starts with baseName and whose last modification
	 * lies in a window, bounds included. The window ends at endDate, or now, and reaches back
	 * lastNdays units of the chosen scale.
	 */
	private class LogFileFilter implements FileFilter {
		private String lastNdays;
		private String baseName;
		private long periodEndMillis;
		private long periodStartMillis;

		public LogFileFilter(String baseName, String lastNdays,
				String lastNScale, String endDate) {
			this.lastNdays = lastNdays;
			this.baseName = baseName;
			// A null or non-numeric count throws NumberFormatException here, before any file is
			// listed.
			int daysOrHours = Integer.parseInt(lastNdays);
			try {
				// The end date must use the dd-MM-yyyy HH:mm:ss format. A null value means now,
				// and an unparsable value falls back to the current time with a warning.
				if (endDate != null)
					periodEndMillis = USER_DATE_FORMAT.get().parse(endDate).getTime();
				else
					periodEndMillis = (new Date()).getTime();
			} catch (Exception e) {
				logger.warn("End Date not formatted properly, taking current time", e);
				periodEndMillis = (new Date()).getTime();
			}
			// The long literal makes each product a long, so large counts do not overflow int.
			// Example: 2 with hrs gives a start 7,200,000 ms before the end. Any scale other than
			// days or hrs is read as minutes.
			if ("days".equals(lastNScale)) {
				periodStartMillis = periodEndMillis - (daysOrHours * (24 * 60 * 60 * 1000L));
			} else if ("hrs".equals(lastNScale)) {
				periodStartMillis = periodEndMillis - (daysOrHours * (60 * 60 * 1000L));
			} else {// for mins
				periodStartMillis = periodEndMillis - (daysOrHours * (60 * 1000L));
			}
		}

		public boolean accept(File f) {
			if (f.isDirectory())
				return false;
			if (!StringUtils.isEmpty(baseName)){
				if (!f.getName().startsWith(baseName))
					return false;
			}

			if (lastNdays != null && !lastNdays.equals("")) {
				long dateModified = f.lastModified();
				if (dateModified < periodStartMillis)
					return false;
				if (dateModified > periodEndMillis)
					return false;
			}

			return true;
		}
	}

	/**
	 * Bean for one transition action of an instance, put on the request for the process list JSP.
	 * timeTaken stays -1 until computeTransitionActionTimes finds an end for it.
	 */
	public static class TransAction {
		private String actionClass;
		private Date timeStarted;
		private String timeStartedStr;
		private String timeEndedStr;
		private long timeTaken = -1;

		public String getActionClass() {
			return actionClass;
		}

		public void setActionClass(String actionClass) {
			this.actionClass = actionClass;
		}

		public Date getTimeStarted() {
			return timeStarted;
		}

		public void setTimeStarted(Date timeStarted) {
			this.timeStarted = timeStarted;
		}

		public long getTimeTaken() {
			return timeTaken;
		}

		public void setTimeTaken(long timeTaken) {
			this.timeTaken = timeTaken;
		}

		/**
		 * Stores the raw text before parsing, so the string survives a parse failure. In that case
		 * timeStarted keeps its previous value, which is null for a new object.
		 */
		public void setTimeStarted(String string) {
			try {
				timeStartedStr = string;
				timeStarted = LOG_DATE_FORMAT.get().parse(string);
			} catch (ParseException e) {
				Logger.getLogger(LogConsoleHandler.class).warn(
						"Unparsable date format in log", e);
			}
		}

		public String getTimeEndedStr() {
			return timeEndedStr;
		}

		public void setTimeEndedStr(String timeEndedStr) {
			this.timeEndedStr = timeEndedStr;
		}

		public String getTimeStartedStr() {
			return timeStartedStr;
		}

		public void setTimeStartedStr(String timeStartedStr) {
			this.timeStartedStr = timeStartedStr;
		}
	}
}
