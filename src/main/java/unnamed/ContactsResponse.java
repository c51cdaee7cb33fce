package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ContactsResponse {
    /**
     * Fields are filled from the keys named by SerializedName, for example next_cursor into
     * nextCursor.
     */
    @SerializedName("users")
    public ArrayList<UserInfo> users;
    @SerializedName("next_cursor")
    public String nextCursor;
}
