package com.solsatra.android.ANMP.GloftNAHM.GLUtils;

import android.view.View;

final class DelayedUiVisibilityRunnable implements Runnable {
	 final UiVisibilityListener owner;

	 DelayedUiVisibilityRunnable(final UiVisibilityListener owner) {
		 this.owner = owner;
	 }
     public final void run() {
    	 // Each setSystemUiVisibility call replaces all flags, so after the second call only
    	 // LOW_PROFILE remains set.
    	 if(!LowProfileListener.immersiveMode) {
    		 this.owner.activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    		 this.owner.activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    	 } else {
    		 this.owner.activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    	 }

    	 // Runs after the flags are applied, whichever mode was chosen.
    	 LowProfileListener.launchPostponedEvent(this.owner.activity);
     }
 }
