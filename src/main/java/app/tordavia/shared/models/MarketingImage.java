package app.tordavia.shared.models;

/*
 * This class can be used to fill data from the Marketing Image call.
 */
public class MarketingImage {
	
	/**
	 * Both fields stay null until filled from the marketing image data.
	 */
	public String ImageUrl = null;
	public String ExternalLink = null;
	
	public MarketingImage(){}

}
