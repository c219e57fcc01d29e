/*
 * Holds a RAD record as four package-private ints and turns them into display strings. The
 * customer identifier and type become enum descriptions, and the two dates, held as seconds since
 * the epoch, become formatted local times.
 */
package com.obmelia.drmagent.v2.internal;

import java.util.Calendar;

public class RADInfo {
	
	public static enum RADCustomerIdentifier {
		Unknown(-1, "Unknown"),
		Generic(0, "Generic"),
		QuickPlay(1, "QuickPlay"),
		SkyItalia(2, "Sky Italia"),
		BSkyB(3, "BSkyB");
		
		private int value; 
		private String description;
		
		private RADCustomerIdentifier(int value, String description) {
			this.value = value;
			this.description = description;
		}
		
		public static RADCustomerIdentifier fromValue(int value) {
			// The lookup uses declaration order, not the value field: value v maps to index v + 1,
			// because Unknown sits at index 0. Valid input is 0 to values().length - 2, here 0 to
			// 3, so 2 gives index 3, the entry declared with value 2. Constants must stay in
			// contiguous ascending order.
			if (value >= 0 && value < RADCustomerIdentifier.values().length - 1) {
				return RADCustomerIdentifier.values()[value + 1];
			}
			else {
				return Unknown;
			}
		}
		
		public static RADCustomerIdentifier fromDescription(String description) {
			for (RADCustomerIdentifier customerIdentifier : RADCustomerIdentifier.values()) {
				// The match is exact and case-sensitive; null or unmatched text returns Unknown.
				if (customerIdentifier.description.equals(description)) {
					return customerIdentifier;
				}
			}
			return RADCustomerIdentifier.Unknown;
		}
		
	}
		
	public static enum RADType {
		Unknown(-1, "Unknown"),
		GenericStarter(0, "Generic starter"),
		GenericBasic(1, "Generic basic"),
		GenericPremium(2, "Generic premium"),
		GenericUltimate(3, "Generic ultimate"),
		GenericDRMLess(4, "Generic DRM-less"),
		CustomExpiryDate(5, "Custom expiry date"),
		CustomPlayers(6, "Custom players"),
		CustomDevices(7, "Custom devices"),
		CustomRootChecking(8, "Custom root-checking"),
		CustomerSpecific(9, "Customer specific"),
		CustomVideoShield(10, "Custom VideoShield");
				
		private int value; 
		private String description;
		
		private RADType(int value, String description) {
			this.value = value;
			this.description = description;
		}
		
		public static RADType fromValue(int value) {
			// Same index scheme as the customer lookup; with twelve constants, values 0 to 10 map
			// and anything else gives Unknown.
			if (value >= 0 && value < RADType.values().length - 1) {
				return RADType.values()[value + 1];
			}
			else {
				return Unknown;
			}
		}
		
		public static RADType fromDescription(String description) {
			for (RADType type : RADType.values()) {
				if (type.description.equals(description)) {
					return type;
				}
			}
			return RADType.Unknown;
		}		
	}

	/**
	 * Every conversion reads argument 1, producing day/month/four-digit year followed by 24-hour
	 * time.
	 */
	private static final String DDMMYYHHMMSS_DATE_FORMAT = "%1$td/%1$tm/%1$tY %1$tH:%1$tM:%1$tS"; 

	int customerIdentifier;
	int type;
	int generationDate;
	int expirationDate;
	
	/**
	 * Out-of-range stored values come back as the text "Unknown".
	 */
	public String getCustomerIdentifier() {
		RADCustomerIdentifier customerIdentifier = RADCustomerIdentifier.fromValue(this.customerIdentifier);
		return customerIdentifier.description;
	}
	
	public String getGenerationDate() {
		Calendar generationDate = Calendar.getInstance();
		// The cast to long comes before the multiply, because int arithmetic overflows past
		// 2,147,483 seconds; 1,500,000,000 × 1000 needs a long. Calendar.getInstance uses the
		// default time zone, so the output follows device settings.
		generationDate.setTimeInMillis((long) this.generationDate * 1000L);
		String formattedGenerationDate = String.format(DDMMYYHHMMSS_DATE_FORMAT, generationDate);		
		return formattedGenerationDate;
	}

	public String getExpirationDate() {
		Calendar expirationDate = Calendar.getInstance();
		expirationDate.setTimeInMillis((long) this.expirationDate * 1000L);
		String formattedExpirationDate = String.format(DDMMYYHHMMSS_DATE_FORMAT, expirationDate);		
		return formattedExpirationDate;
	}

	public String getType() {
		RADType type = RADType.fromValue(this.type);
		return type.description;		
	}
	
}
