/*
 * Gson fills the public fields from the reply's id and phone_number keys. Absent keys leave 0 and
 * null.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * The account of a session as the API verifies it.
 */
public class AccountResponse {
    @SerializedName("id")
    public long id;
    @SerializedName("phone_number")
    public String phoneNumber;
}
