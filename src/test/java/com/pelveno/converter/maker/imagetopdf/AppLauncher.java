package com.pelveno.converter.maker.imagetopdf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app for a person under Robolectric: MyApp and the manifest's LAUNCHER activity are
 * created the way Android creates them, then a script of taps is played as a user would, printing
 * each screen reached with its views and saving a PNG of it under target/screenshots.
 *
 * <p>Steps, separated by ';': {@code wait:MS} lets MS milliseconds of the app's clock pass,
 * {@code click:ID} taps the view with that id (on the screen, else in the open dialog),
 * {@code item:ID=N} taps row N of a list (ID left out: the first list shown), {@code item:ID=N/CHILD}
 * taps the view CHILD in that row, {@code text:TEXT} taps the control that shows TEXT,
 * {@code stars:N} taps star N of the rating bar shown, {@code type:ID=TEXT} types into a field,
 * {@code allow} / {@code deny} answers the system's permission dialog, {@code back}. The default
 * script is the first start: splash, language, intro, permission, Home. After each step the toasts
 * shown during it are printed, and each Intent to another app as the system's chooser shows it.
 *
 * <p>The phone's storage is the folder {@code app.storage} (default target/storage), kept after
 * the run: files put in its Download/, DCIM/... are the phone's, the app writes to Documents/.
 *
 * <p>Not picked up by a plain {@code mvn test} (the name does not end in Test); run it with
 * {@code mvn -q test-compile exec:exec@run-app} or {@code mvn -q test -Dtest=AppLauncher}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
  static final String FIRST_START = "wait:15000;click:btn_done;click:tv_start;click:btnGo";

  final ArrayDeque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
  /** The screen that started each open screen for a result. */
  final Map<Activity, Activity> callers = new HashMap<>();
  ShadowActivity.PermissionsRequest answered;
  int shot;
  /** The toasts printed so far. */
  int toasts;

  @Test
  public void run() throws Exception {
    String script = System.getProperty("app.script", "");
    File storage = new File(System.getProperty("app.storage", "target/storage")).getAbsoluteFile();
    storage.mkdirs();
    ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
    System.out.println("storage: " + storage);
    run(script.isEmpty() ? FIRST_START : script);
  }

  /** Plays the script from the launcher; returns the screen the app ends on. */
  public Activity run(String script) throws Exception {
    Context ctx = ApplicationProvider.getApplicationContext();
    return run(ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName()), script);
  }

  /** Starts the screen first names (as another screen of the app would), then plays the script. */
  public Activity run(Intent first, String script) throws Exception {
    Context ctx = ApplicationProvider.getApplicationContext();
    System.out.println("application: " + ctx.getClass().getSimpleName());
    device(ctx);
    start(first);
    return play(script);
  }

  /** Plays more steps on the screens reached so far; returns the screen the app ends on. */
  public Activity play(String script) throws Exception {
    for (String step : script.split(";")) {
      step = step.trim();
      if (step.isEmpty()) continue;
      System.out.println("\n>>> " + step);
      Activity a = stack.peek().get();
      if (step.equals("back")) {
        a.onBackPressed();
      } else if (step.equals("allow") || step.equals("deny")) {
        // the system's permission dialog
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        if (r == null || r == answered) throw new IllegalStateException("no permission asked on " + a.getClass().getSimpleName());
        answered = r;
        int[] grants = new int[r.requestedPermissions.length];
        if (step.equals("allow")) shadowOf(a.getApplication()).grantPermissions(r.requestedPermissions);
        else Arrays.fill(grants, PackageManager.PERMISSION_DENIED);
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, grants);
      } else if (step.startsWith("wait:")) {
        waitForScreen(a, Long.parseLong(step.substring(5)));
      } else if (step.startsWith("click:")) {
        view(a, step.substring(6)).performClick();
      } else if (step.startsWith("item:")) {
        String[] kv = step.substring(5).split("[=/]", 3);
        item(kv[0].isEmpty() ? find(a, View.class, v -> v instanceof RecyclerView || v instanceof AdapterView)
            : view(a, kv[0]), Integer.parseInt(kv[1]), kv.length > 2 ? kv[2] : null);
      } else if (step.startsWith("text:")) {
        String text = step.substring(5);
        tapped(find(a, TextView.class, t -> t.getText().toString().equals(text) && tapped(t) != null)).performClick();
      } else if (step.startsWith("stars:")) {
        RatingBar bar = find(a, RatingBar.class, r -> true);
        float x = bar.getPaddingLeft() + (Integer.parseInt(step.substring(6)) - 0.5f)
            * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / bar.getNumStars();
        touch(bar, MotionEvent.ACTION_DOWN, x);
        touch(bar, MotionEvent.ACTION_UP, x);
      } else if (step.startsWith("type:")) {
        String[] kv = step.substring(5).split("=", 2);
        ((TextView) view(a, kv[0])).setText(kv[1]);
      } else {
        throw new IllegalArgumentException("unknown step " + step);
      }
      idle(0);
      int before = shot;
      follow();
      if (shot == before) show(stack.peek().get());
      List<Toast> shown = shadowOf((Application) a.getApplicationContext()).getShownToasts();
      for (; toasts < shown.size(); toasts++) {
        System.out.println("=== toast: \"" + ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text") + "\" ===");
      }
    }
    return stack.peek().get();
  }

  /** Taps row n of list (a RecyclerView or an AdapterView), or the view child inside that row. */
  static void item(View list, int n, String child) throws InterruptedException {
    if (list instanceof RecyclerView) ((RecyclerView) list).scrollToPosition(n);
    else ((AdapterView<?>) list).setSelection(n);
    idle(0);
    View row = list instanceof RecyclerView
        ? ((RecyclerView) list).findViewHolderForAdapterPosition(n).itemView
        : ((AdapterView<?>) list).getChildAt(n - ((AdapterView<?>) list).getFirstVisiblePosition());
    if (child != null) {
      View v = row.findViewById(row.getResources().getIdentifier(child, "id", row.getContext().getPackageName()));
      if (v == null) throw new IllegalArgumentException("no view with id " + child + " in row " + n);
      v.performClick();
    } else if (list instanceof AdapterView) {
      ((AdapterView<?>) list).performItemClick(row, n, ((AdapterView<?>) list).getItemIdAtPosition(n));
    } else {
      row.performClick();
    }
  }

  /** The view a tap on v reaches: v if clickable, else the nearest clickable one around it. */
  static View tapped(View v) {
    while (v != null && !v.isClickable()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
    return v;
  }

  static void touch(View v, int action, float x) {
    MotionEvent e = MotionEvent.obtain(0, 0, action, x, v.getHeight() / 2f, 0);
    v.dispatchTouchEvent(e);
    e.recycle();
  }

  /**
   * What a phone has and the JVM host lacks: a Wi-Fi network with its type name (Robolectric's
   * default networks have none), the shared storage volume with the public folders on it, the
   * package registered for the app's uid (Environment.isExternalStorageManager reads both), and
   * the VM name by which Retrofit knows it runs on Android and calls back on the main thread. The ad server's host does
   * not resolve here, so its requests fail as when it is unreachable.
   */
  static void device(Context ctx) {
    System.setProperty("java.vm.name", "Dalvik");
    ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
    // Documents/ lies on that volume, as on a phone (MyApp made its folder before this move)
    ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "PDF Converter").mkdirs();
    shadowOf(ctx.getPackageManager()).setPackagesForUid(ctx.getApplicationInfo().uid, ctx.getPackageName());
    ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.State.CONNECTED);
    shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE", NetworkInfo.State.DISCONNECTED));
    shadowOf(cm).setActiveNetworkInfo(wifi);
  }

  static NetworkInfo network(int type, String name, NetworkInfo.State state) {
    NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, state);
    ReflectionHelpers.setField(info, "mTypeName", name);
    return info;
  }

  /** Follows the screens the current one started, and drops the ones that finished. */
  void follow() throws Exception {
    boolean changed = true;
    while (changed) {
      changed = false;
      Activity a = stack.peek().get();
      Intent next = shadowOf(a).getNextStartedActivity();
      // the same starts, with their requestCode (-1 for a plain start)
      ShadowActivity.IntentForResult request;
      do request = shadowOf(a).getNextStartedActivityForResult(); while (request != null && request.intent != next);
      if (next != null && next.getComponent() == null) {
        // no screen of the app: the system's chooser would show it; nothing is started
        System.out.println("=== to another app ===");
        outside(next, "");
        changed = true;
      } else if (next != null) {
        if (!a.isFinishing()) stack.peek().pause().stop();
        start(next);
        if (request != null && request.requestCode >= 0) callers.put(stack.peek().get(), a);
        changed = true;
      }
      while (stack.size() > 1 && stack.peek().get().isFinishing()) {
        Activity done = stack.pop().pause().stop().destroy().get();
        Activity caller = stack.peek().restart().get();
        // as Android does, the result reaches the screen that asked for it before its onResume
        if (callers.remove(done) == caller) {
          shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        }
        stack.peek().resume();
        show(caller);
        changed = true;
      }
      if (stack.size() > 1) {
        ArrayDeque<ActivityController<? extends Activity>> kept = new ArrayDeque<>();
        for (ActivityController<? extends Activity> c : stack) {
          if (c == stack.peek() || !c.get().isFinishing()) kept.addLast(c);
          else c.destroy();
        }
        stack.clear();
        stack.addAll(kept);
      }
    }
  }

  /** Prints i as the system's chooser shows it: action, data, type, extras, a chooser's inner Intent. */
  static void outside(Intent i, String indent) {
    System.out.println(indent + i.getAction() + (i.getData() != null ? " " + i.getData() : "")
        + (i.getType() != null ? " " + i.getType() : ""));
    for (String key : new String[] {Intent.EXTRA_TITLE, Intent.EXTRA_SUBJECT, Intent.EXTRA_TEXT}) {
      CharSequence s = i.getCharSequenceExtra(key);
      if (s != null) System.out.println(indent + "  " + key.substring(key.lastIndexOf('.') + 1).toLowerCase() + ": " + s);
    }
    Object stream = i.getExtras() == null ? null : i.getExtras().get(Intent.EXTRA_STREAM);
    if (stream != null) {
      StringBuilder sb = new StringBuilder(indent).append("  streams:");
      for (Object uri : stream instanceof List ? (List<?>) stream : List.of(stream)) {
        sb.append(' ').append(((Uri) uri).getLastPathSegment());
      }
      System.out.println(sb);
    }
    Intent inner = i.getParcelableExtra(Intent.EXTRA_INTENT);
    if (inner != null) outside(inner, indent + "  ");
  }

  void start(Intent intent) throws Exception {
    @SuppressWarnings("unchecked")
    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    stack.push(Robolectric.buildActivity(cls, intent).setup());
    show(stack.peek().get());
  }

  void show(Activity a) throws Exception {
    idle(0);
    String name = a.getClass().getSimpleName();
    System.out.println("=== screen: " + name + " ===");
    dump(a.findViewById(android.R.id.content), "");
    shoot(a.getWindow().getDecorView(), String.format("run-%02d-%s.png", ++shot, name));
    ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
    if (r != null && r != answered) {
      System.out.println("=== asks for " + String.join(", ", r.requestedPermissions) + " (allow / deny) ===");
    }
    Dialog d = dialog(a);
    if (d != null) {
      System.out.println("=== dialog on " + name + " ===");
      dump(d.getWindow().getDecorView(), "");
      shoot(d.getWindow().getDecorView(), String.format("run-%02d-%s-dialog.png", shot, name));
    }
  }

  static void shoot(View root, String name) throws Exception {
    if (root.getWidth() > 0 && root.getHeight() > 0) {
      Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(bmp));
      File png = new File("target/screenshots", name);
      png.getParentFile().mkdirs();
      try (OutputStream out = new FileOutputStream(png)) {
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("screenshot: " + png.getAbsolutePath());
    }
  }

  /** The dialog open on the screen a, if any: a dialog of another screen does not count. */
  static Dialog dialog(Activity a) {
    List<Dialog> shown = ShadowDialog.getShownDialogs();
    for (int i = shown.size() - 1; i >= 0; i--) {
      Dialog d = shown.get(i);
      Context c = d.getContext();
      while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
      if (d.isShowing() && c == a) return d;
    }
    return null;
  }

  /** The first view of type that test accepts, in the open dialog, else on the screen. */
  static <T extends View> T find(Activity a, Class<T> type, Predicate<T> test) {
    Dialog d = dialog(a);
    T v = d == null ? null : find(d.getWindow().getDecorView(), type, test);
    if (v == null) v = find(a.getWindow().getDecorView(), type, test);
    if (v == null) throw new IllegalArgumentException("no such " + type.getSimpleName() + " on " + a.getClass().getSimpleName());
    return v;
  }

  static <T extends View> T find(View v, Class<T> type, Predicate<T> test) {
    if (v.getVisibility() != View.VISIBLE) return null;
    if (type.isInstance(v) && test.test(type.cast(v))) return type.cast(v);
    if (!(v instanceof ViewGroup)) return null;
    for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
      T found = find(((ViewGroup) v).getChildAt(i), type, test);
      if (found != null) return found;
    }
    return null;
  }

  /** Lets up to ms of the app's clock pass, stopping once the screen has started another. */
  static void waitForScreen(Activity a, long ms) throws InterruptedException {
    for (long t = 0; t < ms && shadowOf(a).peekNextStartedActivity() == null; t += 100) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
    idle(0);
  }

  /** Lets the app's clock run for ms milliseconds, giving its background tasks time to report. */
  static void idle(long ms) throws InterruptedException {
    long step = 100;
    for (long t = 0; t <= ms; t += step) {
      shadowOf(Looper.getMainLooper()).idle();
      if (ms == 0) break;
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  static View view(Activity a, String idName) {
    int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
    View v = id == 0 ? null : a.findViewById(id);
    Dialog d = dialog(a);
    if (v == null && id != 0 && d != null) v = d.findViewById(id);
    if (v == null) throw new IllegalArgumentException("no view with id " + idName + " on " + a.getClass().getSimpleName());
    return v;
  }

  static void dump(View v, String indent) {
    if (v == null || v.getVisibility() != View.VISIBLE) return;
    StringBuilder sb = new StringBuilder(indent).append(v.getClass().getSimpleName());
    if (v.getId() != View.NO_ID && (v.getId() >>> 24) != 0) {
      try {
        sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
      } catch (Resources.NotFoundException ignored) {
        // generated id
      }
    }
    if (v instanceof TextView) {
      TextView t = (TextView) v;
      sb.append(" \"").append(t.getText()).append('"');
    }
    System.out.println(sb);
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
    }
  }
}
