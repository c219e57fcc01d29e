// Stand-in for the Cast Companion Library's CastException (no registry here serves the library): thrown when
// a cast operation failed.
package com.google.sample.castcompanionlibrary.cast.exceptions;

public class CastException extends Exception {
    public CastException() {
    }

    public CastException(String detailMessage) {
        super(detailMessage);
    }
}
