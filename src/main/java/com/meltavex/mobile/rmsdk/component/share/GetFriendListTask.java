/*
 * Builds the friend list for sharing on a background thread and hands it to a listener on the UI
 * thread. Friends come from the "friendList" cache when it deserializes, otherwise from one server
 * request, whose result is then cached along with a "lastUpdate" timestamp. Each named friend gets
 * a grouping index and an initials string from Dict. The list is sorted, and the first item of
 * each group is flagged. Any friends cached under "recentAt" go in front under the '@' index. A
 * null result means a network error or no friends.
 */
package com.meltavex.mobile.rmsdk.component.share;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.meltavex.mobile.rmsdk.component.share.utils.CacheManager;
import com.meltavex.mobile.rmsdk.component.share.utils.Dict;
import com.meltavex.mobile.rmsdk.component.share.views.FriendListView;
import com.meltavex.mobile.rmsdk.component.share.views.FriendListView.FriendItemData;
import com.meltavex.mobile.rmsdk.core.RMConnectCenter;
import com.meltavex.mobile.rmsdk.core.exception.RRException;
import com.meltavex.mobile.rmsdk.friends.GetFriendsRequest;
import com.meltavex.mobile.rmsdk.friends.GetFriendsResponse;
import com.meltavex.mobile.rmsdk.friends.GetFriendsResponse.FriendItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

class GetFriendListTask extends AsyncTask<String, Integer, FriendListView.FriendItemData[]>
{
  private Context mContext;
  private GetFriendsListener mListener;
  private CacheManager mCacheManager;

  public GetFriendListTask(Context context, GetFriendsListener listener)
  {
    this.mContext = context;
    this.mListener = listener;
    this.mCacheManager = CacheManager.getInstance(context);
  }

  protected FriendListView.FriendItemData[] doInBackground(String[] params)
  {
    // Stays true only when the friends came from the cache, so a cached list is never written
    // back.
    boolean validCache = true;
    FriendListView.FriendItemData[] friendItemData = null;
    setStateText(null);
    byte[] cache = this.mCacheManager.getCache("friendList");
    FriendItem[] friends = null;
    if (cache != null) {
      try {
      	friends = this.mCacheManager.deserializeFriends(new String(cache, "UTF-8"));
      } catch (UnsupportedEncodingException e) {
      	e.printStackTrace();
  	  }
    }
    if (friends == null)
    {
      validCache = false;
      GetFriendsRequest reqParams = new GetFriendsRequest();
      reqParams.setHasGender(0);
      reqParams.setHasGroup(0);
      reqParams.setHasNetwork(0);
      reqParams.setPage(1);
      // One page of up to 2000 friends is requested; no further pages are fetched.
      reqParams.setPageSize(2000);
      GetFriendsResponse resp = null;
      RMConnectCenter connectCenter = RMConnectCenter.getInstance(this.mContext);
      try
        {
          resp = connectCenter.request(reqParams);
        }catch (RRException e) {
  			e.printStackTrace();
  			setStateText(ShareActivity.TEXT_NETWORK_ERROR);
  			// Returns null here, which onPostExecute passes straight to the listener.
  			return friendItemData;
  	} if (resp != null) {
    	friends = resp.getFriends();
    }if (friends == null) {
    	setStateText(ShareActivity.TEXT_NO_FRIENDS);
        // With no friends, the recent list is dropped from the cache just before it is read below.
        this.mCacheManager.removeCache("recentAt");
    }
    }
    cache = this.mCacheManager.getCache("recentAt");
    FriendListView.FriendItemData[] recentList = null;
    FriendItem[] recentFriends = null;
    if (cache != null) {
      try {
    	  recentFriends = this.mCacheManager.deserializeFriends(new String(cache, "UTF-8"));
        if (recentFriends != null)
        {
          recentList = new FriendListView.FriendItemData[recentFriends.length];
          for (int i = 0; i < recentList.length; i++)
          {
            recentList[i] = new FriendItemData();
            recentList[i].headUrl = recentFriends[i].getHeadUrl();
            recentList[i].uid = recentFriends[i].getUserId();
            recentList[i].name = recentFriends[i].getUserName();
            // All recent entries share the '@' index, and only the first of them is flagged as a
            // group start.
            recentList[i].index = '@';
          }
          if (recentList.length > 0)
            recentList[0].isFirst = true;
        }
      }catch (UnsupportedEncodingException e)
    {
        e.printStackTrace();
  }
    }
    if (friends != null)
    {
      if (!validCache)
      {
        String data = this.mCacheManager.serializeFriends(friends);
        this.mCacheManager.saveCache("friendList", data.getBytes());
        storeLastUpdate();
      }
      ArrayList<FriendListView.FriendItemData> resultList = new ArrayList<FriendListView.FriendItemData>();
      for (FriendItem friend : friends)
      {
        FriendListView.FriendItemData item = new FriendListView.FriendItemData();
        item.name = friend.getUserName();
        item.headUrl = friend.getHeadUrl();
        item.uid = friend.getUserId();
        // Nameless friends are skipped, so the result can be shorter than the friends array.
        if (TextUtils.isEmpty(item.name)) {
        	continue;
    }
          StringBuffer indexBuffer = new StringBuffer();
          for (int i = 0; i < item.name.length(); i++)
          {
            char initial = Dict.char2Initial(item.name.charAt(i));
            if (i == 0)
              item.index = initial;
            indexBuffer.append(initial);
          }
          // A first initial of '0' is grouped under '#', which the comparator sorts after every
          // letter index.
          if (item.index == '0')
            item.index = '#';
          item.initials = indexBuffer.toString();
          resultList.add(item);
      
      }
      Collections.sort(resultList, new Comparator<FriendListView.FriendItemData>()
      {
        public int compare(FriendListView.FriendItemData first, FriendListView.FriendItemData second)
        {
          // A letter index (above '$') comes before '#'; otherwise items order by their initials
          // string.
          if (first.index > '$' && second.index <= '$')
            return -1;
          if (second.index > '$' && first.index <= '$')
            return 1;
          return first.initials.compareTo(second.initials);
        }
    });
      // Starts at '0', a value no item index keeps after the mapping above, so the first sorted
      // item is always flagged; indexes A, A, B flag the first and third items.
      char ch = '0';
      for (int i = 0; i < resultList.size(); i++)
        if (resultList.get(i).index != ch)
        {
          ch = resultList.get(i).index;
          resultList.get(i).isFirst = true;
      }
      // Walking backwards while inserting at 0 keeps the recent order: recent [X, Y] inserts Y and
      // then X, giving X, Y, then the sorted friends.
      if (recentList != null)
        for (int i = recentList.length - 1; i >= 0; i--)
          resultList.add(0, recentList[i]);
      friendItemData = new FriendListView.FriendItemData[resultList.size()];
      resultList.toArray(friendItemData);
    }
    return friendItemData;
  }

  protected void onPostExecute(FriendListView.FriendItemData[] result)
  {
    if (this.mListener != null)
      this.mListener.onFinishGetFriends(result);
  }

  private void setStateText(String txt)
  {
  }

  /**
   * Saves the current time in milliseconds as UTF-8 text under "lastUpdate"; an encoding failure
   * is only printed.
   */
  private void storeLastUpdate()
  {
    long ts = System.currentTimeMillis();
    try
    {
      this.mCacheManager.saveCache("lastUpdate", String.valueOf(ts).getBytes("UTF-8"));
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
  }
}
