/*
 * Tests locking and unlocking a PDF through the password list screen. The isPass extra chooses
 * between setting a password (false) and removing one (true), and each test writes a single PDF so
 * the list has exactly one row. Locking replaces the plain file with an encrypted one that PDFBox
 * cannot open without the password. The viewer then rejects a wrong password, and unlocking
 * produces an unencrypted copy whose path comes from the loading screen's intent. A second test
 * shows that mismatched or empty passwords only produce toasts.
 */
package com.pelveno.converter.maker.imagetopdf;

import static com.pelveno.converter.maker.imagetopdf.TestData.storage;
import static com.pelveno.converter.maker.imagetopdf.TestData.str;
import static com.pelveno.converter.maker.imagetopdf.TestData.toast;
import static com.pelveno.converter.maker.imagetopdf.TestData.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import com.github.barteksc.pdfviewer.PDFView;
import com.pelveno.converter.maker.imagetopdf.MyActivity.LoadingPasswordScreen;
import com.pelveno.converter.maker.imagetopdf.MyActivity.PDFViewScreen;
import com.pelveno.converter.maker.imagetopdf.MyActivity.PasswordScreen;
import java.io.File;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Issue 13: a PDF is locked with a password, opens only with it, and is unlocked to a plain copy. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PasswordTest {

  /** Opens the password list (isPass false: set, true: remove) and taps the only file listed. */
  private static Activity tapOnlyFile(AppLauncher app, boolean isPass) throws Exception {
    Intent list = new Intent(ApplicationProvider.getApplicationContext(), PasswordScreen.class).putExtra("isPass", isPass);
    Activity screen = app.run(list, "");
    RecyclerView files = screen.findViewById(R.id.rcl_file_pdf);
    // Waits for exactly one row, since each test writes a single PDF.
    assertTrue("file listed", until(() -> files.getAdapter() != null && files.getAdapter().getItemCount() == 1, 10_000));
    // Tapping the row brings up the password dialog that the callers then fill in.
    return app.play("item:rcl_file_pdf=0");
  }

  @Test
  public void lockOpenWithPasswordThenUnlock() throws Exception {
    TestData.grantStorage();
    File plain = TestData.pdf(new File(storage(), "Download/secret.pdf"), "Secret one", "Secret two");

    AppLauncher lock = new AppLauncher();
    tapOnlyFile(lock, false);
    // The password is typed twice and matches; the 1500 ms wait lets the loading screen come up
    // before the top activity is read.
    Activity done = lock.play("type:edt_password=s3cret;type:edt_confirm_password=s3cret;click:btn_confirm;wait:1500");
    assertEquals(LoadingPasswordScreen.class, done.getClass());
    // The locked file's path is taken from the loading screen's intent, because the plain file at
    // the old path no longer exists.
    File locked = new File(done.getIntent().getStringExtra("path"));
    assertFalse("the plain file is replaced", plain.exists());
    // Loading without a password must throw InvalidPasswordException; reaching the try body means
    // the file opened, so the test fails there.
    try (PDDocument ignored = Loader.loadPDF(locked)) {
      throw new AssertionError("opened without a password");
    } catch (InvalidPasswordException expected) {
      // locked
    }

    Activity viewer = lock.play("click:btn_open");
    assertEquals(PDFViewScreen.class, viewer.getClass());
    PDFView pdfView = viewer.findViewById(R.id.pdfView);
    Dialog ask = ShadowDialog.getLatestDialog();
    assertTrue("the viewer asks for the password", ask.isShowing());
    // A wrong password leaves the dialog open and the viewer at zero pages.
    lock.play("type:edt_password=wrong;click:btn_confirm");
    assertEquals(str(R.string.Incorrect_password), toast());
    assertTrue(ask.isShowing());
    assertEquals(0, pdfView.getPageCount());
    lock.play("type:edt_password=s3cret;click:btn_confirm");
    assertFalse(ask.isShowing());
    // Both pages load only after the right password closes the dialog.
    assertEquals(2, pdfView.getPageCount());

    AppLauncher unlock = new AppLauncher();
    tapOnlyFile(unlock, true);
    // Unlocking also asks for the password twice.
    Activity unlocked = unlock.play("type:edt_password=s3cret;type:edt_confirm_password=s3cret;click:btn_confirm");
    assertEquals(LoadingPasswordScreen.class, unlocked.getClass());
    File copy = new File(unlocked.getIntent().getStringExtra("path"));
    try (PDDocument doc = Loader.loadPDF(copy)) {
      assertFalse(doc.isEncrypted());
      assertEquals(2, doc.getNumberOfPages());
    }
  }

  @Test
  public void mismatchedOrEmptyPasswordIsRefused() throws Exception {
    TestData.grantStorage();
    File plain = TestData.pdf(new File(storage(), "Download/secret.pdf"), "Secret one");
    AppLauncher app = new AppLauncher();
    Activity list = tapOnlyFile(app, false);

    // A mismatch is reported before anything else is checked, so the empty-input toast below needs
    // both fields cleared.
    app.play("type:edt_password=s3cret;type:edt_confirm_password=other;click:btn_confirm");
    assertEquals(str(R.string.confirm_pass_faild), toast());
    app.play("type:edt_password=;type:edt_confirm_password=;click:btn_confirm;wait:1500");
    assertEquals(str(R.string.Input_empty), toast());

    // The list screen is still on top and the file is still readable without a password, so
    // neither refusal locked anything.
    assertEquals("nothing locked", list, app.stack.peek().get());
    try (PDDocument doc = Loader.loadPDF(plain)) {
      assertFalse(doc.isEncrypted());
    }
  }
}
