package com.bt.platform.services;

/**
 * Common type of the platform's services.
 */
public interface Service {
}
