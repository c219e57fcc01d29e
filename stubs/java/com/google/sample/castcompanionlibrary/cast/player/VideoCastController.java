// Stand-in for the Cast Companion Library's VideoCastController (no registry here serves the library): the
// states of the closed-caption button of the cast controller screen.
package com.google.sample.castcompanionlibrary.cast.player;

public final class VideoCastController {
    public static final int CC_ENABLED = 1;
    public static final int CC_HIDDEN = 3;

    private VideoCastController() {
    }
}
