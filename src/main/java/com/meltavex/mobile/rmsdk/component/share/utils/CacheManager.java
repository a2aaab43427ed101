/*
 * File-backed cache keyed by name under the app's cache directory, plus JSON conversion of friend
 * lists so they can be stored as bytes through the same cache. One instance is shared per
 * application context. Read, write and remove each open the file afresh, so no state is held
 * between calls beyond the context.
 */
package com.meltavex.mobile.rmsdk.component.share.utils;

import android.content.Context;

import com.meltavex.mobile.rmsdk.friends.GetFriendsResponse.FriendItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Keeps cached byte blobs as files named by their key in the app's cache directory, and turns
 * friend lists into JSON and back.
 */
public class CacheManager
{
  private static CacheManager sInstance;
  private final Context mContext;

  private CacheManager(Context context)
  {
    this.mContext = context;
  }

  /**
   * Keys the singleton to the application context, so an activity passed in is never retained; a
   * different application context replaces the instance.
   */
  public static synchronized CacheManager getInstance(Context context)
  {
    Context app = context.getApplicationContext();
    if (sInstance == null || sInstance.mContext != app)
      sInstance = new CacheManager(app);
    return sInstance;
  }

  /** The stored bytes, or null when nothing is stored under the key. */
  public byte[] getCache(String key)
  {
    File file = new File(mContext.getCacheDir(), key);
    try
    {
      // A missing file and a read error both yield null, so callers cannot tell them apart.
      return file.exists() ? Files.readAllBytes(file.toPath()) : null;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return null;
    }
  }

  public void saveCache(String key, byte[] data)
  {
    try
    {
      // Overwrites any earlier file for the key; a failure is only printed.
      Files.write(new File(mContext.getCacheDir(), key).toPath(), data);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  public void removeCache(String key)
  {
    // The delete result is ignored, so removing an absent key does nothing.
    new File(mContext.getCacheDir(), key).delete();
  }

  public String serializeFriends(FriendItem[] friends)
  {
    JSONArray list = new JSONArray();
    try
    {
      // Each friend becomes an object with id, name and headurl; a JSON error stops adding
      // friends, and those added so far are still serialized.
      for (FriendItem friend : friends)
        list.put(new JSONObject().put("id", friend.getUserId()).put("name", friend.getUserName())
            .put("headurl", friend.getHeadUrl()));
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return list.toString();
  }

  /** The friends in the JSON text, or null when there is none or it does not parse. */
  public FriendItem[] deserializeFriends(String data)
  {
    if (data == null)
      return null;
    try
    {
      JSONArray list = new JSONArray(data);
      FriendItem[] friends = new FriendItem[list.length()];
      for (int i = 0; i < friends.length; i++)
      {
        JSONObject o = list.getJSONObject(i);
        // The id is required, so an entry without a numeric id makes the whole parse return null;
        // a missing name or headurl becomes the empty string.
        friends[i] = new FriendItem(o.getLong("id"), o.optString("name"), o.optString("headurl"));
      }
      return friends;
    }
    catch (JSONException e)
    {
      return null;
    }
  }
}
