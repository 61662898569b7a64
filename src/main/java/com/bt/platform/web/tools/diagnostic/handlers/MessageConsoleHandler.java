/*
 * Serves a browser for log files under the message root. A GET either lists a folder's files
 * through the message viewer JSP, filtered by modification window and by content, or returns a
 * single file as escaped HTML. handleGetRequest reads the filter parameters and copies them into
 * request attributes, then picks the target from openFile or the remembered log folder.
 * isAccessible checks every target before it is opened, and getFilteredChildren reads those
 * attributes back when it builds its FileFilter. The chosen log folder lives in a static field, so
 * it persists across requests and is shared by all threads using this class, and POST is rejected.
 */
package com.bt.platform.web.tools.diagnostic.handlers;

import com.bt.platform.utils.logger.log4j.Log4jLogger;
import com.bt.platform.utils.utilities.DateUtils;
import com.bt.platform.utils.utilities.FileUtils;
import com.bt.platform.utils.utilities.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * Purpose : This servlet is used for fetching the logs information on server.
 * User interface used for searching log files. 
 * 
 */

public class MessageConsoleHandler extends AbstractDiagnosticHandler {
	
	/**
	 * 
	 * 
	 * This field contains the message viewer jsp. 
	 * 
	 */
	private static final String MESSAGE_VIEWER_JSP = "../docroot/jsp/platform/messageViewer.jsp";
	
