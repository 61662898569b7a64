/*
 * Wraps any failure raised while handling an event and turns its error code and arguments into a
 * message. Code and arguments are copied lazily from a BaseException or BaseRuntimeException
 * cause, and getMessage looks the code up in the message MBean.
 */
package com.bt.platform.web;

import com.bt.platform.domain.exceptions.BaseException;
import com.bt.platform.domain.exceptions.BaseRuntimeException;
import com.bt.platform.services.message.MessageMBean;
import com.bt.platform.services.message.MessageMBeanC;

import java.text.MessageFormat;

public class EventHandlerException extends BaseException {

	/**
	 * Returned when no code is available; it is never looked up as a message key.
	 */
	private static final String	SYSTEM_ERROR_CODE	= "sys.err";
	private static MessageMBean	messageMBean		= new MessageMBeanC("message.MessageMBean", "platform.message.MessageMBean");

	public EventHandlerException(BaseException cause) {
		super(cause, cause.getExceptionCode(), cause.getMessageArgs(), cause.getMessage());
	}

	public EventHandlerException(BaseRuntimeException cause) {
		super(cause, cause.getExceptionCode(), cause.getMessageArgs(), cause.getMessage());
	}

	public EventHandlerException(Throwable cause) {
		super(cause, cause.getMessage());
	}

	@Override
	public String getExceptionCode() {
		Throwable cause = getCause();
		// The code is copied from the cause only while it is still null; a null or empty code is
		// reported as "sys.err".
		if (this.exceptionCode == null) {
			if (cause instanceof BaseException) {
				this.exceptionCode = ((BaseException) cause).getExceptionCode();
			} else if (cause instanceof BaseRuntimeException) {
				this.exceptionCode = ((BaseRuntimeException) cause).getExceptionCode();
			}
		}
		if (this.exceptionCode == null || this.exceptionCode.equals("")) {
			return SYSTEM_ERROR_CODE;
		}
		return this.exceptionCode;
	}

	@Override
	public Object[] getMessageArgs() {
		Throwable cause = getCause();
		if (this.messageArgs == null) {
			if (cause instanceof BaseException) {
				this.messageArgs = ((BaseException) cause).getMessageArgs();
			} else if (cause instanceof BaseRuntimeException) {
				this.messageArgs = ((BaseRuntimeException) cause).getMessageArgs();
			}
		}
		return this.messageArgs;
	}

	/**
	 * For platform causes, a configured template is formatted with the args; for example, the
	 * template "Bad {0}" with args ["id"] gives "Bad id". With no template or with the system
	 * code, the cause's own message is returned. Any other cause gives its localized message.
	 */
	@Override
	public String getMessage() {
		Throwable cause = getCause();
		if (cause instanceof BaseException || cause instanceof BaseRuntimeException) {
			String message = null;
			String exceptionKey = getExceptionCode();
			if (!exceptionKey.equals(SYSTEM_ERROR_CODE)) {
				message = messageMBean.getMessage(exceptionKey);
			}
			if (message != null) {
				Object[] args = getMessageArgs();
				if (args != null && args.length > 0) {
					message = MessageFormat.format(message, args);
				}
			} else {
				message = cause.getMessage();
			}
			return message;
		} else {
			return cause.getLocalizedMessage();
		}
	}
}
