// Stand-in for the outside sign-in SDK (no registry serves it): the contacts-upload prompt, run by ContactsScreen.
package com.digits.sdk.android;

import android.app.Activity;
import android.os.Bundle;

import unnamed.ContactsScreen;

public class ContactsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ContactsScreen(this).init();
    }
}
