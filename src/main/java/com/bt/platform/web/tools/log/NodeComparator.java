package com.bt.platform.web.tools.log;

import com.bt.platform.web.tools.log.models.ProcessState;

import java.util.Comparator;

public class NodeComparator implements Comparator<ProcessState>{
	

	/**
	 * Orders by start time ascending; ties give 0, so a stable sort keeps them in log order.
	 */
	@Override
	public int	compare(ProcessState state1, ProcessState state2) {
	
		long startTimeStampnode1 = state1.getTimeStartedSystemTimeMillisecs();
		long startTimeStampnode2 = state2.getTimeStartedSystemTimeMillisecs();
		return Long.compare(startTimeStampnode1, startTimeStampnode2);
	}

}
