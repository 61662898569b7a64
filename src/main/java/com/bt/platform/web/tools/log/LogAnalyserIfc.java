package com.bt.platform.web.tools.log;

import java.util.List;
import java.util.Map;

/**
 * The Interface LogAnalyserIfc.
 */
public interface LogAnalyserIfc {
    
    /**
     * Gets the filtered log output.
     *
     * @param filter
     *            the filter
     * @return the filtered log output
     */
    Map<String, FilteredLogOutput> getFilteredLogOutput(AnalyserFilter filter);
    
    /**
     * Merge filtered log output.
     *
     * @param logOutput
     *            the log output
     * @return the map
     */
    Map<String, FilteredLogOutput> mergeFilteredLogOutput(List<Map<String, FilteredLogOutput>> logOutput);

}
