/*
 * Each added person is drawn into a bitmap of "@name" and inserted as an image span, with the
 * person and the span kept at the same index in two lists. Spans the user has erased are pruned
 * lazily before every add or delete. The lists therefore match the text only right after those
 * calls.
 */
package com.meltavex.mobile.rmsdk.component.share.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Edit box where picked people appear as "@name" images followed by a space; text typed outside
 * them is reported to the listener as a search.
 */
public class AtEditBox extends EditText
{
  public interface AtListener
  {
    void onDeletePeople(FriendListView.FriendItemData p);

    void onSearchPeople(String search);
  }

  // Parallel lists: mSpanList.get(i) shows mSelected.get(i).
  List<FriendListView.FriendItemData> mSelected = new ArrayList<FriendListView.FriendItemData>();
  List<ImageSpan> mSpanList = new ArrayList<ImageSpan>();
  AtListener mListener;
  private AtEditBox$AtTextWatcher mWatcher;

  public AtEditBox(Context context)
  {
    super(context);
    init();
  }

  public AtEditBox(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init();
  }

  public AtEditBox(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    init();
  }

  /**
   * All three constructors end here, so every instance has the watcher attached.
   */
  private void init()
  {
    mWatcher = new AtEditBox$AtTextWatcher(this);
    addTextChangedListener(mWatcher);
  }

  void LOG(String msg)
  {
    Log.d("AtEditBox", msg);
  }

  public void setAtListener(AtListener listener)
  {
    mListener = listener;
  }

  /** Replaces the typed search, and the '@' that began it, with the person's "@name" image and a space. */
  public void addPeople(FriendListView.FriendItemData p)
  {
    mWatcher.deleteInput();
    Editable e = getEditableText();
    // Only a trailing '@' is removed; an '@' elsewhere in the text stays.
    if ((e.length() > 0) && (e.charAt(e.length() - 1) == '@'))
      e.delete(e.length() - 1, e.length());
    // Pruning first keeps the two lists aligned before the new pair is appended.
    dropCleared();
    String text = "@" + p.name;
    Paint paint = getPaint();
    Paint.FontMetricsInt fm = paint.getFontMetricsInt();
    // The bitmap is as wide as the measured text and as tall as ascent to descent, and at least
    // 1x1 so createBitmap never gets a zero size; ascent -20 and descent 5 give height 25.
    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) Math.ceil(paint.measureText(text))),
        Math.max(1, fm.descent - fm.ascent), Bitmap.Config.ARGB_8888);
    // Drawing at y = -ascent puts the baseline where the tallest glyph starts at the top edge;
    // with ascent -20 the baseline is at 20.
    new Canvas(bitmap).drawText(text, 0, -fm.ascent, paint);
    BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
    drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
    ImageSpan span = new ImageSpan(drawable);
    SpannableString people = new SpannableString(text);
    // EXCLUSIVE_EXCLUSIVE keeps text typed next to the name from joining the span.
    people.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    mSelected.add(p);
    mSpanList.add(span);
    getEditableText().append(people).append(' ');
  }

  /** Drops the people whose image is no longer in the text, e.g. after the box was cleared. */
  private void dropCleared()
  {
    // Walking from the end lets removals by index leave the entries not yet visited in place.
    for (int i = mSpanList.size() - 1; i >= 0; i--)
    {
      // getSpanStart returns -1 once the span is no longer attached to the text.
      if (getEditableText().getSpanStart(mSpanList.get(i)) < 0)
      {
        mSpanList.remove(i);
        mSelected.remove(i);
      }
    }
  }

  /**
   * A person not in the list is ignored; indexOf uses equals, which FriendItemData does not
   * override, so only the same object matches.
   */
  void deletePeople(FriendListView.FriendItemData p)
  {
    dropCleared();
    int i = mSelected.indexOf(p);
    if (i < 0)
      return;
    mSelected.remove(i);
    ImageSpan span = mSpanList.remove(i);
    Editable e = getEditableText();
    // Bounds are read before removeSpan, after which both would be -1.
    int start = e.getSpanStart(span);
    int end = e.getSpanEnd(span);
    e.removeSpan(span);
    if (start >= 0)
      e.delete(start, end);
  }
}
