package com.solsatra.android.ANMP.GloftNAHM.GLUtils;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.lang.ref.WeakReference;

public class VirtualKeyboard extends EditText {
	/**
	 * Weak so that the static field does not keep the activity alive. get() returns null once the
	 * activity is collected, and the helpers swallow the exception that follows.
	 */
	static WeakReference<Activity> activityRef;
	static VirtualKeyboard instance;
    /**
     * Set in the constructor by casting the activity, so the activity must implement KeyboardHost
     * or construction throws ClassCastException.
     */
    static KeyboardHost host;
	public View focusedView;
	/**
	 * Shared with the show and hide runnables, which set it to true and false.
	 */
	public static boolean keyboardVisible = false;
	Context context;
	public static boolean forceSingleLine = true;
	/**
	 * Both press and release of Back or Enter clear focus and return false without passing the
	 * event to EditText; any other key goes to EditText.
	 */
	public boolean dispatchKeyEvent (KeyEvent event) {
		
		if(event.getAction() == KeyEvent.ACTION_UP
				&& (KeyEvent.KEYCODE_BACK == event.getKeyCode() || KeyEvent.KEYCODE_ENTER == event.getKeyCode())) {
				
				getInstance().clearFocus();
			
			}
		else if (event.getAction() == KeyEvent.ACTION_DOWN && (KeyEvent.KEYCODE_BACK == event.getKeyCode() || KeyEvent.KEYCODE_ENTER == event
				.getKeyCode())) {
			
			getInstance().clearFocus();
			
		}

		else {
			
			return  super.dispatchKeyEvent(event);

		}
		return false;
	}

	/**
	 * Applies the same handling before the input method sees the key; returning false still leaves
	 * Back or Enter unconsumed.
	 */
	public boolean dispatchKeyEventPreIme (KeyEvent event) {
		
		if(event.getAction() == KeyEvent.ACTION_UP
				&& (KeyEvent.KEYCODE_BACK == event.getKeyCode() || KeyEvent.KEYCODE_ENTER == event.getKeyCode())) {
				
				getInstance().clearFocus();
		}
		else if ((event.getAction() == KeyEvent.ACTION_DOWN) && (KeyEvent.KEYCODE_BACK == event.getKeyCode() || KeyEvent.KEYCODE_ENTER == event
				.getKeyCode())) {
			
			getInstance().clearFocus();
			
		}
		else{
			
			return  super.dispatchKeyEventPreIme(event);		
		}
		return false;
	}

	@Override
	 public void onTextChanged(CharSequence text, int start, int lengthBefore,
	         int lengthAfter) {
		 // Forwards the full current text, not just the change. Native call failures are ignored,
		 // and the EditText handling runs afterwards either way.
		 if(VirtualKeyboard.getInstance() != null 
				&& SUtils.getContext() != null && text.toString() != null) {
			try {
				SUtils.nativeSendKeyboardData(text.toString());
				
			} catch(Exception e) {
				
			}
			
		}
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
	 }
	public VirtualKeyboard(Activity context) {
		super(context);
		// Zero size keeps the field out of sight while it can still take focus and receive typed
		// text.
		this.setWidth(0);
		this.setHeight(0);
		this.setMaxHeight(0);
		this.setMaxWidth(0);
		this.setEnabled(true);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		focusedView = null;
		this.context = context;
		// Each new instance replaces the static instance and activity reference.
		instance = this;
		activityRef = new WeakReference<Activity>(
				context);
		host = (KeyboardHost) context;
	}
	/**
	 * Returns "" when no instance exists yet.
	 */
	static public String GetVirtualKeyboardText() {
		String result = "";
		if (VirtualKeyboard.getInstance() != null) {
			result = VirtualKeyboard.getInstance().getText().toString();
		}
		return result;
	}
	static public void HideKeyboard() {
		try {
			activityRef.get().runOnUiThread(new HideKeyboardRunnable());
		} catch (Exception e) {
		}
	}

	static public void ShowKeyboard(final VirtualKeyboard textInput,
			final View view, final String textTitle) {
			try {
				activityRef.get().runOnUiThread(new ShowKeyboardRunnable(textInput,view,textTitle));
			} catch (Exception e) {

			}
	}

	/**
	 * If the keyboard is already up, it is hidden first and then shown with the new text; both
	 * runnables run on the UI thread in the order they were posted.
	 */
	public static void ShowKeyboard(String textTitle) 
	{
		
		if (VirtualKeyboard.isKeyboardVisible() == false) {
			ShowKeyboard(VirtualKeyboard.getInstance(),host.getHostView(),textTitle );
			} else {
			HideKeyboard();
			ShowKeyboard(VirtualKeyboard.getInstance(),host.getHostView(),textTitle );
		}
		
	}
	static public VirtualKeyboard getInstance() {
		return instance;
	}
	static public boolean isKeyboardVisible() {
		return keyboardVisible;
	}
}
