// Stand-in for the social network SDK's connection center (the SDK core and its server can't be
// had). It asks the server at system property "rmsdk.server" (no default: without it a request
// fails): GET <server>/friends?page=&page_size=&has_gender=&has_group=&has_network=, answered with
// {"friends":[{"id":..,"name":..,"headurl":..}]}.
package com.meltavex.mobile.rmsdk.core;

import android.content.Context;

import com.meltavex.mobile.rmsdk.core.exception.RRException;
import com.meltavex.mobile.rmsdk.friends.GetFriendsRequest;
import com.meltavex.mobile.rmsdk.friends.GetFriendsResponse;
import com.meltavex.mobile.rmsdk.friends.GetFriendsResponse.FriendItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class RMConnectCenter
{
  private static final RMConnectCenter INSTANCE = new RMConnectCenter();

  public static RMConnectCenter getInstance(Context context)
  {
    return INSTANCE;
  }

  public GetFriendsResponse request(GetFriendsRequest req) throws RRException
  {
    String server = System.getProperty("rmsdk.server");
    if (server == null)
      throw new RRException("No server set (rmsdk.server)");
    try
    {
      HttpURLConnection conn = (HttpURLConnection) new URL(server + "/friends?page=" + req.getPage()
          + "&page_size=" + req.getPageSize() + "&has_gender=" + req.getHasGender()
          + "&has_group=" + req.getHasGroup() + "&has_network=" + req.getHasNetwork()).openConnection();
      try
      {
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
          throw new RRException("HTTP " + conn.getResponseCode());
        String body;
        try (InputStream in = conn.getInputStream())
        {
          body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JSONArray list = new JSONObject(body).optJSONArray("friends");
        if (list == null || list.length() == 0)
          return new GetFriendsResponse(null);
        FriendItem[] friends = new FriendItem[list.length()];
        for (int i = 0; i < friends.length; i++)
        {
          JSONObject o = list.getJSONObject(i);
          friends[i] = new FriendItem(o.getLong("id"), o.optString("name"), o.optString("headurl"));
        }
        return new GetFriendsResponse(friends);
      }
      finally
      {
        conn.disconnect();
      }
    }
    catch (IOException | JSONException e)
    {
      throw new RRException("Friends request failed", e);
    }
  }
}
