/*
 * List view whose setData wraps the given array in an adapter that renders each row as a plain
 * TextView. Rows are reused through convertView. A row marked isFirst shows its index on a line
 * above the name.
 */
package com.meltavex.mobile.rmsdk.component.share.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * List of friends; the first friend of each section shows the section's index above the name
 * ('@' for recently mentioned friends).
 */
public class FriendListView extends ListView
{
  public static class FriendItemData
  {
    public String headUrl;
    public String name;
    public char index;
    public boolean isFirst;
    public String initials;
    public long uid;
  }

  public FriendListView(Context context)
  {
    super(context);
  }

  public FriendListView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public void setData(FriendItemData[] data)
  {
    // A null array shows an empty list; resource id 0 is never inflated because getView builds the
    // rows itself.
    setAdapter(new ArrayAdapter<FriendItemData>(getContext(), 0, data == null ? new FriendItemData[0] : data)
    {
      public View getView(int position, View convertView, ViewGroup parent)
      {
        TextView row = convertView != null ? (TextView) convertView : new TextView(getContext());
        FriendItemData item = getItem(position);
        row.setText(item.isFirst ? item.index + "\n" + item.name : item.name);
        return row;
      }
    });
  }
}
