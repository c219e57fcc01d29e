/*
 * Declares an empty class with no fields or methods.
 */
package com.obmelia.drmagent.v2.internal.media.playlist;

public class PlaylistSerializer {
}
