/*
 * A TextView that, outside the layout editor, sets its typeface from the asset path held in a
 * string resource, keeping the default typeface if loading fails.
 */
package com.solsatra.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class DataDownloaderTextView extends TextView
{
  private DataDownloaderTextView(Context context)
  {
    super(context);
    applyTypeface();
  }

  public DataDownloaderTextView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    applyTypeface();
  }

  public DataDownloaderTextView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    applyTypeface();
  }

  private void applyTypeface()
  {
    if (!isInEditMode())
    {
      // The empty catch lets the text show with its default font when the asset or resource cannot
      // be loaded.
      try
      {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), getContext().getString(2131165275)));
      }
      catch (Exception e)
      {
      }
    }
  }
}
