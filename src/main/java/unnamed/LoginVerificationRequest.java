package unnamed;

import com.digits.sdk.android.AuthConfig;
import com.google.gson.annotations.SerializedName;

/**
 * Each field is bound to the key named in its SerializedName annotation. The package-private
 * constructor limits creation to this package.
 */
public class LoginVerificationRequest {
    @SerializedName("config")
    public AuthConfig config;

    @SerializedName("phone_number")
    public String phoneNumber;

    @SerializedName("login_verification_request_id")
    public String requestId;

    @SerializedName("login_verification_user_id")
    public long userId;

    LoginVerificationRequest() {
    }
}
