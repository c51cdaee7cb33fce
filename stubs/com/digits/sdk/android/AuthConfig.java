// Stand-in for the outside sign-in SDK (no registry serves it): the sign-in configuration that an API error
// body carries. It rides in DigitsException, an Intent extra, so it is Serializable.
package com.digits.sdk.android;

import java.io.Serializable;

public class AuthConfig implements Serializable {
    public AuthConfig() {
    }
}
