/*
 * Models a session as a user id, a phone number and an app token. Id 0 means logged out, and a
 * valid user also needs a phone number.
 */
package unnamed;

import com.twitter.sdk.android.core.internal.oauth.OAuth2Token;

import java.util.Objects;

/**
 * The signed-in session: a user id with its phone number. A session made from an app token alone
 * belongs to no user and counts as logged out.
 */
public class LoginResult extends AuthSession {
    static final long LOGGED_OUT_USER_ID = 0;
    final String phoneNumber;
    final OAuth2Token authToken;

    LoginResult(OAuth2Token authToken) {
        // The app-token form has id 0 and no phone, so isLoggedOut is true and isValidUser is
        // false.
        this(LOGGED_OUT_USER_ID, null, authToken);
    }

    LoginResult(long id, String phoneNumber, OAuth2Token authToken) {
        super(id);
        this.phoneNumber = phoneNumber;
        this.authToken = authToken;
    }

    /**
     * Pairs the created account with the number it was created for.
     */
    static LoginResult create(CallResult<UserInfo> result, String phoneNumber) {
        // The id comes from the created account, and authToken stays null, as it also does in
        // fromResponse.
        return new LoginResult(result.data.id, phoneNumber, null);
    }

    static LoginResult fromResponse(AccountResponse response) {
        return new LoginResult(response.id, response.phoneNumber, null);
    }

    public boolean isLoggedOut() {
        return getId() == LOGGED_OUT_USER_ID;
    }

    public boolean isValidUser() {
        // E.g. id 42 with a null phone is not logged out, yet it is still not a valid user.
        return !isLoggedOut() && phoneNumber != null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LoginResult)) {
            return false;
        }
        final LoginResult other = (LoginResult) o;
        // Id, phone and token all take part, and hashCode hashes the same three, which keeps the
        // two methods consistent.
        return getId() == other.getId() && Objects.equals(phoneNumber, other.phoneNumber)
                && Objects.equals(authToken, other.authToken);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getId(), phoneNumber, authToken);
    }
}
