/*
 * Holds a signed-in user and their device: name and email, authentication and user keys, the
 * maximum MPAA and VCHIP rating strings, subscriber and device identity, UltraViolet link state,
 * and guidance rating categories.
 */
package cd.sdk.interfaces;

import java.util.List;

public interface IUserDeviceAuthInfo {

    public String getEmail();
    public void setEmail(String email);
    public String getFirstName();
    public void setFirstName(String firstName);
    public String getLastName();
    public void setLastName(String lastName);
    public String getUserName();
    public void setUserName(String userName);
    public void setAuthenticationKey(String authenticationKey);
    public String getAuthenticationKey();
    public void setUserKey(String userKey);
    public String getUserKey();
    public void setMaxMPAA(String maxMPAA);
    public String getMaxMPAA();
    public void setMaxVCHIP(String maxVCHIP);
    public String getMaxVCHIP();
    public Integer getSubscriberId() ;
    public void setSubscriberId(Integer subscriberId);
    public String getDeviceId();
    public void setDeviceId(String deviceId);
    public String getDeviceNickname();
    public String getSerialNumber();
    public void setDeviceNickname(String deviceNickname);
    public void setSerialNumber(String serialNumber);
    /**
     * A boxed Boolean, so implementations can return null as well as true or false.
     */
    public Boolean getJoinUVDomainWasSuccessful();
    public void setJoinUVDomainWasSuccessful(Boolean joinUVDomainWasSuccessful);
    /**
     * store and clear act on the whole record rather than on one field. Where the record is kept
     * is up to the implementing class.
     */
    public void store();
    public void clear();
    public Boolean isUltraVioletLinked();
    public void setIsUltraVioletLinked(Boolean isUltraVioletLinked);

    public List<Integer> getGuidanceRatingCategories();
    public void setGuidanceRatingCategories(List<Integer> mGuidanceRatingCategories);
}
