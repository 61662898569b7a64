package com.bt.platform.web.tools.log;

import com.bt.platform.web.tools.log.models.Message;

import java.io.File;
import java.util.LinkedList;

/**
 * The Class FilteredMessageOutput.
 */
public class FilteredMessageOutput {

    /** The channel id. */
    private String          channelID;

    /** The end time stamp in millisecs. */
    private long            endTimeStampInMsecs;

    /** The process instance id. */
    private String          processInstanceID;

    /** The message list. */
    private LinkedList<Message> messageList;
    
    /** The Files list. */
    private LinkedList<File > filesList;


    /**
     * Instantiates a new filtered message output.
     */
    public FilteredMessageOutput() {
    	// Both lists are created here, so the add and clear methods never meet null unless a
    	// setter later passes null.
    	messageList = new LinkedList<Message>();
    	filesList = new LinkedList<File >();
    }
    
    

    /**
     * Instantiates a new filtered message output.
     *
     * @param channelID
     *            the channel id
     * @param processInstanceID
     *            the process instance id
     * @param endTimeStampInMsecs
     *            the end time stamp in msecs
     */
    public FilteredMessageOutput(final String channelID, final String processInstanceID, final long endTimeStampInMsecs) {
    	// Runs the no-arg constructor so this instance also gets both empty lists before the
    	// fields are set.
    	this();
        this.channelID = channelID;
        this.processInstanceID = processInstanceID;
        this.endTimeStampInMsecs = endTimeStampInMsecs;
    }


    /**
     * Adds the message list.
     *
     * @param list
     *            the list
     * @return the linked list
     */
    public LinkedList<Message> addMessageList(final LinkedList<Message> list) {
        // Appends after the existing messages and returns the same list object. A null argument
        // throws NullPointerException.
        messageList.addAll(list);
        return messageList;
    }

    /**
     * Gets the channel id.
     *
     * @return the channel id
     */
    public String getChannelID() {
        return channelID;
    }

    /**
     * Sets the channel id.
     *
     * @param channelID
     *            the new channel id
     */
    public void setChannelID(final String channelID) {
        this.channelID = channelID;
    }

    /**
     * Gets the end time stamp in msecs.
     *
     * @return the end time stamp in msecs
     */
    public long getEndTimeStampInMsecs() {
        return endTimeStampInMsecs;
    }

    /**
     * Sets the end time stamp in msecs.
     *
     * @param endTimeStampInMsecs
     *            the new end time stamp in msecs
     */
    public void setEndTimeStampInMsecs(final long endTimeStampInMsecs) {
        this.endTimeStampInMsecs = endTimeStampInMsecs;
    }

    /**
     * Gets the process instance id.
     *
     * @return the process instance id
     */
    public String getProcessInstanceID() {
        return processInstanceID;
    }

    /**
     * Sets the process instance id.
     *
     * @param processInstanceID
     *            the new process instance id
     */
    public void setProcessInstanceID(final String processInstanceID) {
        this.processInstanceID = processInstanceID;
    }

    /**
     * Gets the message list.
     *
     * @return the message list
     */
    public LinkedList<Message> getMessageList() {
        return messageList;
    }

    /**
     * Sets the message list.
     *
     * @param messageList
     *            the new message list
     */
    public void setMessageList(final LinkedList<Message> messageList) {
        // Replaces the reference without copying, so later adds and clear act on the caller's
        // list. Passing null makes them throw.
        this.messageList = messageList;
    }



    /**
     * Gets the filesList.
     *
     * @return the filesList
     */
    public LinkedList<File> getFilesList() {
    	 
    	return filesList;
    }
    /**
     * Sets the filesList.
     *
     * @param filesList
     *            the filesList
     */
    public void setFilesList(LinkedList<File> filesList) {
    	 
    	// The caller's list is shared, not copied, so addFileToEndOfList and clear change it
    	// directly.
    	this.filesList = filesList;
    }

    /**
     * Appends a file to the end of the filesList.
     *
     * @param file
     *            the file
     */
	public void addFileToEndOfList(final File file) {
		// Keeps files in the order they were added.
		filesList.addLast(file);
	}
    
    /**
     * Clear the messageList and filesList lists
     */
    public void clear(){
    	// Only the two lists are emptied; channelID, processInstanceID and endTimeStampInMsecs
    	// keep their values.
    	filesList.clear();
    	messageList.clear();
    }

}
