/*
 * Checks that DataDownloaderButton and DataDownloaderTextView both get their typeface from the
 * asset fonts/data_downloader.ttf.
 */
package com.solsatra.layout;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTypeface;

@RunWith(RobolectricTestRunner.class)
public class DataDownloaderWidgetsTest {
  @Test
  public void bothTakeTheTypefaceFromTheAssetPath() {
    Context ctx = RuntimeEnvironment.getApplication();
    AttributeSet attrs = Robolectric.buildAttributeSet().build();
    // The button uses its two-argument constructor and the text view the three-argument one; the
    // family name read through ShadowTypeface holds the asset path the typeface was made from.
    for (TextView v : new TextView[] {new DataDownloaderButton(ctx, attrs), new DataDownloaderTextView(ctx, attrs, 0)})
      assertEquals("fonts/data_downloader.ttf",
          ((ShadowTypeface) Shadow.extract(v.getTypeface())).getFontDescription().getFamilyName());
  }
}
