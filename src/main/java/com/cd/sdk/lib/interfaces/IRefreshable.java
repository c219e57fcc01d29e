package com.cd.sdk.lib.interfaces;

/**
 * A view or presenter that can reload what it shows.
 */
public interface IRefreshable {
    void refresh();
}
