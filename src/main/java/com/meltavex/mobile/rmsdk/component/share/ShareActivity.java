/*
 * Builds the share screen in code, with a vertical layout holding the mention box on top and the
 * friend list filling the rest. A tap on a list row adds that friend to the box. An asynchronous
 * load fills the list once its result arrives.
 */
package com.meltavex.mobile.rmsdk.component.share;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.meltavex.mobile.rmsdk.component.share.views.AtEditBox;
import com.meltavex.mobile.rmsdk.component.share.views.FriendListView;
import com.meltavex.mobile.rmsdk.component.share.views.FriendListView.FriendItemData;

/**
 * Share screen: an @-mention box above the friend list; tapping a friend adds them to the box.
 */
public class ShareActivity extends Activity
{
  public static final String TEXT_NETWORK_ERROR = "Network error";
  public static final String TEXT_NO_FRIENDS = "No friends";

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    final AtEditBox atEditBox = new AtEditBox(this);
    final FriendListView friendListView = new FriendListView(this);
    layout.addView(atEditBox, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    // MATCH_PARENT height lets the list take all the space the box leaves below it.
    layout.addView(friendListView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    setContentView(layout);
    friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // The cast holds because setData fills the list with an ArrayAdapter of FriendItemData, so
        // every row item is one.
        atEditBox.addPeople((FriendItemData) parent.getItemAtPosition(position));
      }
    });
    // The listener may receive null; setData turns that into an empty list instead of failing.
    new GetFriendListTask(this, new GetFriendsListener()
    {
      public void onFinishGetFriends(FriendItemData[] friends)
      {
        friendListView.setData(friends);
      }
    }).execute();
  }
}
