/*
 * Runs the SQL text from the "sqlquery" request parameter and shows the rows on a table page.
 * process builds the query with getSQLQuery and reads header names from the query text with
 * getColumnNames. It then fetches rows through a shared HibernateDelegator, turns every cell into
 * a string, and forwards with the data, columns and last SQL as request attributes. Subclasses can
 * change the query source and cell formatting by overriding getSQLQueryString and getStringValue,
 * because both getSQLQuery and getColumnNames read the query through getSQLQueryString.
 */
package com.bt.platform.web.tools.diagnostic.handlers;

import com.bt.platform.services.persistence.Query;
import com.bt.platform.services.persistence.SQLQueryC;
import com.bt.platform.services.persistence.hibernate.HibernateDelegator;
import com.bt.platform.utils.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *This class provides the functional    execution of the Query which sports 
 *to visualise the complex reports or executes the generic queries.
 *
 */
public class DBReportHandler extends AbstractDiagnosticHandler {
	
	private static Logger logger = Logger.getLogger(DBReportHandler.class);
	
	private static final String TABLE_DATA_PAGE = "../docroot/jsp/platform/tableData.jsp";
	
	private static HibernateDelegator persistenceService = new HibernateDelegator(true);

	@Override
	protected void handleGetRequest(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		process(request, response);
	}

	@Override
	protected void handlePostRequest(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		process(request, response);
	}

	protected void process(HttpServletRequest request,HttpServletResponse response){

			Query sqlQuery = getSQLQuery(request);
		    
			// The form is shown only when the runtime class is exactly this one and not a
			// subclass, or when the request has a "withform" parameter.
			if(getClass().getName().equals(DBReportHandler.class.getName()) ||
			request.getParameter("withform") != null){
				request.setAttribute("showform", true);
			}
            
			// With no query, the default page, which is the table page itself, is shown without
			// data.
			if(sqlQuery == null){
				forward(request, response, getDefaultForwardURL());
				return;
			}
			
			try{
				// Headers come from parsing the query text, not from result metadata, so they are
				// upper-cased and keep any aliases or expressions as written.
				List<String> columnNames = getColumnNames(request);
				List resultData = persistenceService.fetch(sqlQuery);
				List output = serializeObjectsToString(resultData);
				request.setAttribute("data", output);
				request.setAttribute("columns", columnNames);
				request.setAttribute("lastSQL", sqlQuery.getQueryString());
				forward(request,response,TABLE_DATA_PAGE);
			} catch(Throwable e){
				error(request, response,"Error while executing query.",e);
			}
		}

	    /**
	     * Replaces each element of the fetched list in place. A multi-column row (Object[])
	     * becomes an array of strings, and a single-column value becomes one string. The same list
	     * object is returned.
	     */
	    private List serializeObjectsToString(List resultData) {

	    	int i =0;
	    	for(Object obj : (List<Object>) resultData){
	    		if(obj instanceof Object[]){
	    			Object[] objArr = (Object[]) obj;
	    			Object[] stringArr = new Object[objArr.length];
		    		int j =0;
		    		for(Object item : objArr){
		    			stringArr[j] = getStringValue(item);
		    			j++;
		    		}
		    		resultData.set(i, stringArr);
	    		}
	    		else{
	    			resultData.set(i, getStringValue(obj));
	    		}
	    		
	    		i++;
	    	}
	    	
			return resultData;
		}

		/**
		 * String.valueOf turns a null cell into the text "null".
		 */
		protected String getStringValue(Object value){
	    	return String.valueOf(value);
	    }

		private Query getSQLQuery(HttpServletRequest request) {
			
	    	String queryStr = getSQLQueryString(request);
	    	if(queryStr == null){
	    		return null;
	    	}
	    	return new SQLQueryC(queryStr, new HashMap());
	    }

	    protected List<String> getColumnNames(HttpServletRequest request) {
	    	
			String queryStr = getSQLQueryString(request);
			if(queryStr == null){
				return new ArrayList<String>();
			}
			List<String> list = new ArrayList<String>();
			// Example: "select a, count(b), c from t" is upper-cased, runs of spaces are
			// collapsed, each ", " is joined into ",", the text up to and including "SELECT " is
			// dropped, and it is cut at the first whole word FROM, which leaves "A,COUNT(B),C ".
			queryStr = queryStr.trim().toUpperCase().replaceAll("[ ]+", " ").replaceAll("\\, ",",");
			queryStr = queryStr.substring(queryStr.indexOf("SELECT")+"SELECT".length()+1);
			queryStr = queryStr.split("\\bFROM\\b", 2)[0];
			
			// Each pass takes one column. If "(" comes before the next comma, or there is no
			// comma, it takes the expression up to the first ")". Otherwise it takes the text up
			// to the comma, and when neither is present it takes the rest. Tracing "A,COUNT(B),C "
			// gives A, then COUNT(B), then C.
			while(queryStr.length()>0){
				//if first index of '(' is smaller than first index of ',' break on ')'
				if(queryStr.indexOf("(")<queryStr.indexOf(",") && queryStr.indexOf("(") != -1 || queryStr.indexOf("(") != -1 && queryStr.indexOf(",") == -1)
				{
					String part = queryStr.substring(0, queryStr.indexOf(")")+1);
					list.add(part.trim());
					queryStr = queryStr.substring(queryStr.indexOf(")")+1).trim();
					if(queryStr.startsWith(",")){
						queryStr = queryStr.replaceFirst("\\,", "");
					}
				}else if(queryStr.indexOf(",")>-1){
					String part = queryStr.substring(0, queryStr.indexOf(","));
					list.add(part.trim());
					queryStr = queryStr.substring(queryStr.indexOf(",")+1).trim();
					if(queryStr.startsWith(",")){
						queryStr = queryStr.replaceFirst("\\,", "");
					}
				}else{
					list.add(queryStr.trim());
					break;
				}
			
			}
			
			return list;
		}

		protected String getSQLQueryString(HttpServletRequest request) {
			return request.getParameter("sqlquery");
		}

		@Override
		protected String getDefaultForwardURL() {
			return TABLE_DATA_PAGE;
		}

		@Override
		protected Logger getLogger() {
			return logger;
		}

}
