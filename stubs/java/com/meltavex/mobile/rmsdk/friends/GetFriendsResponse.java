// Stand-in for the social network SDK's friend-list response (the SDK core can't be had).
package com.meltavex.mobile.rmsdk.friends;

public class GetFriendsResponse
{
  private final FriendItem[] friends;

  public GetFriendsResponse(FriendItem[] friends)
  {
    this.friends = friends;
  }

  /** The friends of the reply, or null when it held none. */
  public FriendItem[] getFriends()
  {
    return friends;
  }

  public static class FriendItem
  {
    private final long userId;
    private final String userName;
    private final String headUrl;

    public FriendItem(long userId, String userName, String headUrl)
    {
      this.userId = userId;
      this.userName = userName;
      this.headUrl = headUrl;
    }

    public long getUserId() { return userId; }
    public String getUserName() { return userName; }
    public String getHeadUrl() { return headUrl; }
  }
}
