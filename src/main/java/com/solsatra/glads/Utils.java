/*
 * Returns the context of the parent view, so setParentView must be called first.
 */
package com.solsatra.glads;

import android.content.Context;

class Utils
{
	// the game activity that holds the parent view
	static Context getContext()
	{
		return GLAds.getParentView().getContext();
	}
}
