package unnamed;

/**
 * Session credentials mapped from JSON.
 */
public class SessionData {
    @JsonKey("screen_name")
    public String screenName;

    @JsonKey("user_id")
    public long userId;

    @JsonKey("oauth_token")
    public String token;

    @JsonKey("oauth_token_secret")
    public String tokenSecret;

    SessionData() {
    }

    /**
     * Empty only when every field is unset: null strings and user id 0.
     */
    public boolean isEmpty() {
        return token == null && tokenSecret == null && screenName == null && userId == 0;

    }
}
