/*
 * Runs ShareActivity against a cache seeded with two friends. It checks that the list shows them
 * in sorted order and that tapping one writes its mention into the edit box.
 */
package com.meltavex.mobile.rmsdk.component.share;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import com.meltavex.mobile.rmsdk.component.share.utils.CacheManager;
import com.meltavex.mobile.rmsdk.component.share.views.AtEditBox;
import com.meltavex.mobile.rmsdk.component.share.views.FriendListView;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
  @Test
  public void listsFriendsAndAddsTappedOneToTheBox() throws Exception {
    GetFriendListTaskTest.seed(CacheManager.getInstance(RuntimeEnvironment.getApplication()), "friendList", "Bob", "alice");
    ActivityController<ShareActivity> c = Robolectric.buildActivity(ShareActivity.class).setup();
    CountDownLatch done = new CountDownLatch(1);
    // The friend task runs on the serial executor, so a marker queued behind it shows the task is
    // done; idling the main looper then delivers its result to the views.
    AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
    assertTrue(done.await(10, SECONDS));
    shadowOf(Looper.getMainLooper()).idle();
    // The content root holds one layout, whose first child is the edit box and whose second is the
    // list.
    ViewGroup root = (ViewGroup) ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0);
    AtEditBox box = (AtEditBox) root.getChildAt(0);
    FriendListView list = (FriendListView) root.getChildAt(1);
    assertEquals(2, list.getCount());
    // Row 0 is the lower case name, shown as its A header, a newline and the name. A click at
    // position 1 picks the other friend.
    assertEquals("A\nalice", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
    list.performItemClick(null, 1, 1);
    assertEquals("@Bob ", box.getText().toString());
    c.pause().stop().destroy();
  }
}
