/*
 * Pairs a string key with one page's branding settings.
 */
package sdk.tordavia.webservice.models;

public class StorefrontBrandingItem
{
    public String Key;
    public StorefrontPageBranding Value;
}
