// Stand-in for the Cast Companion Library's IVideoCastController (no registry here serves the library): what
// the cast controller fragment asks of the screen that hosts it.
package com.google.sample.castcompanionlibrary.cast.player;

public interface IVideoCastController {
    /** One of VideoCastController.CC_ENABLED and CC_HIDDEN. */
    void updateClosedCaption(int status);

    void setLine2(String text);

    void closeActivity();
}
