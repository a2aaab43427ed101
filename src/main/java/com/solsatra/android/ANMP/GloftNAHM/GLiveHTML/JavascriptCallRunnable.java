package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

final class JavascriptCallRunnable implements Runnable
{
	JavascriptCallRunnable(GLLiveActivity$GLiveJavascriptInterface g1, String s1, String s2, String s3)
	{
		owner = g1;
		first = s1;
		second = s2;
		third = s3;
	}
	
	public final void run()
	{
		owner.activity.softKeyboard.show(first, second, third);
	}
	
	final GLLiveActivity$GLiveJavascriptInterface owner;
	final String first;
	final String second;
	final String third;
}
