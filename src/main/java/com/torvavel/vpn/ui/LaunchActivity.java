/*
 * Forwards the launcher to MainActivity. onCreate starts it and then finishes, so this screen does
 * not stay in the back stack.
 */
package com.torvavel.vpn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher entry: starts the main screen and finishes.
 */
public class LaunchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
