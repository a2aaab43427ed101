/*
 * Receives calls from the page script in the WebView and applies them to GLLiveActivity's static
 * login state: the auto-login flag, the last username and password, the user id and the stored
 * credentials. Order matters: getUserName saves credentials only if getAutoLogin("1") and a
 * non-empty getPassword came first. These methods run on the WebView's script thread, not the UI
 * thread. Keyboard and popup requests are therefore passed to the UI thread or to a new thread,
 * and never touch views here.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import com.solsatra.android.ANMP.GloftNAHM.GLUtils.SUtils;

final class GLLiveActivity$GLiveJavascriptInterface {
    final GLLiveActivity activity;

    GLLiveActivity$GLiveJavascriptInterface(GLLiveActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public final void ShowKeyboard(String text, final String fieldName, String hint) {
        // Posted through the static currentActivity, not the activity field, because the keyboard
        // views may only be changed on the UI thread.
        GLLiveActivity.currentActivity.runOnUiThread(new JavascriptCallRunnable(
                this, text, fieldName, hint));
    }

    @JavascriptInterface
    public final void getAutoLogin(String value) {
        // Only the exact string "1" turns auto-login on; "true", "yes" or "" turn it off, and a
        // null value throws NullPointerException.
        if (value.equals("1")) {
            GLLiveActivity.autoLogin = true;
        } else {
            GLLiveActivity.autoLogin = false;
        }
    }

    @JavascriptInterface
    public final void getLoginPage(String value) {
        // the login page is shown: forget stored credentials
        if (value.equals("yes")) {
            // store empty credentials
            GLLiveActivity.lastUsername = "";
            GLLiveActivity.lastPassword = "";
            // Passing null deletes the stored entries instead of writing empty ones.
            GLLiveActivity.saveUsername(null);
            GLLiveActivity.savePassword(null);
        }
    }

    @JavascriptInterface
    public final void getPassword(String password) {
        // Kept only in memory here; getUserName writes it to storage later, and only when
        // autoLogin is set.
        GLLiveActivity.lastPassword = password;
    }

    @JavascriptInterface
    public final void getQuickLogin(String value) {
        // The false argument skips the confirmation dialog: showExitDialog then clears cookies at
        // once and starts CookieClearTask on a background thread.
        if (value.equals("yes")) {
            // clear session cookies
            GLLiveActivity.showExitDialogFor(this.activity, false);
        }
    }

    @JavascriptInterface
    public final void getUserId(String id) {
        GLLiveActivity.userId = id;

        // obtain shared preferences
        SharedPreferences settings = SUtils.getContext().getSharedPreferences(GLLiveActivity.prefsFileName,
                Context.MODE_PRIVATE);
        // store the user id
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("user_id", GLLiveActivity.userId);
        // commit writes synchronously, so the id is on disk before this returns; getUserId_2 reads
        // it back whenever the static field is empty.
        editor.commit();
    }

    @JavascriptInterface
    public final void getUserName(String name) {
        // Lowercased before storing, so "Bob" and "bob" are saved as the same username.
        GLLiveActivity.lastUsername = name.toLowerCase();

        // Needs getAutoLogin("1") and a non-empty getPassword beforehand; otherwise the name stays
        // only in memory and nothing is saved.
        if (GLLiveActivity.autoLogin && !GLLiveActivity.lastPassword.equals("")) {
            // store username and password
            GLLiveActivity.saveUsername(GLLiveActivity.lastUsername);
            GLLiveActivity.savePassword(GLLiveActivity.lastPassword);

            // remove multi-platform logout status (if existing)
            SharedPreferences settings = SUtils.getContext().getSharedPreferences(GLLiveActivity.prefsFileName,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // With mplogout gone, loadPageWithParams stops adding &ismplogout=yes on later page
            // loads.
            editor.remove("mplogout");
            editor.commit();
        }
    }

    @JavascriptInterface
    public final void showPopupMessage(String message, boolean seamless) {
        // Each bitmap is read from the app cache directory once and kept in a static field. If the
        // file is missing, readFromCache returns null and the read is tried again on the next
        // call.
        if (GLLiveActivity.cachedIcon == null) {
            // load icon
            GLLiveActivity.cachedIcon = GLLiveActivity.readFromCache("GLIcon.png");
        }
        if (GLLiveActivity.cachedHeader == null) {
            // load header
            GLLiveActivity.cachedHeader = GLLiveActivity.readFromCache("GLHeader.png");
        }
        // The bitmaps may still be null here; the popup is built on a new thread by
        // PopupMessageTask.
        GLLiveActivity.showPopupMessage(GLLiveActivity.getActivityContext(), this.activity.container, message, seamless,
                GLLiveActivity.cachedIcon, GLLiveActivity.cachedHeader);
    }
}
