/*
 * Gson fills id from the JSON id key; when that key is absent, id stays 0, which is LoginResult's
 * logged-out id.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * A user as the API returns it, for example the account just created.
 */
public class UserInfo {
    @SerializedName("id")
    public long id;
}
