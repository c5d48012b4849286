package unnamed;

import java.util.Hashtable;

/**
 * Represents a user profile in the social network.
 * Extends KeyValueSettings to store user properties like user ID,
 * display name and profile image URI.
 */
public final class UserProfile extends KeyValueSettings
{
	public MoodData status;
	
	public int newMailCount;
	
	public UserProfile(Hashtable properties)
	{
		super(properties);
		status = null;
		newMailCount = 0;
	}

	/**
	 * Returns the unique user identifier.
	 */
	public final String getUserId()
	{
		return getValue("userid");
	}

	/**
	 * Returns the user's display name.
	 * Returns a localized fallback string if the name is empty.
	 */
	public final String getDisplayName()
	{
		String name = getValue("displayname");

		if (name.equals(""))
		{
			SessionHandler.getInstance();
			return Localization.getString(51);
		}

		return name;
	}

	public final String getImageUri()
	{
		return getValue("imageuri");
	}

	public final int hashCode()
	{
		return 0;
	}

	public final boolean equals(Object other)
	{
		if (!(other instanceof UserProfile))
		{
			return false;
		}

		UserProfile otherProfile = (UserProfile)other;

		if (!sameValue(this, otherProfile, "userid") ||
			!sameValue(this, otherProfile, "displayname") ||
			!sameValue(this, otherProfile, "imageuri") ||
			!sameValue(this, otherProfile, "cell") ||
			!sameValue(this, otherProfile, "phone") ||
			!sameValue(this, otherProfile, "last_name") ||
			newMailCount != otherProfile.newMailCount)
		{
			return false;
		}

		if (status == null && otherProfile.status == null)
		{
			return true;
		}

		if (status == null)
		{
			return false;
		}

		if (otherProfile.status == null)
		{
			return false;
		}

		return status.equals(otherProfile.status);
	}
}
