/*
 * Drives the settings screen with AppLauncher scripts under Robolectric and checks what it does.
 * The language test goes from Home through settings to the language list, taps a row and checks
 * that Home comes back with that language. The other tests open the rating or feedback dialog and
 * inspect the intent the screen starts. rate() and button() find and press the dialog's controls.
 * comeBack() pauses and resumes the top activity, which is what returning from another app does,
 * so the screen gets a resume before the rate row is checked.
 */
package com.pelveno.converter.maker.imagetopdf;

import static com.pelveno.converter.maker.imagetopdf.TestData.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import com.pelveno.converter.maker.imagetopdf.MyActivity.HomeScreen;
import com.pelveno.converter.maker.imagetopdf.MyActivity.SettingScreen;
import com.pelveno.converter.maker.imagetopdf.MyLanguage.LanguageActivity;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Issue 15: the language can be changed from the settings, and rating takes one of two ways. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {
  /**
   * Captured when JUnit builds the instance, and it builds one per test, so each test restores the
   * locale that was current before it started.
   */
  private final Locale before = Locale.getDefault();

  @After
  public void restoreLocale() {
    // Puts back the process-wide default so a language picked in one test does not carry into the
    // next test.
    Locale.setDefault(before);
  }

  @Test
  public void pickedLanguageAppliesBackAtHome() throws Exception {
    AppLauncher app = new AppLauncher();
    app.run(new Intent(ApplicationProvider.getApplicationContext(), HomeScreen.class), "");
    // The steps run in order, and the test treats the returned activity as the screen the last
    // click opened.
    Activity languages = app.play("click:img_setting;click:ll_language");
    assertEquals(LanguageActivity.class, languages.getClass());

    RecyclerView list = languages.findViewById(R.id.recyclerView);
    // Lets the list lay out and bind its rows; findViewHolderForAdapterPosition gives null for a
    // row that is not bound yet.
    AppLauncher.idle(0);
    // Rows: English, Hindi, Chinese, Spanish, French, ...
    list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.layoutItem).performClick();
    // Runs the main looper so the navigation started by the click reaches Home.
    app.play("wait:0");

    Activity home = app.stack.peek().get();
    assertEquals(HomeScreen.class, home.getClass());
    // The language code "fr" is the French row at position 4.
    assertEquals("fr", home.getResources().getConfiguration().getLocales().get(0).getLanguage());
  }

  /** Settings with the rating dialog open, stars chosen and "Rate us" pressed. */
  private static Activity rate(AppLauncher app, int stars) throws Exception {
    // Tapping ll_rate opens the rating dialog, which getLatestDialog picks up as the newest one
    // shown.
    Activity settings = app.run(new Intent(ApplicationProvider.getApplicationContext(), SettingScreen.class), "click:ll_rate");
    Dialog dialog = ShadowDialog.getLatestDialog();
    View root = dialog.getWindow().getDecorView();
    // Sets the stars on the first RatingBar in the dialog that is shown.
    TestData.find(root, RatingBar.class).setRating(stars);
    button(root, str(R.string.Rate_us)).performClick();
    AppLauncher.idle(0);
    return settings;
  }

  private static Button button(View v, String text) {
    // contentEquals compares against any CharSequence, so styled text still matches its plain
    // label.
    if (v instanceof Button && text.contentEquals(((Button) v).getText())) return (Button) v;
    // Searches depth-first and returns the first match; it returns null when no button carries the
    // text.
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        Button b = button(((ViewGroup) v).getChildAt(i), text);
        if (b != null) return b;
      }
    }
    return null;
  }

  /** Back from the mail app or the review sheet. */
  private static void comeBack(AppLauncher app) throws Exception {
    // Pausing and then resuming the top activity is what returning from the mail app or the review
    // sheet looks like to the screen.
    app.stack.peek().pause().resume();
    AppLauncher.idle(0);
  }

  @Test
  public void lowRatingWritesAMailAndHidesTheRow() throws Exception {
    AppLauncher app = new AppLauncher();
    Activity settings = rate(app, 3);
    // Three stars send a chooser; the mail intent itself rides inside it as EXTRA_INTENT.
    Intent chooser = shadowOf(settings).getNextStartedActivity();
    assertNotNull(chooser);
    Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    assertTrue(mail.getData().toString().startsWith("mailto:"));
    comeBack(app);
    // The row is checked only after comeBack, so it must be hidden by the time the screen resumes.
    assertEquals(View.GONE, settings.findViewById(R.id.ll_rate).getVisibility());
  }

  @Test
  public void feedbackReachesTheMailWhole() throws Exception {
    AppLauncher app = new AppLauncher();
    // The text holds "&", "#" and "%", each of which breaks a mailto query unless it is encoded.
    Activity settings = app.run(new Intent(ApplicationProvider.getApplicationContext(), SettingScreen.class),
        "click:ll_feedback;type:edt_feedback=Fit & fast #1 100%");
    ShadowDialog.getLatestDialog().findViewById(R.id.send_feedback).performClick();
    Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    // The mail app splits the query at each "&" and decodes each value.
    String body = mail.getData().getEncodedSchemeSpecificPart().replaceFirst(".*[?&]body=", "").split("&")[0];
    assertEquals("Fit & fast #1 100%", Uri.decode(body));
  }

  @Test
  public void fiveStarsGoToTheReviewAndHideTheRow() throws Exception {
    AppLauncher app = new AppLauncher();
    Activity settings = rate(app, 5);
    // Five stars must start no activity on the screen, so no mail chooser is sent.
    assertNull("no mail", shadowOf(settings).getNextStartedActivity());
    comeBack(app);
    assertEquals(View.GONE, settings.findViewById(R.id.ll_rate).getVisibility());
  }
}
