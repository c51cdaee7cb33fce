package unnamed;

/**
 * A user as the API returns it, for example the account just created.
 */
public class UserInfo {
    @JsonKey("id")
    public long id;
}
