// Stand-in for the outside sign-in SDK (no registry serves it): the confirmation-code screen. It runs
// ConfirmationController through AuthActivityHandler; without a receiver and a phone number it ends.
package com.digits.sdk.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import unnamed.AuthActivityHandler;
import unnamed.ConfirmationController;

public class ConfirmationCodeActivity extends Activity {
    private final AuthActivityHandler handler = new ConfirmationController();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle extras = getIntent().getExtras();
        if (!handler.validateArguments(extras)) {
            finish();
            return;
        }
        setContentView(handler.getLayoutId());
        handler.setup(this, extras);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handler.onActivityResult(requestCode, resultCode, this);
    }

    @Override
    protected void onDestroy() {
        handler.onDestroy();
        super.onDestroy();
    }
}
