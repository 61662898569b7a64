package com.bt.platform.web;

/**
 * This will include all the constants used in the workflow processing.
 *
 */

public interface WorkflowMessageConstants {
	
	/**
	 * The event key represents the event in a request.
	 */
	public static final String EVENT = "EVENT";

	/**
	 * The enityName key represents logical name of the entity in the message.
	 * Using the entityName one can find the entity class from domain config.
	 * Note: entityName is sometime different from entity class name.
	 */
	public static final String ENTITY_NAME = "ENTITY_NAME";


	/**
	 * The config key represents instance of EventHandlerConfig.
	 */
	public static final String CONFIG = "CONFIG";


	/**
	 * The statusCode key represents statusCode of the WorkflowMessage.
	 */
	public static final String STATUS_CODE = "STATUS_CODE";

	/**
	 * The statusMessage key represents statusMessage of the WorkflowMessage.
	 */
	public static final String STATUS_MESSAGE = "STATUS_MESSAGE";

	/**
	 * The successStatusCode key represents successStatusCode of the WorkflowMessage.
	 */
	public static final String DEFAULT_STATUS_CODE = "SUC";

	/**
	 * The successStatusMessage key represents successStatusMessage of the WorkflowMessage.
	 */
	public static final String DEFAULT_STATUS_MESSAGE = "Success";

	/**
	 * The failStatusCode key represents failStatusCode of the WorkflowMessage.
	 */
	public static final String DEFAULT_FAIL_STATUS_CODE = "FAIL";

	/**
	 * The failStatusMessage key represents failStatusMessage of the WorkflowMessage.
	 */
	public static final String DEFAULT_FAIL_STATUS_MESSAGE = "Failed";

	/**
	 * This key will hold workflow request object.
	 */
	public final static String WORKFLOWMESSAGE="WORKFLOWMESSAGE";


}
