/*
 * Carries a text, a field name and a hint from the JavaScript interface object. When run, it
 * passes all three to the activity's softKeyboard.show.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

final class JavascriptCallRunnable implements Runnable
{
	JavascriptCallRunnable(GLLiveActivity$GLiveJavascriptInterface owner, String text, String fieldName, String hint)
	{
		this.owner = owner;
		this.text = text;
		this.fieldName = fieldName;
		this.hint = hint;
	}
	
	public final void run()
	{
		owner.activity.softKeyboard.show(text, fieldName, hint);
	}
	
	final GLLiveActivity$GLiveJavascriptInterface owner;
	final String text;
	final String fieldName;
	final String hint;
}
