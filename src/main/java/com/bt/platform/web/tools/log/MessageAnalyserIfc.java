/*
 * Declares the message counterpart of the log analyser: build keyed filtered message output from a
 * filter, and merge several such maps.
 */
package com.bt.platform.web.tools.log;

import java.util.List;
import java.util.Map;

public  interface MessageAnalyserIfc {

		public   Map<String, FilteredMessageOutput> getFilteredMessageOutput(AnalyserFilter filter);
		
		public   Map<String, FilteredMessageOutput> mergeFilteredMessageOutput(List<Map<String, FilteredMessageOutput>> list);
}
