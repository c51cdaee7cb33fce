package unnamed;

import java.util.ArrayList;

public class ContactsResponse {
    /**
     * Fields are filled from the keys named by JsonKey, for example next_cursor into nextCursor.
     */
    @JsonKey("users")
    public ArrayList<UserInfo> users;
    @JsonKey("next_cursor")
    public String nextCursor;
}
