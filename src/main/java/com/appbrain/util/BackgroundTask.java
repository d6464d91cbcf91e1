/*
 * A minimal async base class. execute runs doInBackground on one shared cached thread pool, which
 * adds threads as needed and reuses idle ones. The return value is discarded, and a thrown
 * exception ends only that task.
 */
package com.appbrain.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BackgroundTask {
  private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

  protected abstract Object doInBackground();

  public final void execute() {
    EXECUTOR.execute(new Runnable() {
      @Override
      public void run() {
        doInBackground();
      }
    });
  }
}
