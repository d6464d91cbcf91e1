/*
 * A full-screen interstitial activity. It stacks, in one FrameLayout, a transparent WebView
 * showing the cached ad page over a gradient, a glow, an Install button and a round close button.
 * prepare builds the page loader off the main thread and stores its Future in a static field that
 * onCreate blocks on. A click on Install reports the click, starts install tracking for the ad's
 * package and opens its market details page. Back goes through the callback.
 */
package com.appbrain.install;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * The interstitial ad screen, started with the extra "adInfo", such as "package=a.b&imp=4&as=1".
 */
public final class InterstitialScreen extends Activity {
  /**
   * Shared by every screen in the process. Tests reset it to null, and onCreate calls prepare
   * again whenever it is null.
   */
  static Future loaderFuture;

  InterstitialCallback callback;
  View glow;

  /**
   * Builds the loader on a background thread; PrepareInterstitialTask then fetches the page.
   */
  static void prepare(Context context) {
    // Passes the application context, so the loader keeps no reference to an activity.
    FutureTask task = new FutureTask(new InterstitialCallable(context.getApplicationContext()));
    // Assigned before the thread starts, so the prepare task always sees it.
    loaderFuture = task;
    new Thread(task).start();
  }

  static void onLoaderCreated() {
    new PrepareInterstitialTask().execute();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come before the loader and the tracker, which read SdkSettings.getInstance().
    SdkSettings.init(this);
    // Covers a screen started without an earlier prepare call in this process.
    if (loaderFuture == null) {
      prepare(this);
    }
    // The getInstance call starts the tracker's scheduled checks even if the user never taps
    // Install.
    AppInstallTracker.getInstance(this);
    callback = new InterstitialCallback(this);

    // Child order matters: 0 is the WebView, 1 the glow, 2 Install and 3 close. Later children
    // draw on top, and the tests find views by these indexes.
    FrameLayout layout = new FrameLayout(this);
    ShapeDrawable background = new ShapeDrawable(new RectShape());
    background.setShaderFactory(new LinearGradientFactory(this, new int[] {0xff1e5799, 0xff0b1f3a}));
    layout.setBackground(background);

    WebView webView = new WebView(this);
    webView.setBackgroundColor(Color.TRANSPARENT);
    try {
      // get() blocks the main thread only until the loader is built, not until the download ends.
      // The first screen can therefore still get the remote URL from getPageUrl.
      webView.loadUrl(((HtmlPageLoader) loaderFuture.get()).getPageUrl());
    } catch (Exception e) {
      // No page: the screen shows the background and the buttons.
    }
    layout.addView(webView);

    glow = new View(this);
    ShapeDrawable glowShape = new ShapeDrawable(new OvalShape());
    glowShape.setShaderFactory(new RadialGradientFactory(this));
    glow.setBackground(glowShape);
    // 400 by 400 pixels; setFocusPoint uses this size to centre it.
    layout.addView(glow, new FrameLayout.LayoutParams(400, 400));

    TextView install = new TextView(this);
    install.setText("Install");
    install.setTextColor(Color.WHITE);
    install.setTextSize(24);
    install.setPadding(40, 20, 40, 20);
    install.setBackgroundColor(0xff2e7d32);
    install.setOnClickListener(new InterstitialClickListener(this));
    // The tests expect the glow to be centred on this button once layout has run.
    install.getViewTreeObserver().addOnGlobalLayoutListener(new VisibilityListener(this, install));
    layout.addView(install, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

    TextView close = new TextView(this);
    close.setText("X");
    close.setTextColor(Color.WHITE);
    close.setGravity(Gravity.CENTER);
    ShapeDrawable closeShape = new ShapeDrawable(new OvalShape());
    closeShape.setShaderFactory(new ShadowGradientFactory(this, 10));
    close.setBackground(closeShape);
    close.setOnClickListener(new CloseClickListener(this));
    // 80 by 80 pixels in the top corner; END follows the layout direction.
    layout.addView(close, new FrameLayout.LayoutParams(80, 80, Gravity.TOP | Gravity.END));

    setContentView(layout);
  }

  /**
   * Centres the glow on the window point (x, y). Subtracting the parent's window position gives
   * parent coordinates, and subtracting half the glow's size gives its top-left corner. For
   * example, with the parent at (0, 50), a 400 by 400 glow and the point (300, 600), X is 100 and
   * Y is 350. The glow must already have been laid out, because its width is 0 before that.
   */
  static void setFocusPoint(InterstitialScreen screen, int x, int y) {
    int[] parent = new int[2];
    ((View) screen.glow.getParent()).getLocationInWindow(parent);
    screen.glow.setX(x - parent[0] - screen.glow.getWidth() / 2f);
    screen.glow.setY(y - parent[1] - screen.glow.getHeight() / 2f);
  }

  static void handleClick(InterstitialScreen screen) {
    // adInfo comes from the "adInfo" extra, such as "package=com.x&imp=7&as=1". ParamParser needs
    // it to be non-null, and the whole string is passed to track as its third argument.
    String adInfo = screen.getAdInfo();
    String packageName = ParamParser.getParam(adInfo, "package");
    // Tracking starts before the market page opens, so the first check runs while this screen is
    // still in front.
    AppInstallTracker.getInstance(screen).track(packageName,
        ParamParser.getParam(adInfo, "imp"), adInfo);
    screen.callback.onAdClicked();
    screen.startActivity(new Intent(Intent.ACTION_VIEW,
        Uri.parse("market://details?id=" + packageName)));
  }

  @Override
  public void onBackPressed() {
    // super is not called, so back closes the screen only through the callback; the test sees the
    // activity finishing afterwards.
    callback.onDismissed();
  }

  void close() {
    finish();
  }

  String getAdInfo() {
    return getIntent().getStringExtra("adInfo");
  }
}
