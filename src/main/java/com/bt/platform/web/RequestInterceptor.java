/*
 * Hook configured once through init, then given each XMLRequest through intercept.
 */
package com.bt.platform.web;

public interface RequestInterceptor {
    
    public void init(InterceptorConfig config);
    
    public void intercept(XMLRequest xmlr) throws Exception;   

}
