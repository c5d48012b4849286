package unnamed;

/**
 * The saved session's fields. The token expiry is an int; every other field is a string.
 */
public interface ProfileData {
    
    public void setUserId(String userId);
    
    public String getUserId();
    
    public void setSessionToken(String token);
    
    public String getSessionToken();
    
    public void setTokenSecret(String secret);
    
    public String getTokenSecret();
    
    public void setTokenExpiry(int expiry);
    
    public int getTokenExpiry();
    
    public void setSubscriberNumber(String number);
    
    public String getSubscriberNumber();
    
    public void setDisplayName(String name);
    
    public String getDisplayName();
}
