/*
 * Scans log files in a folder for workflow trace lines and builds, per process instance id, a
 * FilteredLogOutput holding the states, decisions, transition actions, exceptions, logged messages
 * and child processes seen for that instance. getFilteredLogOutput lists the matching files with
 * getFiles and turns the configured log4j layout into a regex. It then feeds each file line by
 * line to buildFilteredLogOutput, which updates one shared LinkedHashMap keyed by the id found in
 * each line. Results from separate calls, such as runs over different file prefixes, can be
 * combined with mergeFilteredLogOutput, which empties its inputs and sorts each instance's state
 * list with the shared NodeComparator.
 */
package com.bt.platform.web.tools.log;

import com.bt.platform.utils.logger.Logger;
import com.bt.platform.utils.utilities.StringUtils;
import com.bt.platform.web.tools.log.models.ProcessState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogAnalyserImpl implements LogAnalyserIfc {

	private static Logger logger = Logger.getLogger(LogAnalyserImpl.class);
	
	/**
	 * Passing false selects the branch of ModTimestampComparator that orders files by lastModified
	 * oldest first, so lines are fed in file age order and later files overwrite last-timestamp
	 * values set from earlier ones.
	 */
	private static Comparator<File> dscComp = new ModTimestampComparator(false);
	/**
	 * Shared by every merge to order each process's state list once all maps are combined.
	 */
	private static NodeComparator comparator = new NodeComparator();

	@Override
	public Map<String, FilteredLogOutput> getFilteredLogOutput(AnalyserFilter filter) {
       
		readLocalConfiguration(filter);
		
		// Every call builds a fresh map, so results from several filters have to be combined
		// through mergeFilteredLogOutput.
		return buildFilteredLog(filter);
	}

	private void readLocalConfiguration(AnalyserFilter filter) {
	}


	@Override
	public Map<String, FilteredLogOutput> mergeFilteredLogOutput(List<Map<String, FilteredLogOutput>> list) {

		 // A null list is logged and answered with null rather than an empty map, so callers must
		 // check for it.
		 if (list == null) {
			 logger.error("Erroneous call");
			 return null;
		 }
		
		 
		 long startTime = System.currentTimeMillis();
		 // Insertion-ordered, so ids appear in the order they are first met across the list's
		 // maps.
		 Map<String, FilteredLogOutput> FilteredLogOutputMap = new LinkedHashMap<String, FilteredLogOutput>();
		 
		Iterator<Map<String, FilteredLogOutput>> listIterator= list.iterator();
		
		while (listIterator.hasNext()){
			
			Map<String, FilteredLogOutput> FilteredLogOutputMaptmp = listIterator.next();
			
			Iterator<String> keyIterator = FilteredLogOutputMaptmp.keySet().iterator();
			
			while(keyIterator.hasNext()) {
			
				String processId = keyIterator.next();
				FilteredLogOutput outputtmp = FilteredLogOutputMaptmp.get(processId);	
				String processName = outputtmp.getProcessName();
				
				 // The first map containing an id seeds a fresh output; later maps append their
				 // states to it, so an id seen in two maps ends up with both state lists.
				 FilteredLogOutput output = FilteredLogOutputMap.get(processId);
				 if (output == null) {
					 output = new FilteredLogOutput(processName, processId);
				 }
					
				 output.addProcessStateList(outputtmp.getProcessStateList());
				 // The last timestamp is overwritten, not compared: the value from the map
				 // processed last wins, e.g. a list of [m1 holding 500, m2 holding 300] leaves
				 // 300.
				 output.setLastTimeStampMsecs(outputtmp.getLastTimeStampMsecs());
				 FilteredLogOutputMap.put(processId, output);
				 // Each source output is cleared once its states are handed over, and the source
				 // maps are emptied below, so inputs cannot be reused after a merge.
				 outputtmp.clear();
			}
			FilteredLogOutputMaptmp.keySet().clear();
			FilteredLogOutputMaptmp.values().clear();
			FilteredLogOutputMaptmp.clear();
			
			
		}
		
		 // States appended from several maps are in list order, not event order, so each list is
		 // sorted only after all maps have been merged.
		 sortFilteredLogOutputMap(FilteredLogOutputMap);	
		 
		// The caller's list is emptied as well.
		list.clear();
		long endTime = System.currentTimeMillis();
		logger.debug("Time Taken in Merging/Sorting in secs: " + (endTime - startTime)/Constants.ONE_SECOND_IN_MILLIS);
		return FilteredLogOutputMap;
	}

	private void sortFilteredLogOutputMap(Map<String, FilteredLogOutput> FilteredLogOutputMap) {
		Iterator<String> filteredIterator = FilteredLogOutputMap.keySet().iterator();
		while(filteredIterator.hasNext()) {
			String processID = filteredIterator.next();
			FilteredLogOutput output = FilteredLogOutputMap.get(processID);
			// Collections.sort reorders the list returned by getProcessStateList in place, so the
			// sorted order is kept in the output objects themselves.
			Collections.sort(output.getProcessStateList(),comparator);
		}
		
	}
	
	// Turns a log4j layout pattern into a regex whose groups 1 and 2 are the process name and id taken from %t
	private static Pattern converLog4jPatternPid(String string) {
		logger.debug("log4jPattern ---> " + string);
		// Brackets and parentheses are escaped before any regex fragments containing their own
		// brackets are inserted, so only the layout's literal characters get escaped.
		string = string.replace("[", "\\[");
		string = string.replace("]", "\\]");
		string = string.replace("(", "\\(");
		string = string.replace(")", "\\)");
		// %d becomes a digit shape of four year digits, then month, day, hour, minute and second
		// fields of any width, then a comma and three millisecond digits.
		string = string.replace("%d", "\\d\\d\\d\\d-\\d+-\\d+\\s\\d+:\\d+:\\d+,\\d\\d\\d");
		// Any %p with an optional width, such as %5p, becomes optional whitespace followed by
		// letters, which covers padded levels like ' INFO'.
		string = string.replaceAll("%[\\d]*p", "[\\\\s]*[a-zA-Z]+");
		// %t becomes two groups split at the first colon: group 1 takes word characters, group 2
		// the rest up to what the layout requires next; with main's layout, '[Order:AF-1] [] - x'
		// yields Order and AF-1.
		string = string.replace("%t", "(\\w+):(.*)");
		// Because the result is used with matches(), every line must fit the whole layout from
		// start to end to be parsed.
		string = string.replace("%m%n", ".*");
		logger.debug("createPidExtracterPattern ---> " + string);
		// With main's layout '%d %5p [%t] [] - %m%n' the result is the date shape, a space, the
		// level shape, a space, then \[(\w+):(.*)\] \[\] - .*.
		return Pattern.compile(string);
	}
	
	private Map<String, FilteredLogOutput> buildFilteredLog(AnalyserFilter filter){
		
        // Shared across all files of this call and filled by buildFilteredLogOutput; keys are the
        // ids exactly as written in the lines.
        Map<String, FilteredLogOutput> map          = new LinkedHashMap<String, FilteredLogOutput>();
              
        HashSet<String> processInstanceIdSet = new HashSet<String>();
        HashSet<String> processNameSet = new HashSet<String>();
        
        logger.debug("buildFilteredLog Method Starts");
        logger.debug("LogFilter Criteria: " + filter);

      // Getting files in the folder
      File[] files = getFiles(filter, dscComp);
      
      
 
	      String    logFolder      =     filter.getFolderName();
	      String    baseFileName    =     filter.getBaseFileName();

	     
	      
	      String    processName     =     filter.getProcessName();
	
	      String    processId       =     filter.getProcessInstanceId();
	      // The filter id is upper-cased, and ids read from lines are upper-cased to match it.
	      processId =  (processId != null)   ? processId.toUpperCase()  : null;
	   
	      logger.debug("processId ---> " + processId);
	      
	      processName = (processName != null) ? processName.toUpperCase()   : null;
	      
	      logger.debug("processName ---> " + processName);
	     
	      
	      // Appends a separator so fileName below joins folder and base name; a folder already
	      // ending in either kind of slash is left as it is.
	      if (!(logFolder.endsWith("\\") || logFolder.endsWith("/"))) {
	         logFolder +=  "/";
	      }

	    
	      
	      String fileName = logFolder + baseFileName;

	      logger.debug("fileName ---> " + fileName);
	      
	     // modFileName maps both kinds of separator to '&' and is only logged.
	     String modFileName = fileName.replaceAll("\\\\", "&");
	      
	      logger.debug("modFileName ---> " + modFileName);
	      
	      modFileName = modFileName.replaceAll("/", "&");
	      
	      logger.debug("modFileName ---> " + modFileName);

	      
	      // No matching files gives an empty map, not null; getFiles returns null when the folder
	      // is missing or unreadable.
	      if((files==null) || files.length==0)
		        {
		           logger.error("No files matched your request");
		           return map;
		        }
	        else{
	        	
	           Pattern curPidPattern = converLog4jPatternPid(filter.getLogPattern());
	           if( curPidPattern == null)
	           {
	        	   logger.error("Could not determine log pattern for "+ fileName);
	        	   return map;
	           }
	           logger.debug("curPidPattern ---> " + curPidPattern.toString());
	           
	           int numberOfFiles = files.length;
	    	   int counter=0;
		           
	    	  
	    	   // With no id in the filter the set stays empty, and isPidMatch then accepts every
	    	   // line that fits the layout.
	    	   if (processId != null)
	    		   processInstanceIdSet.add(processId);
	    	   processNameSet.add(processName);
	           // Files arrive oldest first from getFiles, so state lists and last timestamps build
	           // up in file age order.
	           for (counter=0; counter < numberOfFiles; counter++) {
	      				
				   // A file listed earlier can be gone by now; this check skips it rather than
				   // failing the whole scan.
				   if(files[counter].exists())
				   {
					   buildFilteredLogOutput(map,processInstanceIdSet,processNameSet,files[counter], curPidPattern,filter);		   	      			
				   }
				  	
				}
	           
	        
	           logger.debug("Total Number of Files Read ======> "+ numberOfFiles);
	           logger.debug("buildFilteredLog Method Ends");
	        }
     
      return map;
	}



	private void buildFilteredLogOutput(
			Map<String, FilteredLogOutput> map,
			HashSet<String> processInstanceIdSet,
			HashSet<String> processNameSet, 
			File file, 
			Pattern  curPidPattern,
			AnalyserFilter filter) {
           
		
        String line = null;
        FileReader fileReader = null;
        BufferedReader reader = null;
        Matcher m = null;
        // timeStamp and m are reused by every label check below; each check reassigns them before
        // use.
        String timeStamp = null;
        try{
        // FileReader reads text files in the default encoding.
         fileReader = new FileReader(file);

        // Always wrap FileReader in BufferedReader.
         reader = new BufferedReader(fileReader);

        // Each line is checked against every label in turn, not as alternatives, so one line
        // containing several labels updates the output once per label.
        while((line = reader.readLine()) != null) {
        	
        	Matcher pidMatcher = curPidPattern.matcher(line);
        	
        	// Lines not fitting the whole layout, such as continuation lines without the timestamp
        	// prefix, are skipped.
        	if (pidMatcher.matches()){
        		
        		//Extracting ProcesslId to know which line to parse
        		String curPid = pidMatcher.group(2);
        		
        		String curPname = pidMatcher.group(1);
        		
        		// The map is keyed by curPid as written, not upper-cased, so ids differing only in
        		// case get separate entries even though the filter compares them
        		// case-insensitively.
        		if (isPidMatch(curPid,curPname,processInstanceIdSet, processNameSet)){
        			
        			String processStateLabel = "";
    			    // 1L marks a time not yet parsed; when it is still 1L at the update, the
    			    // filter's end time is stored as the last timestamp instead.
    			    long timeStampms = 1L;

        				processStateLabel = "Executing node: State: ";
        				
        				// The text after the label up to the end of the line becomes the node
        				// name, e.g. '... Executing node: State: Validate' yields 'Validate'.
        				if(line.contains(processStateLabel)) {	
        					
        					
        					m= Constants.LOG_TIME_PATTERN.matcher(line);
        					
        					
        					// LOG_TIME_PATTERN is matched against the whole line and its group 1
        					// holds the timestamp text; lines it does not match add nothing.
        					if (m.matches()) 
        					{
        				          String processStateLabelStr = 
        				        		  line.substring(
        				        				  line.indexOf(processStateLabel) + processStateLabel.length(),
        				        				  line.length()
        				        				 );
        				           timeStamp = m.group(1);
        				          try{
        				        	  timeStampms =    Constants.LOG_DATE_FORMAT.parse(timeStamp).getTime();
        				          }catch(ParseException e){
        				        	  logger.error("Unable to parse time format " + timeStamp); 
        				        	  // A bad timestamp skips the rest of this line, including all
        				        	  // later label checks.
        				        	  continue;
        				          }
        				          
        				  
        				          // The output is created on the first sighting of an id, so the
        				          // process name recorded is the one from that first matching
        				          // line.
        				          FilteredLogOutput output = map.get(curPid);
        				          		
	        				     if(output == null)
	        				      output = new FilteredLogOutput(curPname, curPid);
	        				     
	        				     
	        				     output.addProcessState(processStateLabelStr, timeStampms, "STATE_NODE");
	        				     if(timeStampms != 1L)
	        				     output.setLastTimeStampMsecs(timeStampms);
	        				     else   
	        				    	 output.setLastTimeStampMsecs(filter.getEndTimeStampSystemTimeinMilliSecs());
	        				     map.put(curPid, output);
        					}
        				}
        				
        				// Handled the same way as the state node, but recorded as DECISION_NODE.
        				processStateLabel = "Executing node: Decision: ";
        				
        				if(line.contains(processStateLabel)) {	
        					
        					m= Constants.LOG_TIME_PATTERN.matcher(line);
        					
        					if (m.matches()) 
        					{
        				          String processStateLabelStr = 
        				        		  line.substring(
        				        				  line.indexOf(processStateLabel) + processStateLabel.length(),
        				        				  line.length()
        				        				 );
        				           timeStamp = m.group(1);
        				          try{
        				        	  timeStampms =    Constants.LOG_DATE_FORMAT.parse(timeStamp).getTime();
        				          }catch(ParseException e){
        				        	  logger.error("Unable to parse time format " + timeStamp); 
        				        	  continue;
        				          }
        				          
        				  
        				          FilteredLogOutput output = map.get(curPid);
        				          if(output == null)
	        				      output = new FilteredLogOutput(curPname, curPid);
	        				      
	        				     
	        				     output.addProcessState(processStateLabelStr, timeStampms, "DECISION_NODE");
	        				     if(timeStampms != 1L)
	        				     output.setLastTimeStampMsecs(timeStampms);
	        				     else   
	        				    	 output.setLastTimeStampMsecs(filter.getEndTimeStampSystemTimeinMilliSecs());
	        				     map.put(curPid, output);
        					}
        				}
        			
        				
        				processStateLabel = "Transitioning to node: ";
        				
        				/** The target node becomes the output event name of the last state node. */
        				
        				if(line.contains(processStateLabel)) {	
        					
        					m= Constants.LOG_TIME_PATTERN.matcher(line);
        					if (m.matches()) 
        					{
        				          String processStateLabelStr = 
        				        		  line.substring(
        				        				  line.indexOf(processStateLabel) + processStateLabel.length(),
        				        				  line.length()
        				        				 );
        				           timeStamp = m.group(1);
        				          try{
        				        	  timeStampms =    Constants.LOG_DATE_FORMAT.parse(timeStamp).getTime();
        				          }catch(ParseException e){
        				        	  logger.error("Unable to parse time format " + timeStamp); 
        				        	  continue;
        				          }
        				          
        				  
        				          FilteredLogOutput output = map.get(curPid);
        				          
        				          // Only an existing output is touched: a transition seen before
        				          // any node for the id is dropped, as is one for which
        				          // getLastState finds no STATE_NODE.
        				          if(output != null) {
        				        	  
	        				     				      
	        				     ProcessState state = output.getLastState("STATE_NODE");
	        				     if (state != null){
	        				     state.setOutputEventName(processStateLabelStr);
	        				     map.put(curPid, output);
	        				     }
        				          }
        					}
        				}

        				
      				
        				processStateLabel = "Executing transition action :";
        				
        				if(line.contains(processStateLabel)) {        					
        					
        					m= Constants.LOG_TIME_PATTERN.matcher(line);
        					
        					if (m.matches()) 
        					{
        				          String processStateLabelStr = 
        				        		  line.substring(
        				        				  line.indexOf(processStateLabel) + processStateLabel.length(),
        				        				  line.length()
        				        				 );
        				           timeStamp = m.group(1);
        				          try{
        				        	  timeStampms =    Constants.LOG_DATE_FORMAT.parse(timeStamp).getTime();
        				          }catch(ParseException e){
        				        	  logger.error("Unable to parse time format " + timeStamp); 
        				        	  continue;
        				          }
        				          
        				  
        				          FilteredLogOutput output = map.get(curPid);
        				          if(output == null)
	        				      output = new FilteredLogOutput(curPname, curPid);
	        				     
        				          // Keeps the text after the last dot, e.g. 'com.x.SendAction'
        				          // gives 'SendAction'; with no dot, lastIndexOf returns -1 and
        				          // the whole text is kept.
        				          String transitionActionclassStr = 
        				        	 processStateLabelStr.substring(processStateLabelStr.lastIndexOf(".")+1);
	        				     output.addProcessState(transitionActionclassStr, timeStampms, "TRANSITION_ACTION_TYPE");

	        				     if(timeStampms != 1L)
	        				     output.setLastTimeStampMsecs(timeStampms);
	        				     else   
	        				    	 output.setLastTimeStampMsecs(filter.getEndTimeStampSystemTimeinMilliSecs());
	        				     map.put(curPid, output);
        					}
        				}
        				
        				/** The text from "Exception in" to the end of the line is kept as an exception node. */
        				
        				processStateLabel = "Exception in"; 
        				
	            		if(line.contains(processStateLabel)) {        					
	        					
	        					m= Constants.LOG_TIME_PATTERN.matcher(line);
	        					
	        					if (m.matches()) 
	        					{
	        				          // Unlike the other labels, the cut starts at the label
	        				          // itself, so 'Exception in' stays part of the recorded name.
	        				          String processStateLabelStr = 
	        				        		  line.substring(
	        				        				  line.indexOf(processStateLabel), 
	        				        				  line.length()
	        				        				 );
	        				           timeStamp = m.group(1);
	        				          try{
	        				        	  timeStampms =    Constants.LOG_DATE_FORMAT.parse(timeStamp).getTime();
	        				          }catch(ParseException e){
	        				        	  logger.error("Unable to parse time format " + timeStamp); 
	        				        	  continue;
	        				          }
	        				          
	        				  
	        				          FilteredLogOutput output = map.get(curPid);
	        				          
	        				          if(output == null)
		        				      output = new FilteredLogOutput(curPname, curPid);   
		        				      
		        				     output.addProcessState(processStateLabelStr, timeStampms, "EXCEPTION_NODE_TYPE");
		        				     if(timeStampms != 1L)
		        				     output.setLastTimeStampMsecs(timeStampms);
		        				     else   
		        				    	 output.setLastTimeStampMsecs(filter.getEndTimeStampSystemTimeinMilliSecs());
		        				     map.put(curPid, output);
	        					}
	        				}

	            		/**
	            		 * A logged message turns the last transition action into a MESSAGE_LOGGED state
	            		 * with the message as its output event name.
	            		 */
	            		processStateLabel = "message logged:";
	        				
	            		if(line.contains(processStateLabel)) {        					
	        					
	        					m= Constants.LOG_TIME_PATTERN.matcher(line);
	        					
	        					if (m.matches()) 
	        					{
	        				          String processStateLabelStr = 
	        				        		  line.substring(
	        				        				  line.indexOf(processStateLabel) + processStateLabel.length(),
	        				        				  line.length()
	        				        				 );
	        				           timeStamp = m.group(1);
	        				          try{
	        				        	  timeStampms =    Constants.LOG_DATE_FORMAT.parse(timeStamp).getTime();
	        				          }catch(ParseException e){
	        				        	  logger.error("Unable to parse time format " + timeStamp); 
	        				        	  continue;
	        				          }
	        				          
	        				  
	        				          FilteredLogOutput output = map.get(curPid);
	        				          if(output != null)
		        				      {
		        				    	  // The state getLastState returns for
		        				    	  // TRANSITION_ACTION_TYPE is relabelled; with no such
		        				    	  // state, or no output for the id, the message is
		        				    	  // dropped.
		        				    	  ProcessState processState = output.getLastState("TRANSITION_ACTION_TYPE");	
		        				    	  
		        				    	  if(processState != null)
		        				    	  {
		        				    	  // The last timestamp is set to the filter's end time
		        				    	  // rather than the message time, while the message time
		        				    	  // becomes the state's start time.
		        				    	  output.setLastTimeStampMsecs(filter.getEndTimeStampSystemTimeinMilliSecs());
		        				    	  String action = processState.getProcessStateName();
		        				    	  processState.setOutputEventName(processStateLabelStr);
		        				    	  processState.setProcessStateName(action);
		        				    	  processState.setProcessStateType("MESSAGE_LOGGED");
		        				    	  processState.setTimeStartedSystemTimeMillisecs(timeStampms);
		        				    	  map.put(curPid, output);
		        				    	  }
		        				      }
	        				     
	        				    
	        					}
	        				}
	            		
	            		timeStampms = 1L;
	            		processStateLabel = "Transitioning process";
		        		
		        		if(line.contains(processStateLabel)) {  
		        			
		        			// The text after 'Process:' is split at its first colon into child
		        			// name and instance id, e.g. 'Process:Billing:AB-12' gives Billing and
		        			// AB-12; this split runs before the timestamp check.
		        			String processName_InstanceId = line.substring(line.indexOf("Process:") + "Process:".length());
			        		String childprocessInstanceId = processName_InstanceId.substring(processName_InstanceId.indexOf(":")+1);
			        		String childprocessName       = processName_InstanceId.substring(0,processName_InstanceId.indexOf(":"));
		        			m= Constants.LOG_TIME_PATTERN.matcher(line);		        			
		        				  		        			
		        			if(m.matches()) {
		        				
		        				timeStamp = m.group(1);
		        				try{
		      		        	  timeStampms =    Constants.LOG_DATE_FORMAT.parse(timeStamp).getTime();
		      		          }
		        				catch(ParseException e){
		      		        	// Unlike the other labels, a bad timestamp here is only logged,
		      		        	// and the line still goes on to update the child.
		      		        	logger.error("Unable to parse time format " + timeStamp); 
		      		          }
		        				
		        				FilteredLogOutput output = map.get(curPid);
		        				// This continue only skips the remaining work for this line, since
		        				// this is the last label check.
		        				if(output == null)
		        		        	continue;
		        				
		        				// The last transition action is turned into a child process entry:
		        				// its action name moves to the input event, and the child's name
		        				// and id replace the name, the process id and the output event.
		        				ProcessState child = output.getLastState("TRANSITION_ACTION_TYPE");
		        				
		        				if(child == null)
		        					continue;
		        				child.setProcessId(childprocessInstanceId);
		        				child.setInputEventName(child.getProcessStateName());
		        				child.setProcessStateName(childprocessName);
		        				child.setOutputEventName(childprocessInstanceId);
		        				child.setProcessStateType("CHILD_PROCESS_TYPE");
		        				map.put(curPid, output);

		        			}
		        		}
        			
        		}
        	}
        	
        
        }   
        
       
      
        
    }
        catch(IOException e)
        {
            // A read error ends this file's scan; entries already put in the map stay, and the
            // caller moves on to the next file.
            logger.error("Exceptions occured while closing the buffer ", e); 
        }
         finally{
        	 
        	// Each reader is closed in its own try, so a failure closing one still lets the other
        	// be attempted.
        	if (fileReader != null)
        	try {
        		fileReader.close();
        	}catch(IOException e){
        		logger.error("IOExceptions ocured while closing the fileReader "+ e);
        	}
        	
        	
        	if (reader != null)
        	try {
        		reader.close();
        	}catch(IOException e){
        		logger.error("IOExceptions ocured while closing the reader "+ e);
        	}
        	
        	
        	 
        }
    
       
	}

	private boolean isPidMatch(String curPid,
			String curPname,
			HashSet<String> processIdSet, 
			HashSet<String> processNameSet) {
		
		
		// A null or empty id set accepts every line.
		if ( (processIdSet == null) || processIdSet.size() == 0) {
			return true;
		}
		else {
		
	    	Iterator<String> processIDIterator = processIdSet.iterator();
	    	while (processIDIterator.hasNext()) {	    		
	    		 String processId = processIDIterator.next();
	    		 // Prefix match on the upper-cased line id against set entries already upper-cased
	    		 // by buildFilteredLog: filter 'AF-KSU-1' matches both 'af-ksu-1' and 'AF-KSU-10'.
	    		 if (curPid.toUpperCase().startsWith(processId))
	    		 return true;
	    	}
	    	
	    	return false;
			
		 
		}
		
	}

	/**
	 * Returns null when the folder is missing, is not a directory, is unreadable, or cannot be
	 * listed; otherwise returns the filtered files sorted with fileComp.
	 */
	private File[] getFiles(AnalyserFilter logfilter, Comparator<File> fileComp) {
     
		 String baseFileName = logfilter.getBaseFileName();
		
	     String logFolder = logfilter.getFolderName();
	     
	     long endDate = logfilter.getEndTimeStampSystemTimeinMilliSecs();
	     long startDate = logfilter.getStartTimeStampSystemTimeinMilliSecs(); 
	     
	     
	     FileFilter filter = new LogFileFilter(baseFileName,startDate,endDate);
	     
	  
	      File dir = new File(logFolder);

	      File[] results = null;
	      if(dir.exists() && dir.isDirectory() && dir.canRead())
	      results = dir.listFiles(filter);
	      
	      if (results != null)
	      Arrays.sort(results,fileComp);
	      
	      
	      return results;
	}
	
	/**
	 * Orders files by lastModified: isAsc true puts newer files first, false puts older files
	 * first, and equal times compare as 0.
	 */
	private static class ModTimestampComparator implements Comparator<File> {
	    
	    private boolean isAsc;
	    
	    public ModTimestampComparator(boolean isAsc) {
	        this.isAsc = isAsc;
	    }
	    
	    @Override
	    public int compare(File f1, File f2) {
	        if(isAsc) {
	            if(f1.lastModified() < f2.lastModified()) {
	                return 1;
	            } else if(f1.lastModified() > f2.lastModified()) {
	                return -1;
	            } else {
	                return 0;
	            }
	        } else {
	            if(f1.lastModified() > f2.lastModified()) {
	                return 1;
	            } else if(f1.lastModified() < f2.lastModified()) {
	                return -1;
	            } else {
	                return 0;
	            }
	        }
	    } 
	}
	
	/**
	 * Accepts plain files whose name starts with the base name, when one is set, and whose
	 * lastModified lies between the start and end times, both ends inclusive.
	 */
	private class LogFileFilter implements FileFilter {


		private String baseName;
		private long periodStartMillis;
		private long periodEndMillis ;
		
		public LogFileFilter(String baseName, long startDate, long endDate){

			this.baseName = baseName;
			periodEndMillis = endDate;
			periodStartMillis = startDate;
			
		}
		  @Override
		  public boolean accept(File f) {
		       if (f.isDirectory()) {
		           return false;
		       }
		       
		       if (!StringUtils.isEmpty(baseName) &&
		    		   !f.getName().startsWith(baseName)) {
		    	   return false; 
		       }
		              
		       long lastModified = f.lastModified();
		       
		       // With start 0 and end at the current time, as in main, every file modified up to
		       // now passes the time checks.
		       if (lastModified < periodStartMillis) {
		           return false;
		       }
		       if (lastModified > periodEndMillis) {
		           return false;
		       }
		      
		       return true;
		   }
		
	}
	
	
	
	/**
	 * Runs the analyser with prefixes 'manage1' and 'managed', merges the two results, then runs
	 * prefix 'manage' once, which reads every file of both earlier sets, and compares the string
	 * forms of the two outcomes.
	 */
	public static void main (String[] args) throws ParseException {
		  LogAnalyserImpl logImp = new LogAnalyserImpl();
	         AnalyserFilter filter = new AnalyserFilter();
	          filter.setBaseFileName("manage1");
	          filter.setFolderName("C:\\Users\\sampleuser\\Sample Data\\logs\\Exceptions");
	          filter.setLogPattern("%d %5p [%t] [] - %m%n");
	          filter.setStartTimeStampSystemTimeinMilliSecs(0);
	          filter.setEndTimeStampSystemTimeinMilliSecs(System.currentTimeMillis());
	          filter.setProcessInstanceId("AF-KSU-738753");
	        
	         Map<String, FilteredLogOutput> map1 = logImp.getFilteredLogOutput(filter);
	         
	         
	       
	         // The same filter object is changed between runs, so only the base name differs.
	         filter.setBaseFileName("managed");
	         Map<String, FilteredLogOutput> map2 = logImp.getFilteredLogOutput(filter);
	         
	         
	         List<Map<String, FilteredLogOutput>> list = new LinkedList<Map<String, FilteredLogOutput>>();
	         
	         list.add(map1);
	         list.add(map2);
	   
	         // The merge empties map1, map2 and the list, so they cannot be inspected afterwards.
	         Map<String, FilteredLogOutput> map3 = logImp.mergeFilteredLogOutput(list);
	         
	         String outputWithTwoCalls = map3.toString();
	         
	         
	         filter.setBaseFileName("manage");
			 Map<String, FilteredLogOutput> map11 = logImp.getFilteredLogOutput(filter);
			
			 List<Map<String, FilteredLogOutput>> listt = new LinkedList<Map<String, FilteredLogOutput>>();
	         
	         listt.add(map11);
	         
	         Map<String, FilteredLogOutput> map33 = logImp.mergeFilteredLogOutput(listt);
	         
	         
	         String outputWithOneCall = map33.toString();
	         
	         
	         // Only equality is logged; a mismatch produces no output.
	         if (outputWithOneCall.equals(outputWithTwoCalls))
	         {
	        	 logger.debug("Outputs are same");
	         }
	      
	  }
}
