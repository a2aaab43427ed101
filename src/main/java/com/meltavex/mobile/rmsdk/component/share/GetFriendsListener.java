/*
 * Callback through which a friend-list load hands its array, or null, back to the screen that
 * started it.
 */
package com.meltavex.mobile.rmsdk.component.share;

import com.meltavex.mobile.rmsdk.component.share.views.FriendListView;

/**
 * Receives the result of GetFriendListTask on the UI thread; null when no list could be had.
 */
public interface GetFriendsListener
{
  void onFinishGetFriends(FriendListView.FriendItemData[] friends);
}
