package com.solsatra.android.ANMP.GloftNAHM.GLUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.solsatra.android.ANMP.GloftNAHM.Game;
import com.solsatra.android.ANMP.GloftNAHM.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
  Application app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() throws Exception {
    Game.serve();
    SUtils.setContext(app);
    Tracking.init();
  }

  @After
  public void tearDown() throws Exception {
    Game.close();
  }

  static int sent(int mode, String part) throws Exception {
    int before = Game.hits(part).size();
    Tracking.onLaunchGame(mode);
    return Game.hits(part).size() - before;
  }

  static boolean marker(String name) {
    return SUtils.getPreferenceBoolean(name, false, Tracking.prefsFile);
  }

  @Test
  public void referrerReceiverSendsTheReferrerOnce() throws Exception {
    Intent install = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ad");
    app.sendBroadcast(install);
    Game.idle();
    assertEquals(1, Game.hits("&check=1&action=InstallReferrer&utm_source=ad&enc=1").size());
    assertTrue(marker("trc_SentIR"));
    app.sendBroadcast(install);
    Game.idle();
    assertEquals(1, Game.hits("").size());
  }

  @Test
  public void launchModeSendsOncePerVersion() throws Exception {
    assertEquals(0, sent(3, ""));
    assertEquals(1, sent(1, "check=1"));
    assertTrue(marker("trc_SentLI"));
    assertFalse(marker("trc_SentIR"));
    assertEquals(0, sent(1, ""));
    SUtils.setPreference("trc_LI_ver", "0.9", Tracking.prefsFile);
    assertEquals(1, sent(1, "check=1"));
    assertEquals("1.0.1", SUtils.getPreferenceString("trc_LI_ver", Tracking.prefsFile));
  }

  @Test
  public void launchWithStoredReferrerSendsItThenStops() throws Exception {
    app.getSharedPreferences("IReferrerReceiver", 0).edit().putString("referrer", "utm_source=ad").commit();
    assertEquals(1, sent(1, "check=1&action=InstallReferrer&utm_source=ad"));
    assertTrue(marker("trc_SentIR") && marker("trc_SentLI"));
    assertEquals(0, sent(1, ""));
  }

  @Test
  public void pauseModeNeedsBothFlagsAndClearsThem() throws Exception {
    assertEquals(0, sent(2, ""));
    Tracking.setFlag(1);
    assertEquals(0, sent(2, ""));
    Tracking.setFlag(17);
    assertEquals(1, sent(2, "&appType=3&check=2&enc=1"));
    assertEquals(0, sent(2, ""));
    assertFalse(marker("trc_SentLI"));
  }

  @Test
  public void noNetworkShowsTheMobileDataToastAndKeepsTheEvent() throws Exception {
    shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    assertEquals(0, sent(1, ""));
    Game.idle();
    assertEquals(app.getString(R.string.EnableMobileDataMessage), ShadowToast.getTextOfLatestToast());
    assertFalse(marker("trc_SentLI"));
  }
}
