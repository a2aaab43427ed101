/*
 * Trampoline activity that forwards a deep link's data URI to GL2JNIActivity and closes at once.
 */
package com.solsatra.android.ANMP.GloftNAHM;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Opens the game from a deep link, passing the link on; the game then starts even when not task root. */
public class ParseDeepLinkActivity extends Activity {
	public static boolean deepLinkEnabled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag is set before the game starts, so the game can read it when created. It is
		// static and stays true for the rest of the process.
		deepLinkEnabled = true;
		Intent intent = new Intent(this, GL2JNIActivity.class);
		intent.setData(getIntent().getData());
		startActivity(intent);
		// Finishing leaves no screen of this activity in the back stack.
		finish();
	}
}
