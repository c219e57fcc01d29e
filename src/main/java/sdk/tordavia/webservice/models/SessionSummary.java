/*
 * Describes a signed-in subscriber's session: identity fields, login and terms dates, cart size
 * and any external authorizations.
 */
package sdk.tordavia.webservice.models;

import java.util.Date;
import java.util.List;

public class SessionSummary
{
	public Integer AccessExpirationMinutes;
	public String Email;
	
	/**
	 * Primitive booleans read false until set, while the Integer fields here stay null.
	 */
	public boolean ExistingSessionClosed;
	
	public List<ExternalAuthorizations> ExternalAuthorizations;
	public String FirstName;
	public String HomeCountry;
	public String LastName;
	public Date LastSuccessfulLogin;
	public String MiddleName;
	public boolean PasswordTemporary;
	
	public Integer ShoppingCartItemCount;
	public String SubscriberExternalReference;
	public Integer SubscriberId;
	public String SubscriberLanguage;
	
	public String SuffixName;
	public Date TermsAndConditionsAccepted;
	public String Title;	
}
