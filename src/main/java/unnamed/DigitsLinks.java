package unnamed;

import android.net.Uri;

/**
 * Fixed links for the terms page and the Digits site.
 */
class DigitsLinks {
    public static final Uri termsUri = Uri.parse("https://twitter.com/tos");
    public static final Uri digitsUri = Uri.parse("https://www.digits.com");

}
