package com.cd.sdk.lib.interfaces.analytics;

import android.os.Bundle;

/**
 * One analytics event as handed to a {@link BaseAnalyticsStrategy}: an action, the view category it
 * happened in, and optional arguments.
 */
public interface IAnalyticsEvent {
    Enum getAction();

    Enum getViewCategory();

    Bundle getArgumentBundle();
}
