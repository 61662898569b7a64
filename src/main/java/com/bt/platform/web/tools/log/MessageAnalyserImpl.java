/*
 * Collects message log files for a time period into a map keyed by process instance id, and merges
 * several such maps. getFilteredMessageOutput walks the log folder with MessageFolderFilter, going
 * down through date folders, then hour folders, then channel folders. It keeps a map from each
 * matching channel folder path to its date. MessageFileFilter then runs over each channel folder,
 * parses the process id and time from each file name, and appends a Message to the shared output
 * map as a side effect. mergeFilteredMessageOutput combines such results per process id and
 * empties its inputs.
 */
package com.bt.platform.web.tools.log;

import com.bt.platform.utils.logger.Logger;
import com.bt.platform.utils.utilities.StringUtils;
import com.bt.platform.web.tools.log.models.Message;

import java.io.File;
import java.io.FileFilter;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MessageAnalyserImpl implements MessageAnalyserIfc{
	private static Logger logger = Logger.getLogger(MessageAnalyserImpl.class);

	/**
	 * Returns a LinkedHashMap from process instance id to the messages found for it, in the order
	 * the ids were first met while listing folders.
	 */
	@Override
	public Map<String, FilteredMessageOutput> getFilteredMessageOutput(AnalyserFilter filter) {
		readLocalConfiguration(filter);
		return buildFilteredMessage(filter);
	}
	
	private void readLocalConfiguration(AnalyserFilter filter){

	}

	@Override
	public Map<String, FilteredMessageOutput> mergeFilteredMessageOutput(List<Map<String, FilteredMessageOutput>> list) {
		if(null == list){
			logger.error("Erroneous call");
			return null;
		}
		Map<String,FilteredMessageOutput> FilteredMessageOutputMap = new LinkedHashMap<String,FilteredMessageOutput>();
		Iterator<Map<String,FilteredMessageOutput>> listIterator = list.iterator();
		while(listIterator.hasNext()){
			Map<String,FilteredMessageOutput> FilteredMessageOutputMaptmp = listIterator.next();
			Iterator<String> keyIterator = FilteredMessageOutputMaptmp.keySet().iterator();
			while(keyIterator.hasNext()){
				String processId = keyIterator.next();
				FilteredMessageOutput outputtmp = FilteredMessageOutputMaptmp.get(processId);
				String channelID = outputtmp.getChannelID();
				long endTime = outputtmp.getEndTimeStampInMsecs();
				FilteredMessageOutput output = FilteredMessageOutputMap.get(processId);
				if(null == output){
					// The first occurrence of an id creates a fresh output, so the caller's
					// objects are not reused in the result.
					output = new FilteredMessageOutput(channelID,processId,endTime);
				}
				output.addMessageList(outputtmp.getMessageList());
				output.setEndTimeStampInMsecs((outputtmp.getEndTimeStampInMsecs()));
				FilteredMessageOutputMap.put(processId, output);
				// The source output, each source map and the list itself are emptied, so callers
				// must not read their inputs after merging.
				outputtmp.clear();
			}	
			FilteredMessageOutputMaptmp.keySet().clear();
			FilteredMessageOutputMaptmp.values().clear();
			FilteredMessageOutputMaptmp.clear();
		}
		list.clear();
		return FilteredMessageOutputMap;
	}
	
	private Map<String,FilteredMessageOutput> buildFilteredMessage(AnalyserFilter filter) {		
		HashMap<String, FilteredMessageOutput> map = new LinkedHashMap<String, FilteredMessageOutput>();
		logger.debug ("buildFilteredMessage Method Starts");
		logger.debug("LogFilter Criteria: " + filter);
		
		// Keys are channel folder paths and values are the dates of their hour folders, in listing
		// order.
		HashMap<String, Date> folderDateMap = getFolders(filter);
		// now get relevant files
		getFiles(folderDateMap,filter,map);
		folderDateMap.keySet().clear();
		folderDateMap.values().clear();
		folderDateMap.clear();
		return map;
	}
	
	private void getFiles(HashMap<String, Date> map, AnalyserFilter logfilter, HashMap<String, FilteredMessageOutput> outputMap) {
		String baseFileName = logfilter.getBaseFileName();
		String processInstanceId = logfilter.getProcessInstanceId();
		long endDateMsecs = logfilter.getEndTimeStampSystemTimeinMilliSecs();
		long startDateMsecs = logfilter.getStartTimeStampSystemTimeinMilliSecs();		
		Calendar startCalendar = Calendar.getInstance();
		startCalendar.setTimeInMillis(startDateMsecs);
		Date startDate = startCalendar.getTime();
		Calendar endCalendar = Calendar.getInstance();
		endCalendar.setTimeInMillis(endDateMsecs);
		Date endDate = endCalendar.getTime();		
		// One filter instance serves every folder and writes into outputMap. The arrays returned
		// by listFiles are ignored because the filter's side effect is the result.
		FileFilter messageFilefilter = new MessageFileFilter(startDate,endDate,map, baseFileName,processInstanceId,outputMap);
		Iterator<String> fileIterator = map.keySet().iterator();
		while(fileIterator.hasNext()){
			String folder = fileIterator.next();
			File folderFile = new File(folder);
			folderFile.listFiles(messageFilefilter);
		}		
		logger.debug(("outputMap "+outputMap));
	}

	private HashMap<String, Date> getFolders(AnalyserFilter logfilter) {
		String logFolder = logfilter.getFolderName();
		String channelId = logfilter.getChannelId();
		long endDateMsecs = logfilter.getEndTimeStampSystemTimeinMilliSecs();
		long startDateMsecs = logfilter.getStartTimeStampSystemTimeinMilliSecs();		
		Calendar startCalendar = Calendar.getInstance();
		startCalendar.setTimeInMillis(startDateMsecs);
		Date startDate = startCalendar.getTime();
		Calendar endCalendar = Calendar.getInstance();
		endCalendar.setTimeInMillis(endDateMsecs);
		Date endDate = endCalendar.getTime();
		HashMap<String, Date> fileDateMap = new LinkedHashMap<String, Date>();
		FileFilter messageDirectoryfilter = new MessageFolderFilter(startDate,endDate,fileDateMap);
		File dir = new File(logFolder);
		// A missing, non-folder or unreadable log folder leaves this empty, so the method returns
		// an empty map.
		File[] tempresults = new File[0];
		if(dir.exists() && dir.isDirectory() && dir.canRead()){
			tempresults = dir.listFiles(messageDirectoryfilter);
		}
		LinkedList<String> folderList = new LinkedList<String>();
		for(File directory : tempresults){
			if(directory.exists() && directory.isDirectory() && directory.canRead()){
				// The same filter is applied one level down. Hour folders pass only if the first
				// listing already stored their parent's date in fileDateMap.
				File[] results = directory.listFiles(messageDirectoryfilter);              
				for(File fileres : results){
					Date fileresDate = fileDateMap.get(fileres.getPath());
					if(null != fileresDate && fileres.isDirectory() && fileres.canRead()){
						// Channel folders are listed unfiltered. Each keeps the date of its hour
						// folder.
						File[] channelIDFoldersArr = fileres.listFiles();//Get list of channelIDs
						for(File channelIDFile : channelIDFoldersArr){
							// Channel folder names are matched ignoring case; no channel matches all.
							if(StringUtils.isEmpty(channelId) || channelIDFile.getName().equalsIgnoreCase(channelId)){
								fileDateMap.put(channelIDFile.getPath(), fileresDate);
								folderList.addLast(channelIDFile.getPath());
							}
						}
					}
				}
			}
		}

		// Drops the date and hour folder entries the filter added, so only channel folder paths
		// remain for getFiles.
		Iterator<String> fileDateMapItr = fileDateMap.keySet().iterator();
		while(fileDateMapItr.hasNext()){
			String file = fileDateMapItr.next();
			if(!folderList.contains(file)){
				fileDateMapItr.remove();
			}
		}
		folderList.clear();
		logger.debug("Folder Map"+fileDateMap);
		return fileDateMap;
	}
	
	private class MessageFolderFilter implements FileFilter{

		private Date startDate;
		private Date endDate;
		private HashMap<String, Date> map;
	
		public MessageFolderFilter(Date startDate, Date endDate, HashMap<String, Date> map) {
			this.endDate = endDate;
			this.startDate = startDate;
			this.map = map;
		}

		/**
		 * Accepts a folder that overlaps the period and records its path and date in the shared
		 * map. Callers read that map afterwards.
		 */
		@Override
		public boolean accept(File f) {
			// Any parse failure, such as a non-numeric name or a long name shorter than ten
			// characters, is logged and the folder is rejected.
			try{
				if(!f.isDirectory()){// only folders are expected here: date folder (dd?mm?yyyy)/hour folder/channelID/.....
					return false;
				}
				String folderName = f.getName();
				// longer names are date folders, short ones are hour folders below a date folder
				if (folderName.length() > 3) {
		               int folderCreationDate = Integer.parseInt(folderName.substring(0, 2));
		               int folderCreationMonth = Integer.parseInt(folderName.substring(3, 5));
		               int folderCreationYear = Integer.parseInt(folderName.substring(6, 10));               
		               // The folder's day, from midnight, is accepted when it overlaps the period.
		               Date folderDate = new Date(folderCreationYear-1900, folderCreationMonth-1, folderCreationDate);
		               if(folderDate.before(endDate) && folderDate.getTime() + Constants.ONE_DAY_IN_MILLIS > startDate.getTime())
		               {
		                     map.put(f.getPath(), folderDate);
		                     return true;
		               }
		               else
		            	   return false;
		        } else {		       
		               // Short names must be an hour number. Surrounding spaces are trimmed.
		               int folderCreationHour = Integer.parseInt(folderName.trim());
		               File parentName = f.getParentFile();
		               String parentPath = parentName.getPath();
		               Date folderDate = map.get(parentPath);
		               if(null == folderDate){
		                     return false;
		               }
		               // The hour is set on the Date object stored for the parent date folder, and
		               // that same object is then stored under the hour folder path.
		               folderDate.setHours(folderCreationHour);
		               if(folderDate.before(endDate) && folderDate.getTime() + Constants.ONE_HOUR_IN_MILLIS > startDate.getTime()){
		                     map.put(f.getPath(), folderDate);
		                     return true;
		               }
		               return false;    
		        }
			}catch (Exception e) {
				logger.error("Exception ocurred while reading file "+e);
				return false;
			}
		}
	}
	
	/**
	 * Adds one Message per accepted file to outputMap, under the process instance id taken from
	 * the file name.
	 */
	private class MessageFileFilter implements FileFilter{
		private Date startDate;
		private Date endDate;
		private HashMap<String, Date> map;
		/**
		 * Only files whose names start with this prefix are considered.
		 */
		private String baseFileName;
		private HashMap<String, FilteredMessageOutput> outputMap;
		private final String PATH_SEPARATOR = File.separator;
		/**
		 * A file's process id must start with this value, so it acts as a prefix match.
		 */
		private String processInstanceId;

		public MessageFileFilter(Date startDate, Date endDate, HashMap<String, Date> map, String baseFileName,String processInstanceId,HashMap<String, FilteredMessageOutput> outputMap) {
			this.endDate = endDate;
			this.startDate = startDate;
			this.map = map;
			this.baseFileName = baseFileName;
			this.outputMap = outputMap;
			this.processInstanceId = processInstanceId;
		}

		@Override
		public boolean accept(File f) {
			try{
				if(f.isDirectory()){

					return false;
				}
				String fileName = f.getName();
				if(!(f.exists() && f.canRead() && fileName.startsWith(baseFileName))){
					return false;
				}
				// rejects names without a sequence part after the last '_' (throws, caught below)
				fileName.substring(fileName.lastIndexOf("_")+1,fileName.lastIndexOf("_")+4);
				// The name is split on its first and last underscore. For "Msg_A1_B2_103015_001",
				// remainingString is "A1_B2_103015", the process id becomes "A1_B2", and the time
				// is 10:30:15.
				String remainingString = fileName.substring(fileName.indexOf("_")+1,fileName.lastIndexOf("_"));
				String processInstanceIdStr = remainingString.substring(0,remainingString.lastIndexOf("_"));
				String hrminutessecs = remainingString.substring(remainingString.lastIndexOf("_")+1,remainingString.length());
				String hourStr = hrminutessecs.substring(0, 2);
				String minStr = hrminutessecs.substring(2, 4);
				String secStr = hrminutessecs.substring(4, 6);
				// The parent must be a channel folder found by getFolders. Files in other folders
				// are rejected.
				Date folderDate = map.get(f.getParent());
				if(null == folderDate){
					return false;
				}
				logger.debug( "File: " + f);
				// The parsed time is set on the channel folder's stored Date object in place.
				folderDate.setHours(Integer.parseInt(hourStr));
				folderDate.setMinutes(Integer.parseInt(minStr));
				folderDate.setSeconds(Integer.parseInt(secStr));
				// Both bounds are strict, so a file stamped exactly at the start or end of the
				// period is left out.
				if(folderDate.after(startDate) && folderDate.before(endDate) && processInstanceIdStr.startsWith(processInstanceId)){
					FilteredMessageOutput filteredMsgOutput = outputMap.get(processInstanceIdStr);
					if(null == filteredMsgOutput){
						filteredMsgOutput = new FilteredMessageOutput();
					}
					// The output's channel id holds the full parent path, while the Message below
					// gets only the last path segment.
					filteredMsgOutput.setChannelID(f.getParent());
					filteredMsgOutput.setProcessInstanceID(processInstanceIdStr);
					// Every matching file overwrites this with the filter's end time, so the
					// stored value is the period end, not a file time.
					filteredMsgOutput.setEndTimeStampInMsecs(endDate.getTime());
					LinkedList<Message> messageList = filteredMsgOutput.getMessageList();
					Message message = new Message();
					String channelIDStr = f.getParent();
					String channelID = channelIDStr.substring(channelIDStr.lastIndexOf(PATH_SEPARATOR)+1);
					message.setChannelID(channelID);
					// A copy is taken because the stored Date is changed again by the next file in
					// the same folder.
					message.setMsgDate(new Date(folderDate.getTime()));
					message.setProcessInstanceID(processInstanceIdStr);
					message.setFile(f);
					message.setMsgTimeStampInMsecs(folderDate.getTime());
					messageList.addLast(message);
					outputMap.put(processInstanceIdStr, filteredMsgOutput);
					return true;
				}else{
					return false;
				}

			}catch (Exception e) {
				logger.error("Exception ocurred while reading file "+e);
				return false;
			}
		}
	}

	

	/**
	 * Sample run over the period from the epoch to now, for process ids starting with "A" and
	 * files starting with "Msg"; the resulting map is logged at debug level.
	 */
	public static void main(String[] args) {
		AnalyserFilter filter = new  AnalyserFilter();
		filter.setEndTimeStampSystemTimeinMilliSecs(System.currentTimeMillis());
		filter.setStartTimeStampSystemTimeinMilliSecs(0L);
		filter.setProcessInstanceId("A");
		filter.setFolderName("C:\\Users\\sampleuser\\Sample Data\\getafixlogstmp\\logs\\messages\\");
		filter.setBaseFileName("Msg");
		MessageAnalyserImpl impl = new MessageAnalyserImpl();
		logger.debug("MAP: "+impl.getFilteredMessageOutput(filter));
	}
}
