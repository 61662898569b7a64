package com.bt.platform.web.tools.log;

import com.bt.platform.web.tools.log.models.ProcessState;

import java.util.Comparator;

public class NodeComparator implements Comparator<ProcessState>{
	

	/**
	 * Orders by start time ascending. It never returns 0, and ties give -1.
	 */
	@Override
	public int	compare(ProcessState state1, ProcessState state2) {
	
		long startTimeStampnode1 = state1.getTimeStartedSystemTimeMillisecs();
		long startTimeStampnode2 = state2.getTimeStartedSystemTimeMillisecs();
		if(startTimeStampnode1 <= startTimeStampnode2){
			return -1;
		}else{
			return 1;
		}
	}

}
