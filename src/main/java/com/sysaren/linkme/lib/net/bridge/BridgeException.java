package com.sysaren.linkme.lib.net.bridge;

/**
 * Raised when a bridge cannot build its request or parse its answer.
 */
public class BridgeException extends Exception {

    public BridgeException(String message) {
        super(message);
    }
}
