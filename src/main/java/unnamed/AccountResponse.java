package unnamed;

/**
 * The account of a session as the API verifies it.
 */
public class AccountResponse {
    @JsonKey("id")
    public long id;
    @JsonKey("phone_number")
    public String phoneNumber;
}
