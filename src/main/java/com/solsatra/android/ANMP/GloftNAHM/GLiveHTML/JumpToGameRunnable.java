package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

final class JumpToGameRunnable implements Runnable
{
	JumpToGameRunnable(JumpConfirmListener l1)
	{
		owner = l1;
	}
	
	public final void run()
	{
        if (owner.activity.webView != null)
        {
            owner.activity.webView.loadUrl("javascript:jumpToGame(" + owner.activity.launchTarget + ")");
        }
	}

	final JumpConfirmListener owner;
}
