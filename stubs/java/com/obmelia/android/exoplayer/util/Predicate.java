// Stand-in for the player library's Predicate: a yes/no test on a value.
package com.obmelia.android.exoplayer.util;

public interface Predicate<T> {

  boolean evaluate(T t);
}
