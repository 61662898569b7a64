/*
 * Contract for turning any object into its XML text form.
 */
package com.bt.platform.web.xml;

public interface XMLSerializer {
	
	public String serialize( Object obj );
}
