/*
 * Queue of popups shown one after another. worker drains pending on whatever thread runs it, and
 * each PopupMessageTask blocks that thread for as long as its popup is shown.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

// trophy popups waiting to be shown, one after the other
final class PopupQueue
{
	final Queue<QueuedPopup> pending = new ConcurrentLinkedQueue<QueuedPopup>();
	volatile boolean running = false;
	
	final Runnable worker = new Runnable()
	{
		public final void run()
		{
			running = true;
			QueuedPopup popup;
			// Popups queued while the loop is running are shown by the same run, before running
			// turns false.
			while ((popup = pending.poll()) != null)
			{
				new PopupMessageTask(popup.activity, popup.icon, popup.header, popup.seamless, popup.message, popup.container).run();
			}
			running = false;
		}
	};
}
