/*
 * A walkthrough of the interstitial against the server named by the "server" system property. It
 * prepares the page copy, opens the screen, clicks Install, installs the advertised package and
 * advances the clock, printing the result of each step. It asserts nothing; the printed lines are
 * its only output.
 */
package com.appbrain.install;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class InterstitialExample {
  @Test
  public void run() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    SdkSettings.init(app);
    SdkSettings.getInstance().getPreferences().edit()
        .putString("server", System.getProperty("server")).commit();
    ShadowPackageManager packages = shadowOf(app.getPackageManager());
    // A launcher entry for the package, so launchApp can resolve an intent once the package
    // exists.
    ResolveInfo launcher = new ResolveInfo();
    launcher.activityInfo = new ActivityInfo();
    launcher.activityInfo.packageName = "com.example.game";
    launcher.activityInfo.name = "com.example.game.Main";
    packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
        .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.game"), launcher);
    System.out.println("1. server: " + System.getProperty("server"));

    // Builds the loader, which then fetches the page from the given server in the background.
    InterstitialScreen.prepare(app);
    HtmlPageLoader loader = (HtmlPageLoader) InterstitialScreen.loaderFuture.get();
    // Waits up to 5 seconds for the download to land in the file copy.
    for (int i = 0; i < 50 && !loader.getPageUrl().startsWith("file:"); i++) {
      Thread.sleep(100);
    }
    System.out.println("2. page copy: " + loader.file + " " + loader.file.exists());

    InterstitialScreen screen = Robolectric.buildActivity(InterstitialScreen.class,
        new Intent(app, InterstitialScreen.class)
            .putExtra("adInfo", "package=com.example.game&imp=example-1&as=1")).setup().get();
    ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content))
        .getChildAt(0);
    System.out.println("3. shows: " + shadowOf((WebView) layout.getChildAt(0)).getLastLoadedUrl());

    // Child 2 is Install: the click is reported, tracking starts and the market page is requested.
    layout.getChildAt(2).performClick();
    System.out.println("4. started: " + shadowOf(app).getNextStartedActivity().getDataString());

    // The package appears only after the click, so the next scheduled check sees it as an install.
    packages.addPackage("com.example.game");
    // The first 30 seconds reach the tracker's scheduled check; the next 60 give time for the
    // post-install launch.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
    System.out.println("5. launched: " + shadowOf(app).getNextStartedActivity());

    // Back goes through the callback, and the next line prints whether the screen is finishing.
    screen.onBackPressed();
    System.out.println("6. finishing: " + screen.isFinishing());
    // Gives the background reporting threads time to send their requests before the test returns.
    Thread.sleep(1000);
  }
}
