package com.bralevio.api.stream;

/**
 * The stream connection mode
 */
public enum ConnectionMode {
    
    /**
     * The Active connection mode.
     */
    ACTIVE,
    
    /**
     * The Passive connection mode.
     */
    PASSIVE;
}
