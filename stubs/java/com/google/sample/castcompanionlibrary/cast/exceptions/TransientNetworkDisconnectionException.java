// Stand-in for the Cast Companion Library's TransientNetworkDisconnectionException (no registry here serves the library): thrown when
// the connection to the cast device is down for a while.
package com.google.sample.castcompanionlibrary.cast.exceptions;

public class TransientNetworkDisconnectionException extends Exception {
    public TransientNetworkDisconnectionException() {
    }

    public TransientNetworkDisconnectionException(String detailMessage) {
        super(detailMessage);
    }
}
