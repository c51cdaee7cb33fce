/*
 * Gson-mapped session credentials, where each field takes its JSON key from its SerializedName
 * annotation.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Session credentials mapped from JSON.
 */
public class SessionData {
    @SerializedName("screen_name")
    public String screenName;

    @SerializedName("user_id")
    public long userId;

    @SerializedName("oauth_token")
    public String token;

    @SerializedName("oauth_token_secret")
    public String tokenSecret;

    SessionData() {
    }

    public boolean isEmpty() {
        // Empty only when no field was filled: all three strings are null and userId is 0, which
        // are the values left when the JSON lacks them.
        return token == null && tokenSecret == null && screenName == null && userId == 0;

    }
}
