/*
 * Rebuilds DownloadStatusBroadcastMessage objects from a Parcel through their protected
 * constructor, and allocates arrays of them, so that Intent extras can be read back.
 */
package sdk.tordavia.common.message;

import android.os.Parcel;
import android.os.Parcelable;

final class DownloadStatusBroadcastMessageCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new DownloadStatusBroadcastMessage(in);
    }

    @Override
    public final Object[] newArray(int size) {
    /*	-------------------------------------------------------
     *		instantiate the array object.
     *	-------------------------------------------------------
     */
        return new DownloadStatusBroadcastMessage[size];
    }
}
