// Stand-in for com.google.android.gms.cast.TextTrackStyle (Google Play services cast, which no registry
// here serves): the caption style a receiver reports; the project only receives it in a callback.
package com.google.android.gms.cast;

public class TextTrackStyle {
}
