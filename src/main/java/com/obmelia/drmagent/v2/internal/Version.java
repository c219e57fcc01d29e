/*
 * Exposes the agent version string, build date and build identifier as public static fields.
 */
package com.obmelia.drmagent.v2.internal;

public class Version {
	public static String AGENT_VERSION = "1.5.2.P3";
	public static String AGENT_BUILD_DATE = "Apr 07 2016 (16:02:41 UTC/+0000)";
	public static String AGENT_BUILD_NUMBER = "d93e9b064a03b469f7f3297b3f1260c81d711853";
}
