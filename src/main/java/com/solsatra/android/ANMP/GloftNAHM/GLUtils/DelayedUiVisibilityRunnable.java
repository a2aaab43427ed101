package com.solsatra.android.ANMP.GloftNAHM.GLUtils;

/**
 * Delayed version of UiVisibilityApplier that also fires any postponed event once the bars are
 * hidden.
 */
final class DelayedUiVisibilityRunnable implements Runnable {
	 final UiVisibilityListener owner;

	 DelayedUiVisibilityRunnable(final UiVisibilityListener owner) {
		 this.owner = owner;
	 }
     public final void run() {
    	 if(!LowProfileListener.immersiveMode) {
    		 this.owner.activity.getWindow().getDecorView().setSystemUiVisibility(0);
    		 this.owner.activity.getWindow().getDecorView().setSystemUiVisibility(1);
    	 } else {
    		 this.owner.activity.getWindow().getDecorView().setSystemUiVisibility(5894);
    	 }

    	 LowProfileListener.launchPostponedEvent(this.owner.activity);
     }
 }
