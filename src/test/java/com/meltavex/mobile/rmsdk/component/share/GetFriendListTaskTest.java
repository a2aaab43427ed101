/*
 * Robolectric tests of GetFriendListTask. Each test seeds or corrupts the shared cache and may
 * point the task at a local HTTP server through the rmsdk.server property. It then runs the task
 * and reads the list handed to the callback once the main looper is idle. They cover the sort
 * order of a cached list, the server fetch that replaces an unreadable cache, and a null result on
 * failure or an empty answer.
 */
package com.meltavex.mobile.rmsdk.component.share;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.meltavex.mobile.rmsdk.component.share.utils.CacheManager;
import com.meltavex.mobile.rmsdk.component.share.views.FriendListView.FriendItemData;
import com.meltavex.mobile.rmsdk.friends.GetFriendsResponse.FriendItem;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetFriendListTaskTest {
  private final CacheManager cache = CacheManager.getInstance(RuntimeEnvironment.getApplication());
  private final List<String> queries = new ArrayList<>();
  private HttpServer server;

  @After
  public void tearDown() {
    // Cleared after each test, so a test that never calls serve has no server set.
    System.clearProperty("rmsdk.server");
    if (server != null) server.stop(0);
  }

  private void serve(String body) throws Exception {
    // Port 0 lets the system pick a free port, and the chosen port goes into the property so the
    // task calls this server.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/friends", x -> {
      queries.add(x.getRequestURI().getQuery());
      byte[] b = body.getBytes(UTF_8);
      x.sendResponseHeaders(200, b.length);
      x.getResponseBody().write(b);
      x.close();
    });
    server.start();
    System.setProperty("rmsdk.server", "http://127.0.0.1:" + server.getAddress().getPort());
  }

  static void seed(CacheManager cache, String key, String... names) {
    FriendItem[] items = new FriendItem[names.length];
    // Ids start at 1 and head URLs run h0, h1 and so on, in the order the names are given.
    for (int i = 0; i < names.length; i++) items[i] = new FriendItem(i + 1, names[i], "h" + i);
    cache.saveCache(key, cache.serializeFriends(items).getBytes(UTF_8));
  }

  private FriendItemData[] run() throws Exception {
    // A one cell array lets the lambda store the result. It starts as an empty array, so a null
    // result means the callback itself passed null.
    FriendItemData[][] out = {{}};
    new GetFriendListTask(RuntimeEnvironment.getApplication(), f -> out[0] = f).execute().get(10, TimeUnit.SECONDS);
    // The callback is delivered through the main looper, so it must be idled after the task
    // finishes and before out is read.
    shadowOf(Looper.getMainLooper()).idle();
    return out[0];
  }

  private static String show(FriendItemData[] list) {
    StringBuilder b = new StringBuilder();
    // Each entry prints as index, colon and name, with a star on the first entry of its index
    // group.
    for (FriendItemData d : list) b.append(d.index).append(':').append(d.name).append(d.isFirst ? "* " : " ");
    return b.toString().trim();
  }

  @Test
  public void cachedListIsSortedByInitialsWithRecentFirst() throws Exception {
    seed(cache, "friendList", "张三", "李四", "王五", "123", "alice", "", "Bob", "李小");
    seed(cache, "recentAt", "王五");
    FriendItemData[] r = run();
    // Eight names go in and eight entries come out: the empty name is dropped and the recent
    // friend is added first under @, while also staying under its own letter. The two names with
    // the same first character share L and sort by initials, LS before LX, with only the first
    // starred; the digit name goes last under #.
    assertEquals("@:王五* A:alice* B:Bob* L:李四* L:李小 W:王五* Z:张三* #:123*", show(r));
    // The recent entry has no initials and the digit name gets 000. Reading from the cache writes
    // no lastUpdate.
    assertNull(r[0].initials);
    assertEquals("LS", r[3].initials);
    assertEquals("000", r[7].initials);
    assertNull(cache.getCache("lastUpdate"));
  }

  @Test
  public void undecodableCacheIsReplacedFromServerWithTime() throws Exception {
    // Bytes that do not decode as a friend list make the task fetch from the server.
    cache.saveCache("friendList", "oops".getBytes(UTF_8));
    serve("{\"friends\":[{\"id\":7,\"name\":\"李四\",\"headurl\":\"u\"}]}");
    long before = System.currentTimeMillis();
    FriendItemData[] r = run();
    assertEquals("L:李四*", show(r));
    assertEquals(7, r[0].uid);
    assertEquals("u", r[0].headUrl);
    // Exactly one request is made: page 1, page_size 2000, with the gender, group and network
    // fields off.
    assertEquals(List.of("page=1&page_size=2000&has_gender=0&has_group=0&has_network=0"), queries);
    assertEquals("李四", cache.deserializeFriends(new String(cache.getCache("friendList"), UTF_8))[0].getUserName());
    // A server fetch stores its time, which must fall between the start and the end of the run.
    long at = Long.parseLong(new String(cache.getCache("lastUpdate"), UTF_8));
    assertTrue(at >= before && at <= System.currentTimeMillis());
  }

  @Test
  public void networkErrorAndEmptyAnswerGiveNull() throws Exception {
    seed(cache, "recentAt", "王五");
    // With no server the result is null and the recent list survives; an empty friends answer also
    // gives null, but it clears the recent list.
    assertNull(run());
    assertNotNull(cache.getCache("recentAt"));
    serve("{\"friends\":[]}");
    assertNull(run());
    assertNull(cache.getCache("recentAt"));
  }
}
