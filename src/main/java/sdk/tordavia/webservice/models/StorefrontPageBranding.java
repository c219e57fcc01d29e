/*
 * Holds a page's branding: colours, a stepped background gradient, a logo URL, and ids and
 * references for the activation and viewing products and plans.
 */
package sdk.tordavia.webservice.models;

import java.util.List;

public class StorefrontPageBranding
{
	public String ActivationProductExternalReference;
	public String ActivationProductExternalReferenceType;
	public Integer ActivationProductId;
	public String AndroidMarketingMessage;
	public String BackgroundColor;
	public List<GradientStep> BackgroundGradientSteps;
	public String BrandName;
	public String ButtonBackgroundColor;
	public String ButtonTextColor;
	public String PageLogoUrl;
	public String StorefrontPageExternalReferenceType;
	public Integer StorefrontPageId;
	public String StorefrontPageIdExternalReference;
	public String TextColor;
	public String ViewingPricingPlanExternalReference;
	public String ViewingPricingPlanExternalReferenceType;
	public Integer ViewingPricingPlanId;
	
	/**
	 * Because this is an inner (non-static) class, every GradientStep needs an enclosing branding
	 * instance, as in branding.new GradientStep("red", 0.5f).
	 */
	public class GradientStep {
	    public String Color;
	    public float Position;
	    
	    /**
	     * Leaves Color null and Position at 0.0.
	     */
	    public GradientStep(){}
	    public GradientStep(String color, float position) {
	        this.Color = color;
	        this.Position = position;
	    }
	}
}