	/**
	 * 
	 * This field contains the Base directory/ location of log folder. 
	 * 
	 */
	private static String logFolderLocation="";
	/**
	 * SimpleDateFormat keeps mutable parse state and is not thread-safe, so each thread gets its
	 * own instance. The same pattern formats the enddate attribute and parses the enddate
	 * parameter inside the filter.
	 */
	private static final ThreadLocal<SimpleDateFormat> USER_DATE_FORMAT= new ThreadLocal<SimpleDateFormat>() {
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		}
	};
	/**
	 * 
	 * @return the messageViewer jsp 
	 * 
	 */     

	@Override
	protected String getDefaultForwardURL() {
		return MESSAGE_VIEWER_JSP;
		   
	}
	

	/**
	 * 
	 * This method is used to list or display the log files on server for the request. 
	 * 
	 * 
	 */
	
	@Override
	protected void handleGetRequest(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {

		// All five parameters are optional; a missing one comes back as null and is passed on
		// unchanged as an attribute.
		String reqLogFolder=request.getParameter("logFolder");
		String pattern=request.getParameter("Pattern");
		String isRegex=request.getParameter("regex");
		String lastNdays=request.getParameter("LastNdays");
		String lastNScale=request.getParameter("lastNscale");
		// if the requested base directory is not blank then set it as base dir/ location
		// of the filter application
		if(!StringUtils.isEmpty(reqLogFolder)){
			
				File logFolderFile = new File(reqLogFolder);
				// A folder that does not exist stops the request with an error message and leaves
				// the remembered folder unchanged.
				if(!logFolderFile.exists()){
					request.setAttribute("errorMessage", "The requested directory does not exist");
					forward(request, response, MESSAGE_VIEWER_JSP);
					return;
					
				}
				// Only the existence check guards this assignment; readability and the
				// message-root check happen later in isAccessible, when the folder is actually
				// opened.
				logFolderLocation=reqLogFolder;
			    logger.debug("Log folder is set to :" + logFolderLocation);
			}
		    // These attributes must be set before getFilteredChildren runs, because it reads
		    // Pattern, regex and LastNdays back from the request attributes rather than from the
		    // parameters.
		    request.setAttribute("Pattern", pattern);
		    request.setAttribute("regex", isRegex);
			request.setAttribute("LastNdays", lastNdays);
		    request.setAttribute("lastNscale", lastNScale);
			// The current time fills the end date field of the page; the filter itself reads the
			// enddate parameter, not this attribute.
			request.setAttribute("enddate",USER_DATE_FORMAT.get().format(new Date()));
		
		String file_folder = request.getParameter("openFile");
         
		// An explicit openFile wins; otherwise the remembered folder is used, and if that is empty
		// too the page is shown without a listing.
		if(StringUtils.isEmpty(file_folder)){
			
			if(!StringUtils.isEmpty(logFolderLocation)){
				file_folder=logFolderLocation;
			}
			
		}
		
		/**
		 * Set the attribute with the requested file or directory name 
		 */
		request.setAttribute("logFolder", file_folder);
		logger.debug("Checking contents of folder:" + file_folder);
		if(!StringUtils.isEmpty(file_folder)){
			
			File requestedFile=new File(file_folder);
			/**
			 * Check that the requested file or directory can be read 
			 */
			if(!isAccessible(requestedFile)){
				request.setAttribute("errorMessage", "The requested directory/file is not accessible");
				logger.debug("The requested directory/file is not accessible:" + file_folder);
				forward(request, response, MESSAGE_VIEWER_JSP);
				return;
			}
			if(requestedFile.isDirectory()){
				request.setAttribute("directory", requestedFile);
				// listFiles returns null on an I/O error, so the JSP receives either the filtered
				// array or null.
				request.setAttribute("children", getFilteredChildren(requestedFile, request));
				forward(request, response, MESSAGE_VIEWER_JSP);
				return;
			}else{
				// A plain file bypasses the JSP: the whole file is read into memory and written as
				// the response body.
				response.getWriter().write(readFileAsHtmlFormattedString(file_folder));
				return;
			}
		}else{
			forward(request, response, MESSAGE_VIEWER_JSP);
			return;
		}
	}
	
	/**
	 * Lists the children of the directory, filtered by modification period and content pattern.
	 */
	private File[] getFilteredChildren(File requestedFile, HttpServletRequest request) {
		String pattern = (String)request.getAttribute("Pattern");
		String regex = (String)request.getAttribute("regex");
		String lastNdays = (String)request.getAttribute("LastNdays");
		// Unlike the three values above, the scale and the end date come from request parameters.
		String lastNScale=request.getParameter("lastNscale");
		String endDate =request.getParameter("enddate");
		
		FileFilter fileFilter = new FileFilter() {

			@Override
			public boolean accept(File f) {
				
				// The date window applies to files only; directories pass both filters, so the
				// listing keeps them and the user can move into them.
				if(!f.isDirectory() && lastNdays!=null && !lastNdays.equals("")){
					
					// A non-numeric LastNdays throws NumberFormatException out of accept, since
					// this parse sits outside the try below.
					int daysOrHours=Integer.parseInt(lastNdays);
					long startInMillis;
					long periodEndMillis; 
					try{
						// A missing or malformed enddate parameter lands in the catch, so the
						// window then ends at the current time.
						startInMillis = USER_DATE_FORMAT.get().parse(endDate).getTime();
						periodEndMillis = DateUtils.getEndOfDay(startInMillis);
					}catch(Exception e){
						logger.warn("End Date not formatted properly, taking current time", e);
						startInMillis=new Date().getTime();
						periodEndMillis = startInMillis;
					}
					
					long prevInMillis;
					 
					// The unit sets the lookback. For LastNdays 2 the start moves back 172,800,000
					// ms with days, 7,200,000 ms with hrs, and 120,000 ms for any other scale,
					// which is treated as minutes. The long literals keep the multiplication in
					// long arithmetic.
					if("days".equals(lastNScale)){
						prevInMillis=startInMillis-daysOrHours*24L*60*60*1000;
					}else if("hrs".equals(lastNScale)){
						prevInMillis=startInMillis-daysOrHours*60L*60*1000;
					}else{
						prevInMillis=startInMillis-daysOrHours*60L*1000;
					}
					
					long dateModified= f.lastModified();
					// A file passes only if its modification time lies within prevInMillis to
					// periodEndMillis, both ends inclusive.
					if (dateModified < prevInMillis){
						return false;
					}else if(dateModified > periodEndMillis){
						return false;
					}
					
				}if(!f.isDirectory() && pattern!=null && !pattern.equals("")){
					boolean isRegex=false;
					if(regex!=null && regex.equals("true")){
						isRegex=true;
					}
					
					BufferedReader br = null;
					try{
						br = new BufferedReader(new FileReader(f));
						StringBuilder sb = new StringBuilder();
						String str = null;
						// Lines are appended without separators and the search covers everything
						// read so far. A match may therefore span a line break, the read stops at
						// the first hit, and a file with no match is read to the end.
						while((str=br.readLine())!=null){
							sb.append(str);
							if(isRegex){
								if (Pattern.compile(pattern).matcher(sb).find()) {
									return true;
								}
							}else{
								if(sb.indexOf(pattern)>=0)
									return true;
							}
						}
						// A file that cannot be opened or read is logged and excluded rather than
						// failing the whole listing.
						return false;
					}catch(Exception e){
						getLogger().error("Exception in opening file :"+ f,e);
						return false;
					}finally{
						if(br!=null){
							try{
								br.close();
							}catch(Exception ee){
								ee.printStackTrace();
							}
						}
					}
					
				}
				return true;
			}
			
		};
		
		request.setAttribute("FileFilter", fileFilter);
		return requestedFile.listFiles(fileFilter);
	}

	private boolean isAccessible(File requestedFile) {
		/**
		 * A file/folder is accessible if it can be read and lies in the message folder
		 */
		String messageRoot = Log4jLogger.getMessageRoot();
		// FileUtils.isWithin confines access to the directory from Log4jLogger.getMessageRoot;
		// with no message root configured, nothing is accessible.
		if(requestedFile!=null && requestedFile.canRead() && messageRoot!=null && FileUtils.isWithin(new File(messageRoot), requestedFile)){
			return true;
		}else{
			return false;
		}
	}


	
	@Override
	protected void handlePostRequest(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
     // Only GET is served; every POST goes to the error response.
     error(request, response, "POST not supported", null);
	}
	
	
	
/**
 * 
 * @param fileName
 * @return
 * @throws IOException
 * 
 * This methods returns the data to the caller in a formatted manner
 *  
 */
	private String readFileAsHtmlFormattedString(String fileName) throws IOException {
		StringBuilder contents = new StringBuilder();
		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new FileReader(fileName));
			// Each line is emitted with < and > replaced by entities and followed by a br tag, so
			// the raw log text shows as separate lines in the browser.
			contents.append("<html><body>");
			String str;
	
			while ((str = reader.readLine()) != null) {
				str=str.replaceAll("<", "&lt;");
				str=str.replaceAll(">", "&gt;");

				contents.append(str);
				contents.append("<br>\n");
			}
		
			contents.append("</body></html>");
		} finally {
			// A failure while closing is logged and does not replace the content already read.
			try{
				if(reader!=null)
					reader.close();
			}catch(Exception e){
				getLogger().error("Exception in closing reader", e);
			}
		}
		return contents.toString();
	}
   }
