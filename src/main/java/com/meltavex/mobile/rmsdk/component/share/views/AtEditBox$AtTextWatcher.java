/*
 * Watches edits to an AtEditBox to keep a search string of contiguously typed text in step with
 * its position, and to remove a selected person when their tag is erased. mCursorIndex holds the
 * offset of the search string's last character, so the string spans mCursorIndex - length + 1
 * through mCursorIndex. Each typed run that extends it, and each deletion inside it, sends the new
 * string to the listener's onSearchPeople. beforeTextChanged saves the old text, onTextChanged
 * records which span's trailing space was erased, and afterTextChanged then deletes that person.
 */
package com.meltavex.mobile.rmsdk.component.share.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ImageSpan;

class AtEditBox$AtTextWatcher
  implements TextWatcher
{
  /**
   * Old text, read in onTextChanged to check whether the single removed character was a space.
   */
  private CharSequence mBeforeText;
  final AtEditBox mEditBox;
  /**
   * Index into mSelected of the person to remove once the edit is done, or -1 when none is
   * pending.
   */
  private int mToDeleteIndex;
  private StringBuffer mToSearchString;
  private int mCursorIndex;
  /**
   * Set when the search restarts elsewhere, so the next insertion re-anchors mCursorIndex at its
   * own start.
   */
  private boolean mDeleted;

  AtEditBox$AtTextWatcher(AtEditBox editBox) {
    this.mEditBox = editBox;
    this.mToDeleteIndex = -1;
    this.mToSearchString = new StringBuffer();
    this.mCursorIndex = -1;
    this.mDeleted = false;
  }

  public void afterTextChanged(Editable s)
  {
    this.mEditBox.LOG("==========after text changed==" + s.toString());
    if (this.mToDeleteIndex != -1)
    {
      FriendListView.FriendItemData data = this.mEditBox.mSelected.get(this.mToDeleteIndex);
      this.mEditBox.deletePeople(data);
      if (this.mEditBox.mListener != null)
        this.mEditBox.mListener.onDeletePeople(data);
      this.mToDeleteIndex = -1;
    }
  }

  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
    this.mBeforeText = s.toString();
    this.mToDeleteIndex = -1;
    this.mEditBox.LOG("===========beforeTextChanged======" + s + " start = " + start + "count " + count);
  }

  /**
   * Does nothing while no search is typed, and does not itself reset the search string or
   * mCursorIndex.
   */
  public void deleteInput()
  {
    if (this.mToSearchString.length() > 0)
    {
      // The typed search is removed where it stands: it ends at mCursorIndex.
      this.mEditBox.getEditableText().delete(this.mCursorIndex - this.mToSearchString.length() + 1, this.mCursorIndex + 1);
    }
  }

  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
    // A single deleted space right after an image span marks that span's person; start > 1 keeps
    // start - 1 inside the text.
    if ((before == 1) && (count == 0) && (this.mBeforeText.charAt(start) == ' '))
    {
      Editable e = this.mEditBox.getEditableText();
      if (start > 1)
      {
        ImageSpan[] list = e.getSpans(start - 1, start - 1, ImageSpan.class);
        if ((list != null) && (list.length == 1))
        {
          this.mToDeleteIndex = this.mEditBox.mSpanList.indexOf(list[0]);
        }
      }
    }
    if ((before > 0) && (count == 0))
    {
      this.mEditBox.LOG("*********" + this.mCursorIndex + " " + this.mToSearchString.length() + " " + this.mToSearchString);
      int searchstart = this.mCursorIndex - this.mToSearchString.length() + 1;
      int deletestart = start + before;
      this.mEditBox.LOG("@@@@@@@@@@@@ delete start = " + start + " end " + deletestart + " searchstart " + searchstart);
      // Deletion ending at or before the search shifts it left: cursor 10 with "ab" has
      // searchstart 9, and removing one character at 3 ends at 4, so the cursor moves to 9.
      if (deletestart <= searchstart)
      {
        this.mCursorIndex -= before;
      }
      else if (this.mToSearchString.length() == 0)
      {
        this.mCursorIndex = -1;
        if (this.mEditBox.mListener != null)
          this.mEditBox.mListener.onSearchPeople(null);
      }
      else if (deletestart <= this.mCursorIndex + 1)
      {
        // Cursor 10 with "abc" gives searchstart 8; a backspace at 10 ends at 11, so the cursor
        // becomes 9 and offsets 2 to 3 are cut, leaving "ab". Deletions ending past the search
        // leave it unchanged.
        this.mCursorIndex -= before;
        // Cuts the removed characters out of the search string at their offset relative to
        // searchstart, from no earlier than its start.
        this.mToSearchString.delete(Math.max(0, deletestart - searchstart - before), deletestart - searchstart);
        if (this.mEditBox.mListener != null)
          this.mEditBox.mListener.onSearchPeople(this.mToSearchString.toString());
      }
      this.mEditBox.LOG("----delete---------" + this.mToSearchString);
    }
    if ((before == 0) && (count > 0))
    {
      CharSequence keywords = s.subSequence(start, start + count);
      this.mEditBox.LOG("=======add keywords=====" + keywords + ",mCursor" + this.mCursorIndex);
      // Text starting with a space or '@' never feeds the search and ends the callback before the
      // final log.
      if ((keywords.charAt(0) == ' ') || (keywords.charAt(0) == '@'))
      {
        return;
      }
      if (this.mToSearchString.length() == 0)
      {
        this.mEditBox.LOG("=======CursorIndex = start=====" + start + ",");
        this.mCursorIndex = start;
      }
      else if (this.mDeleted)
      {
        this.mCursorIndex = start;
        this.mDeleted = false;
      }
      else if (this.mCursorIndex != start - 1)
      {
        // Typing away from the search's end restarts it: the old search text is cut from the box
        // and the new run becomes the whole search.
        if (this.mCursorIndex > start)
          this.mCursorIndex += count;
        this.mEditBox.LOG("=======restartt=====" + start + ",mCur " + this.mCursorIndex + " to search " + this.mToSearchString);
        this.mEditBox.getEditableText().delete(this.mCursorIndex - this.mToSearchString.length() + 1, this.mCursorIndex + 1);
        this.mToSearchString.delete(0, this.mToSearchString.length());
        this.mDeleted = true;
        this.mToSearchString.append(keywords);
        if (this.mEditBox.mListener != null)
          this.mEditBox.mListener.onSearchPeople(this.mToSearchString.toString());
        return;
      }
      // Typing just after the search extends it: cursor 5 with "ab" and "c" typed at 6 gives
      // cursor 6 and "abc".
      this.mToSearchString.append(keywords);
      this.mCursorIndex = (start + count - 1);
      if (this.mEditBox.mListener != null)
        this.mEditBox.mListener.onSearchPeople(this.mToSearchString.toString());
    }
    this.mEditBox.LOG("=======onTextChanged==========" + s + " start = " + start + " before " + before + "count " + count + " mC" + this.mCursorIndex);
  }
}
