/*
 * Runs on the UI thread when SensorPollThread finds input past its threshold. It moves the virtual
 * cursor by the current hat and stick values, then keeps it within the screen.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

final class CursorMoveRunnable implements Runnable
{
	CursorMoveRunnable(SensorPollThread owner)
	{
		this.owner = owner;
	}
	
	public final void run()
	{
		if (owner.activity.cursorView != null)
        {
            float cursorX = owner.activity.cursorView.getX();
            float cursorY = owner.activity.cursorView.getY();

            // The step is 10 pixels per unit of summed input. For example, a hat at 1 plus a left
            // stick at 0.5 moves the cursor 15 pixels.
            cursorX += 10.f*(owner.activity.hatX + owner.activity.leftStickX + owner.activity.rightStickX);
            cursorY += 10.f*(owner.activity.hatY + owner.activity.leftStickY + owner.activity.rightStickY);

            // The position is set before clamping, and each clamp below resets only the axis that
            // went past its limit. Because the limits use half the cursor's width or height, up to
            // half the image may sit off screen on any side.
            owner.activity.cursorView.setX(cursorX);
            owner.activity.cursorView.setY(cursorY);

            // keep the cursor within the screen bounds
            if (cursorX > GLLiveActivity.screenWidth - owner.activity.cursorView.getWidth()/2) owner.activity.cursorView.setX(GLLiveActivity.screenWidth - owner.activity.cursorView.getWidth()/2);
            if (cursorX < 0 - owner.activity.cursorView.getWidth()/2) owner.activity.cursorView.setX(0 - owner.activity.cursorView.getWidth()/2);
            if (cursorY > GLLiveActivity.screenHeight - owner.activity.cursorView.getHeight()/2) owner.activity.cursorView.setY(GLLiveActivity.screenHeight - owner.activity.cursorView.getHeight()/2);
            if (cursorY < 0 - owner.activity.cursorView.getHeight()/2) owner.activity.cursorView.setY(0 - owner.activity.cursorView.getHeight()/2);
        }
	}

	final SensorPollThread owner;
}
