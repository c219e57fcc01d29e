/*
 * Lists the supported player kinds and answers two yes/no questions about each.
 */
package com.obmelia.drmagent.v2.internal;

public enum PlayerType {
	ANDROID_NATIVE,
	NXP_LIFEVIBES,
	NEXPLAYER,
	EXOPLAYER;
	
	/**
	 * Returns false only for EXOPLAYER. A null argument throws NullPointerException from the
	 * switch.
	 */
	public static boolean usesProxy(PlayerType playerType) {
		boolean result;
		
		switch (playerType) {
		case EXOPLAYER:
			result = false;
			break;
		default:
			result = true;
		}
		
		return result;
	}
	
	/**
	 * NEXPLAYER is the only constant that returns false.
	 */
	public static boolean isNativePlayerType(PlayerType playerType) {
		boolean result;
		
		switch (playerType) {
		case EXOPLAYER:
		case NXP_LIFEVIBES:
		case ANDROID_NATIVE:
			result = true;
			break;
		default:
			result = false;
		}
		
		return result;
	}
	
	
	
}
