// Stand-in for the Cast Companion Library's NoConnectionException (no registry here serves the library): thrown when
// there is no connection to a cast device.
package com.google.sample.castcompanionlibrary.cast.exceptions;

public class NoConnectionException extends Exception {
    public NoConnectionException() {
    }

    public NoConnectionException(String detailMessage) {
        super(detailMessage);
    }
}
