package unnamed;

/**
 * Read and write access to a user's profile fields. Age is an int; every other field is a string.
 */
public interface ProfileData {
    
    public void setUsername(String userName);
    
    public String getUsername();
    
    public void setLocation(String location);
    
    public String getLocation();
    
    public void setAbout(String about);
    
    public String getAbout();
    
    public void setAge(int age);
    
    public int getAge();
    
    public void setGender(String gender);
    
    public String getGender();
    
    public void setTimeZone(String timeZone);
    
    public String getTimeZone();
}
