/*
 * Adds disposal to a SideloadedCaption. Dispose closes the inherited mLocalFileInputStream when
 * one has been opened.
 */
package sdk.tordavia.common.models;

import cd.sdk.interfaces.IDisposable;

import com.cd.sdk.lib.models.playback.SideloadedCaption;

import java.io.IOException;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.SdkLog;

public class ReadableSideloadedCaption extends SideloadedCaption implements IDisposable {
    private static final String TAG = CDLog.makeLogTag(ReadableSideloadedCaption.class);

    public ReadableSideloadedCaption(String language, String filePath, String source) {
        super(language, filePath, source);
    }

    @Override
    public void Dispose() {
        // A null stream means nothing was opened, so there is nothing to release.
        if (mLocalFileInputStream != null) {
            try {
                mLocalFileInputStream.close();
            } catch (IOException e) {
                // The failure is logged at SEVERE and not rethrown, so callers of Dispose never
                // see it.
                SdkLog.getLogger().log(Level.SEVERE, "Error disposing", e);
            }
        }
    }
}
