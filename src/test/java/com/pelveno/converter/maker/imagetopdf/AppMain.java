package com.pelveno.converter.maker.imagetopdf;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/** A plain main() that starts the app under Robolectric through JUnit (see AppLauncher). */
public final class AppMain {
  public static void main(String[] args) {
    System.setProperty("robolectric.usePreinstrumentedJars", "false");
    if (args.length > 0) System.setProperty("app.script", String.join(";", args));
    Result r = JUnitCore.runClasses(AppLauncher.class);
    r.getFailures().forEach(f -> System.err.println(f.getTrace()));
    System.exit(r.wasSuccessful() ? 0 : 1);
  }
}
