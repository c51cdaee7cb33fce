// Stand-in for the outside sign-in SDK (no registry serves it): the submit button of a sign-in screen. It is off
// while a request runs and after the login, so the code is not sent twice, and on again after an
// error or when the screen resumes.
package com.digits.sdk.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class StateButton extends Button {
    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A request starts. */
    public void dv() {
        setEnabled(false);
    }

    /** The login succeeded; the screen is about to close. */
    public void dw() {
        setEnabled(false);
    }

    /** The request failed; the user may send again. */
    public void dx() {
        setEnabled(true);
    }

    /** The screen resumed. */
    public void dy() {
        setEnabled(true);
    }
}
