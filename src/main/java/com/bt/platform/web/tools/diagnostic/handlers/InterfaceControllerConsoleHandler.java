/*
 * Holds only an empty public class with no fields, methods or behaviour.
 */
package com.bt.platform.web.tools.diagnostic.handlers;

public class InterfaceControllerConsoleHandler {
}
