package app.tordavia.shared.broadcast.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cd.sdk.lib.interfaces.analytics.IAnalyticsEvent;

import java.util.Date;

/**
 * Model object for an event that can be broadcasted from anywhere in the app and then captured to create a tracking call.
 */
public class CDBaseBroadcastEvent implements Parcelable, IAnalyticsEvent {
    private static final String LOG_TAG = CDBaseBroadcastEvent.class.getSimpleName();

    private Date mTimeStamp;
    private BaseBroadcastEnums.EnumTrackingAction mAction;
    private BaseBroadcastEnums.EnumTrackingViewCategory mViewCategory;
    private Bundle mArgBundle;

    /**
     * Constructor for a basic broadcast event.
     * The timestamp is set to the time of creation.
     * Use of this constructor requires no Parcel.
     *
     * @param action    the action that took place
     * @param category  the tracked view category
     * @param argBundle the arguments attached to this event
     */
    public CDBaseBroadcastEvent(BaseBroadcastEnums.EnumTrackingAction action, BaseBroadcastEnums.EnumTrackingViewCategory category, Bundle argBundle) {
        // set the basic info as well as timestamp
        setAction(action);
        // The timestamp always comes from construction time, so an event keeps the moment it was
        // created even if it is sent later.
        setViewCategory(category);
        setTimeStamp(new Date());
        setArgumentBundle(argBundle);
    }

    /**
     * Required by Parcelable so events can travel in Intents and Bundles. It delegates to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<CDBaseBroadcastEvent> CREATOR =
            new Parcelable.Creator<CDBaseBroadcastEvent>() {
                @Override
                public CDBaseBroadcastEvent createFromParcel(Parcel in) {
                    return new CDBaseBroadcastEvent(in);
                }

                @Override
                public CDBaseBroadcastEvent[] newArray(int size) {
                    return new CDBaseBroadcastEvent[size];
                }
            };

    /**
     * Builds the event purely from the parcel, keeping the timestamp that was written, not a new
     * one.
     */
    public CDBaseBroadcastEvent(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads the item from a parcel.
     *
     * @param in the parcelable container
     */
    private void readFromParcel(Parcel in) {
        // read in the same order as writeToParcel writes
        setAction((BaseBroadcastEnums.EnumTrackingAction) in.readParcelable(BaseBroadcastEnums.EnumTrackingAction.class.getClassLoader()));
        // Each enum is read with its own class loader so readParcelable can find its CREATOR. The
        // order must match writeToParcel exactly.
        setViewCategory((BaseBroadcastEnums.EnumTrackingViewCategory) in.readParcelable(BaseBroadcastEnums.EnumTrackingViewCategory.class.getClassLoader()));
        // The Date travels as a Serializable, so it keeps the original creation instant in
        // milliseconds.
        setTimeStamp((Date) in.readSerializable());
        setArgumentBundle(in.readBundle());
    }

    /**
     * Field order is a contract with readFromParcel: action, category, timestamp, then bundle.
     * Adding a field means adding it at the same position on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // action, view category, timestamp, then arguments
        dest.writeParcelable(getAction(), flags);
        dest.writeParcelable(getViewCategory(), flags);
        dest.writeSerializable(getTimeStamp());
        dest.writeBundle(getArgumentBundle());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public BaseBroadcastEnums.EnumTrackingAction getAction() {
        return mAction;
    }

    public void setAction(BaseBroadcastEnums.EnumTrackingAction mAction) {
        this.mAction = mAction;
    }

    @Override
    public BaseBroadcastEnums.EnumTrackingViewCategory getViewCategory() {
        return mViewCategory;
    }

    @Override
    public Bundle getArgumentBundle() {
        return mArgBundle;
    }

    public void setViewCategory(BaseBroadcastEnums.EnumTrackingViewCategory mViewCategory) {
        this.mViewCategory = mViewCategory;
    }

    public Date getTimeStamp() {
        return mTimeStamp;
    }

    /**
     * Private, so the timestamp is set only by construction or by unparcelling.
     */
    private void setTimeStamp(Date date) {
        mTimeStamp = date;
    }

    public void setArgumentBundle(Bundle argBundle) {
        mArgBundle = argBundle;
    }
}
