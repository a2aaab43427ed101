// Stand-in for the social network SDK's friend-list request parameters (the SDK core can't be had).
package com.meltavex.mobile.rmsdk.friends;

public class GetFriendsRequest
{
  private int hasGender;
  private int hasGroup;
  private int hasNetwork;
  private int page;
  private int pageSize;

  public void setHasGender(int hasGender) { this.hasGender = hasGender; }
  public void setHasGroup(int hasGroup) { this.hasGroup = hasGroup; }
  public void setHasNetwork(int hasNetwork) { this.hasNetwork = hasNetwork; }
  public void setPage(int page) { this.page = page; }
  public void setPageSize(int pageSize) { this.pageSize = pageSize; }

  public int getHasGender() { return hasGender; }
  public int getHasGroup() { return hasGroup; }
  public int getHasNetwork() { return hasNetwork; }
  public int getPage() { return page; }
  public int getPageSize() { return pageSize; }
}
