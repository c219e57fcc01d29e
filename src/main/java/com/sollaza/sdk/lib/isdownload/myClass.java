/*
 * Declares an empty public class with no members.
 */
package com.sollaza.sdk.lib.isdownload;

public class myClass {
}
