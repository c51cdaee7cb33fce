package unnamed;

import com.digits.sdk.android.AuthConfig;

/**
 * Each field is bound to the key named in its JsonKey annotation. The package-private constructor
 * limits creation to this package.
 */
public class LoginVerificationRequest {
    @JsonKey("config")
    public AuthConfig config;

    @JsonKey("phone_number")
    public String phoneNumber;

    @JsonKey("login_verification_request_id")
    public String requestId;

    @JsonKey("login_verification_user_id")
    public long userId;

    LoginVerificationRequest() {
    }
}
