/*
 * Maps one character to an uppercase index letter, taking ASCII letters directly and otherwise the
 * first letter of the first pinyin reading.
 */
package com.meltavex.mobile.rmsdk.component.share.utils;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Gives the initial used to index a name: the uppercase letter itself, or the first letter of a
 * Chinese character's pinyin; anything else gives '0'.
 */
public class Dict
{
  public static char char2Initial(char c)
  {
    if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))
      return Character.toUpperCase(c);
    // Only the first reading counts when a character has several; a reading such as zhong1 gives
    // 'Z'.
    String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
    if (pinyin != null && pinyin.length > 0 && pinyin[0].length() > 0)
      return Character.toUpperCase(pinyin[0].charAt(0));
    return '0';
  }
}
