/*
 * Holds a subscriber's profile, contact, login and preference fields, mostly as nullable boxed
 * types. Status is private and only reachable through StatusEnum accessors, while StatusName is a
 * separate public string that those accessors never touch.
 */
package sdk.tordavia.webservice.models;

import java.util.Date;
import java.util.List;

import sdk.tordavia.webservice.util.Enumerations;

public class Subscriber
{
    public List<AdditionalProperty> AdditionalProperties;
    public Boolean Anonymous;
    public Date BirthDate;
    public String BusinessPhone;
    public Date Created;
    public String DriversLicenseNumber;
    public String DriversLicenseState;
    public String Email;
    public ExternalAuthorization ExternalAuthorizations;
    public String ExternalReference;
    public String ExternalReferenceId;
    public String FirstName;
    public Integer Gender;
    public Boolean HasActiveSubscriptions;
    public String HomeCountry;
    public String HomePhone;
    public Integer Id;
    public Integer IncomeLevelType;
    public String InstantMessenger;
    public Integer InstantMessengerType;
    public String Language;
    public Date LastFailedLogin;
    public String LastName;
    public String LastSessionCountry;
    public Date LastSuccessfulLogin;
    public Integer LeadSourceType;
    public String Login;
    public Boolean LoginRevoked;
    public String MiddleName;
    public String MobilePhone;
    public Boolean MobilePhoneSupportsSms;
    public Integer PreferredContactType;
    public Integer Race;
    public Date ScheduledAnonymization;
    public Float SpendingLimitAmountRemaining;
    public String Ssn;
    
    /**
     * Stored as the raw integer so that getStatus and setStatus can convert it to and from the
     * enum.
     */
    private Integer Status;    
    /**
     * Converts the stored integer through StatusEnum.getEnum on each call. The result for a null
     * Status depends on that method.
     */
    public Enumerations.StatusEnum getStatus(){
    	return Enumerations.StatusEnum.getEnum(Status);
    }
    /**
     * Stores se.getValue(). A null argument throws NullPointerException, and StatusName is left as
     * it was.
     */
    public void setStatus(Enumerations.StatusEnum se){
    	Status = se.getValue();
    }
    	
    public String StatusName;
    public Boolean SubscribesToNewsletter;
    public Boolean SubscribesToPartners;
    public String SuffixName;
    public Boolean TaxExempt;
    public Date TermsAndConditionsAccepted;
    public String Title;
}
