package com.bt.platform.services.business;

import com.bt.platform.services.Service;

/**
 * A service that works on the application's entities.
 */
public interface BusinessService extends Service {
}
