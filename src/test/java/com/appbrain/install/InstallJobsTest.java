/*
 * Robolectric tests of install tracking and the interstitial screen, run against a local
 * MockWebServer whose address is stored as the "server" preference. Each test starts with the
 * static singletons cleared. Restarts are simulated by setting AppInstallTracker.instance to null.
 * Scheduled checks and launches fire when the main looper is advanced, and assertions read the
 * requests the server received. Helpers register launchable packages in the shadow package manager
 * and write tracking entries straight into the preferences in the same Base64 form the tracker
 * reads.
 */
package com.appbrain.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.appbrain.proto.InstallTrackingInfo;
import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallJobsTest {
  private static final long MINUTE = 60000L;
  private final MockWebServer server = new MockWebServer();
  private Application app;
  private SharedPreferences prefs;

  /**
   * setFailFast makes the server answer any request with nothing queued immediately, using the
   * "<p>ad</p>" page, instead of waiting for an enqueued response.
   */
  @Before
  public void setUp() throws Exception {
    ((QueueDispatcher) server.getDispatcher()).setFailFast(new MockResponse().setBody("<p>ad</p>"));
    server.start();
    // These statics outlive a single test in the JVM, so they are cleared before init builds fresh
    // ones.
    SdkSettings.instance = null;
    AppInstallTracker.instance = null;
    InterstitialScreen.loaderFuture = null;
    app = RuntimeEnvironment.getApplication();
    SdkSettings.init(app);
    prefs = SdkSettings.getInstance().getPreferences();
    // commit is synchronous, so the address is stored before any request is built.
    prefs.edit().putString("server", "http://" + server.getHostName() + ":" + server.getPort())
        .commit();
  }

  @After
  public void tearDown() throws Exception {
    server.shutdown();
  }

  /**
   * Returns the path of the first request that starts with prefix, dropping earlier ones; gives
   * null once 5 seconds pass with no request.
   */
  private String request(String prefix) throws InterruptedException {
    for (RecordedRequest r; (r = server.takeRequest(5, TimeUnit.SECONDS)) != null; ) {
      if (r.getPath().startsWith(prefix)) {
        return r.getPath();
      }
    }
    return null;
  }

  private void install(String packageName) {
    // A MAIN/LAUNCHER activity makes the package resolve to a launch intent, which the launch
    // tests need.
    ComponentName main = new ComponentName(packageName, packageName + ".Main");
    IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
    filter.addCategory(Intent.CATEGORY_LAUNCHER);
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
  }

  private void store(String packageName, long clickTime, String connectionType) {
    // Written under the "InstallTrackingMap." prefix that the tracker loads at startup, with
    // status 0 and impression "i"; the last argument, as used by the tests, carries the ad's query
    // string, such as "as=1".
    prefs.edit().putString("InstallTrackingMap." + packageName, Base64.encodeToString(
        InstallTrackingInfo.newBuilder().setStatus(0).setClickTime(clickTime)
            .setImpressionId("i").setConnectionType(connectionType).build().toByteArray(), 0))
        .commit();
  }

  private static void idle(long ms) {
    // Runs the main-looper tasks that fall due within ms, which fires the tracker's delayed checks
    // and launches.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  private Intent launched() {
    // Takes the next recorded activity start, or null if there is none.
    return shadowOf(app).getNextStartedActivity();
  }

  @Test
  public void tracksInstallAndUninstall() throws Exception {
    AppInstallTracker tracker = AppInstallTracker.getInstance(app);
    tracker.track("com.x", "imp1", "package=com.x");
    // With the clicked package not yet installed, the test expects a 30-second wait until the next
    // check.
    assertEquals(30000L, tracker.checkInstallChanges(app));
    install("com.x");
    // Advancing 30 seconds fires the scheduled check, which finds the install and reports it.
    idle(30000);
    assertTrue(request("/").matches(
        "/appevent\\?action=INSTALL&package=com.x&imp=imp1&time=\\d+&delta=\\d+&market=true"));
    // A tracker rebuilt from the preferences still tracks com.x after its install, so the later
    // removal is reported as UNINSTALL.
    AppInstallTracker.instance = null;
    tracker = AppInstallTracker.getInstance(app);
    assertTrue(tracker.isTracking("com.x"));
    shadowOf(app.getPackageManager()).removePackage("com.x");
    idle(30000);
    assertTrue(request("/").startsWith("/appevent?action=UNINSTALL&package=com.x"));
  }

  @Test
  public void seesInstallInFullPackageList() throws Exception {
    prefs.edit().putInt("instpa", 0).commit();
    AppInstallTracker.getInstance(app).startTracking("com.x", "i", "");
    install("com.x");
    // Called directly with no looper idling, so the INSTALL request comes from this one check.
    AppInstallTracker.instance.checkInstallChanges(app);
    assertTrue(request("/").startsWith("/appevent?action=INSTALL&package=com.x"));
  }

  @Test
  public void finalCheckStopsTrackingAndFutureClickIsReset() throws Exception {
    // Clicked 27 hours ago. One check is expected to send FINAL_CHECK with market=false, stop
    // tracking and return -1, since nothing else is tracked.
    store("com.old", System.currentTimeMillis() - 27 * 60 * MINUTE, "");
    AppInstallTracker tracker = AppInstallTracker.getInstance(app);
    assertEquals(-1L, tracker.checkInstallChanges(app));
    assertTrue(request("/").matches("/appevent\\?action=FINAL_CHECK&package=com.old.*=false"));
    assertFalse(tracker.isTracking("com.old"));
    // A click time an hour in the future. After a rebuild the check is expected to return the
    // 30-second wait and store a click time no later than now.
    store("com.future", System.currentTimeMillis() + 60 * MINUTE, "");
    AppInstallTracker.instance = null;
    assertEquals(30000L, AppInstallTracker.getInstance(app).checkInstallChanges(app));
    assertTrue(InstallTrackingInfo.parseFrom(Base64.decode(
        prefs.getString("InstallTrackingMap.com.future", null), 0)).getClickTime()
        <= System.currentTimeMillis());
  }

  @Test
  public void launchesAfterInstallOnlyWithinTheWait() throws Exception {
    AppInstallTracker tracker = AppInstallTracker.getInstance(app);
    // The ad string carries as=1, and the later com.noas case shows that as=0 gets no launch.
    tracker.track("com.fresh", "i", "package=com.fresh&as=1");
    install("com.fresh");
    tracker.checkInstallChanges(app);
    // Installed at once, yet the launch is expected only after 60 seconds in total: none at 55
    // seconds, one at 60.
    idle(55000);
    assertNull(launched());
    idle(5000);
    assertEquals("com.fresh", launched().getComponent().getPackageName());

    // Stored clicks from 2 and 20 minutes ago. Only the recent one with as=1 launches; the late
    // one and the as=0 one never do, even after 20 more minutes.
    store("com.recent", System.currentTimeMillis() - 2 * MINUTE, "as=1");
    store("com.late", System.currentTimeMillis() - 20 * MINUTE, "as=1");
    store("com.noas", System.currentTimeMillis() - 2 * MINUTE, "as=0");
    AppInstallTracker.instance = null;
    install("com.recent");
    install("com.late");
    install("com.noas");
    AppInstallTracker.getInstance(app).checkInstallChanges(app);
    // This launch appears without idling the looper, so it happens during the check itself.
    assertEquals("com.recent", launched().getComponent().getPackageName());
    idle(20 * MINUTE);
    assertNull(launched());
  }

  /**
   * Encodes an old-format entry by hand: an AppEvent with the package name and the current time as
   * fields 1 and 2, nested as field 5 of a message whose field 1 is status.
   */
  private static String legacyClick(String packageName, int status) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    CodedOutputStream out = CodedOutputStream.newInstance(bytes);
    out.writeString(1, packageName);
    out.writeInt64(2, System.currentTimeMillis());
    out.flush();
    byte[] event = bytes.toByteArray();
    // The event bytes were already copied out, so the buffer can be reused for the outer message.
    bytes.reset();
    out.writeInt32(1, status);
    out.writeByteArray(5, event);
    out.flush();
    return Base64.encodeToString(bytes.toByteArray(), 0);
  }

  @Test
  public void convertsLegacyClicksOnce() throws Exception {
    // Covers a valid click, a key whose package differs from the one in the event, status 3, a
    // value that does not decode, and INSTALL and UNINSTALL keys. Only com.a should end up
    // tracked, every legacy key should be removed, and unrelated keys should be kept.
    prefs.edit().putString("CLICKcom.a", legacyClick("com.a", 1))
        .putString("CLICKcom.b", legacyClick("com.other", 1))
        .putString("CLICKcom.c", legacyClick("com.c", 3))
        .putString("CLICKcom.d", "not Base64!")
        .putString("INSTALLcom.e", "x").putString("UNINSTALLcom.f", "x")
        .putString("other", "kept").commit();
    AppInstallTracker tracker = AppInstallTracker.getInstance(app);
    tracker.checkInstallChanges(app);
    assertTrue(tracker.isTracking("com.a"));
    assertFalse(tracker.isTracking("com.other") || tracker.isTracking("com.c")
        || tracker.isTracking("com.d"));
    for (String key : prefs.getAll().keySet()) {
      assertFalse(key, key.matches("(CLICK|INSTALL|UNINSTALL).*"));
    }
    assertEquals("kept", prefs.getString("other", null));
    // com.a is not installed here, and the test expects an UNINSTALL report for it.
    assertTrue(request("/").startsWith("/appevent?action=UNINSTALL&package=com.a"));
  }

  private InterstitialScreen open() {
    // setup() runs create, start and resume, so onCreate has built the layout.
    return Robolectric.buildActivity(InterstitialScreen.class,
        new Intent(app, InterstitialScreen.class).putExtra("adInfo", "package=com.x&imp=7&as=1"))
        .setup().get();
  }

  private static View child(InterstitialScreen screen, int index) {
    // Indexes into the FrameLayout from onCreate: 0 is the WebView, 2 Install and 3 close.
    return ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0))
        .getChildAt(index);
  }

  @Test
  public void preparesPageCopyAndShowsIt() throws Exception {
    InterstitialScreen.prepare(app);
    // get() waits only for the loader to be built; the loop below polls for up to 5 seconds until
    // the copy is in place.
    HtmlPageLoader loader = (HtmlPageLoader) InterstitialScreen.loaderFuture.get();
    // The default "ow" setting gives this path, resolved against the server address.
    assertEquals("/interstitial", request("/interstitial"));
    for (int i = 0; i < 50 && !loader.getPageUrl().startsWith("file:"); i++) {
      Thread.sleep(100);
    }
    assertEquals("<p>ad</p>", new String(Files.readAllBytes(loader.file.toPath()), "UTF-8"));
    WebView webView = (WebView) child(open(), 0);
    assertEquals("file://" + loader.file.getAbsolutePath(), shadowOf(webView).getLastLoadedUrl());

    // Same file as the prepared loader but a different key and URL. The 404 must leave the file
    // untouched, and getPageUrl must return the remote URL, because "inturl" never recorded this
    // URL.
    HtmlPageLoader failing = new HtmlPageLoader(app, "appbrain/interstitial.html", "inturl",
        UrlResolver.resolve("/other"));
    // A queued response takes priority over the fail-fast page.
    server.enqueue(new MockResponse().setResponseCode(404));
    failing.load();
    assertEquals("<p>ad</p>", new String(Files.readAllBytes(loader.file.toPath()), "UTF-8"));
    assertEquals(failing.url, failing.getPageUrl());
  }

  @Test
  public void installClickReportsOpensStoreAndTracks() throws Exception {
    InterstitialScreen screen = open();
    child(screen, 2).performClick();
    // The whole adInfo string follows event=AD_CLICKED unchanged.
    assertEquals("/adevent?event=AD_CLICKED&package=com.x&imp=7&as=1", request("/adevent"));
    assertEquals("market://details?id=com.x",
        shadowOf(screen).getNextStartedActivity().getData().toString());
    // The tracker singleton was created in onCreate and now tracks the ad's package.
    assertTrue(AppInstallTracker.instance.isTracking("com.x"));
  }

  @Test
  public void closeAndBackFinishAndGlowIsCentred() {
    InterstitialScreen screen = open();
    // Index 3 is the close button, which should finish the screen.
    child(screen, 3).performClick();
    assertTrue(screen.isFinishing());
    screen = open();
    screen.onBackPressed();
    assertTrue(screen.isFinishing());
    // Runs the queued main-thread work, including layout, before the glow's centre is compared
    // with the Install button's.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(centre(child(screen, 2)), centre(screen.glow));
  }

  /**
   * The view's centre in window coordinates, with halves rounded down as ints.
   */
  private static String centre(View view) {
    int[] xy = new int[2];
    view.getLocationInWindow(xy);
    return (xy[0] + view.getWidth() / 2) + "," + (xy[1] + view.getHeight() / 2);
  }
}
