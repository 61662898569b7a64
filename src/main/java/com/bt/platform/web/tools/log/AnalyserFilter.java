package com.bt.platform.web.tools.log;

/**
 * The Class AnalyserFilter.
 */
public class AnalyserFilter {

    /** The log pattern. */
    private String  logPattern;

    /** The process name. */
    private String  processName;

    /** The process instance id. */
    private String  processInstanceId;

    /** The start time stamp system timein milli secs. */
    private long    startTimeStampSystemTimeinMilliSecs;

    /** The end time stamp system timein milli secs. */
    private long    endTimeStampSystemTimeinMilliSecs;

    /** The base file name. */
    private String  baseFileName;

    /** The folder name. */
    private String  folderName;

    /** The channel id. */
    private String  channelId;

    /** The last n days hrs mins. */
    private int     lastNDaysHrsMins;

    /** The last nscale. */
    private String  lastNscale;

    /**
     * Gets the channel id.
     *
     * @return the channel id
     */
    public String getChannelId() {
        // Null until setChannelId is called, because neither constructor assigns it.
        return this.channelId;
    }

    /**
     * Sets the channel id.
     *
     * @param channelId
     *            the new channel id
     */
    public void setChannelId(final String channelId) {
        this.channelId = channelId;
    }

    /**
     * Gets the last n days hrs mins.
     *
     * @return the last n days hrs mins
     */
    public int getLastNDaysHrsMins() {
        // Zero until set, because neither constructor assigns it. Callers cannot tell an unset
        // value from an explicit zero.
        return this.lastNDaysHrsMins;
    }

    /**
     * Sets the last n days hrs mins.
     *
     * @param lastNDaysHrsMins
     *            the new last n days hrs mins
     */
    public void setLastNDaysHrsMins(final int lastNDaysHrsMins) {
        this.lastNDaysHrsMins = lastNDaysHrsMins;
    }

    /**
     * Gets the last nscale.
     *
     * @return the last nscale
     */
    public String getLastNscale() {
        // Null until setLastNscale is called, because the nine-argument constructor leaves it
        // unset.
        return this.lastNscale;
    }

    /**
     * Sets the last nscale.
     *
     * @param lastNscale
     *            the new last nscale
     */
    public void setLastNscale(final String lastNscale) {
        this.lastNscale = lastNscale;
    }

    /**
     * Instantiates a new analyser filter.
     */
    public AnalyserFilter() {
    }

    /**
     * Instantiates a new analyser filter.
     *
     * @param logPattern
     *            the log pattern
     * @param processName
     *            the process name
     * @param processInstanceId
     *            the process instance id
     * @param startTimeStampSystemTimeinMilliSecs
     *            the start time stamp system timein milli secs
     * @param endTimeStampSystemTimeinMilliSecs
     *            the end time stamp system timein milli secs
     * @param baseFileName
     *            the base file name
     * @param folderName
     *            the folder name
     * @param additionalPattern
     *            the additional pattern (not stored)
     * @param regex
     *            the regex flag (not stored)
     */
    public AnalyserFilter(final String logPattern, final String processName, final String processInstanceId,
            final long startTimeStampSystemTimeinMilliSecs, final long endTimeStampSystemTimeinMilliSecs,
            final String baseFileName, final String folderName, final String additionalPattern,
            final boolean regex) {
        // additionalPattern and regex are accepted but never kept, so two filters built with
        // different values for them are identical. channelId, lastNDaysHrsMins and lastNscale keep
        // their defaults of null, 0 and null.
        this.logPattern = logPattern;
        this.processName = processName;
        this.processInstanceId = processInstanceId;
        // Start and end are stored exactly as given, with no check that start comes before end.
        // The order of these two assignments has no effect.
        this.endTimeStampSystemTimeinMilliSecs = endTimeStampSystemTimeinMilliSecs;
        this.startTimeStampSystemTimeinMilliSecs = startTimeStampSystemTimeinMilliSecs;
        this.baseFileName = baseFileName;
        this.folderName = folderName;
    }

    /**
     * Gets the log pattern.
     *
     * @return the log pattern
     */
    public String getLogPattern() {
        return this.logPattern;
    }

    /**
     * Sets the log pattern.
     *
     * @param logPattern
     *            the new log pattern
     */
    public void setLogPattern(final String logPattern) {
        this.logPattern = logPattern;
    }

    /**
     * Gets the process name.
     *
     * @return the process name
     */
    public String getProcessName() {
        return this.processName;
    }

    /**
     * Sets the process name.
     *
     * @param processName
     *            the new process name
     */
    public void setProcessName(final String processName) {
        this.processName = processName;
    }

    /**
     * Gets the process instance id.
     *
     * @return the process instance id
     */
    public String getProcessInstanceId() {
        return this.processInstanceId;
    }

    /**
     * Sets the process instance id.
     *
     * @param processInstanceId
     *            the new process instance id
     */
    public void setProcessInstanceId(final String processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    /**
     * Gets the start time stamp system timein milli secs.
     *
     * @return the start time stamp system timein milli secs
     */
    public long getStartTimeStampSystemTimeinMilliSecs() {
        // Zero when the object was built with the no-arg constructor and this was never set.
        return this.startTimeStampSystemTimeinMilliSecs;
    }

    /**
     * Sets the start time stamp system timein milli secs.
     *
     * @param startTimeStampSystemTimeinMilliSecs
     *            the new start time stamp system timein milli secs
     */
    public void setStartTimeStampSystemTimeinMilliSecs(final long startTimeStampSystemTimeinMilliSecs) {
        this.startTimeStampSystemTimeinMilliSecs = startTimeStampSystemTimeinMilliSecs;
    }

    /**
     * Gets the end time stamp system timein milli secs.
     *
     * @return the end time stamp system timein milli secs
     */
    public long getEndTimeStampSystemTimeinMilliSecs() {
        // Like the start, this is a plain long that the class never compares with the start.
        return this.endTimeStampSystemTimeinMilliSecs;
    }

    /**
     * Sets the end time stamp system timein milli secs.
     *
     * @param endTimeStampSystemTimeinMilliSecs
     *            the new end time stamp system timein milli secs
     */
    public void setEndTimeStampSystemTimeinMilliSecs(final long endTimeStampSystemTimeinMilliSecs) {
        this.endTimeStampSystemTimeinMilliSecs = endTimeStampSystemTimeinMilliSecs;
    }

    /**
     * Gets the base file name.
     *
     * @return the base file name
     */
    public String getBaseFileName() {
        return this.baseFileName;
    }

    /**
     * Sets the base file name.
     *
     * @param baseFileName
     *            the new base file name
     */
    public void setBaseFileName(final String baseFileName) {
        this.baseFileName = baseFileName;
    }

    /**
     * Gets the folder name.
     *
     * @return the folder name
     */
    public String getFolderName() {
        return this.folderName;
    }

    /**
     * Sets the folder name.
     *
     * @param folderName
     *            the new folder name
     */
    public void setFolderName(final String folderName) {
        this.folderName = folderName;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Only the seven fields the constructor sets are printed. Two filters that differ only in
        // channelId, lastNDaysHrsMins or lastNscale give the same text.
        return "AnalyserFilter [logPattern=" + this.logPattern + ", processName=" + this.processName
                + ", processInstanceId=" + this.processInstanceId + ", startTimeStampSystemTimeinMilliSecs="
                + this.startTimeStampSystemTimeinMilliSecs + ", endTimeStampSystemTimeinMilliSecs="
                + this.endTimeStampSystemTimeinMilliSecs + ", baseFileName=" + this.baseFileName + ", folderName="
                + this.folderName + "]";
    }

}
