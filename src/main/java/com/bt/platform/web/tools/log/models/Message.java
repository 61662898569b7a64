/*
 * Plain bean for one message file. The three-argument constructor fills the headers, body and
 * file, and setters fill the channel, date, process id and time stamp. toString is the only member
 * here that reports the process id, time stamp, headers and body.
 */
package com.bt.platform.web.tools.log.models;

import java.io.File;
import java.util.Date;
import java.util.Map;

/**
 * One message file of a channel's message log: where and when it was written, for which process
 * instance, and, once read, its headers and body.
 */
public class Message {

    private String channelID;
    private Date msgDate;
    private String processInstanceID;
    private File file;
    private long msgTimeStampInMsecs;
    private Map<String, String> headers;
    private String body;

    /**
     * Leaves every field null or zero, for filling through setters.
     */
    public Message() {
    }

    /**
     * The map and body are stored as given, not copied, so later changes to the caller's map show
     * here.
     */
    public Message(Map<String, String> headers, String body, File file) {
        this.headers = headers;
        this.body = body;
        this.file = file;
    }

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public Date getMsgDate() {
        return msgDate;
    }

    public void setMsgDate(Date msgDate) {
        this.msgDate = msgDate;
    }

    public void setProcessInstanceID(String processInstanceID) {
        this.processInstanceID = processInstanceID;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setMsgTimeStampInMsecs(long msgTimeStampInMsecs) {
        this.msgTimeStampInMsecs = msgTimeStampInMsecs;
    }

    @Override
    public String toString() {
        // msgDate is left out, and the whole body is included, so the text can be as long as the
        // message file.
        return "Message [channelID=" + channelID + ", processInstanceID=" + processInstanceID + ", file=" + file
                + ", msgTimeStampInMsecs=" + msgTimeStampInMsecs + ", headers=" + headers + ", body=" + body + "]";
    }
}
