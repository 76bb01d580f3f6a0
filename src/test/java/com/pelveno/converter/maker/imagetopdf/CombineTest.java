package com.pelveno.converter.maker.imagetopdf;

import static com.pelveno.converter.maker.imagetopdf.TestData.outDir;
import static com.pelveno.converter.maker.imagetopdf.TestData.pageTexts;
import static com.pelveno.converter.maker.imagetopdf.TestData.storage;
import static com.pelveno.converter.maker.imagetopdf.TestData.str;
import static com.pelveno.converter.maker.imagetopdf.TestData.toast;
import static com.pelveno.converter.maker.imagetopdf.TestData.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import com.pelveno.converter.maker.imagetopdf.MyActivity.CombineLoadingScreen;
import com.pelveno.converter.maker.imagetopdf.MyActivity.CombineSelectScreen;
import com.pelveno.converter.maker.imagetopdf.MyActivity.HomeScreen;
import com.pelveno.converter.maker.imagetopdf.fragment.AllFilesFragment;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Issue 11: picked PDFs are merged into one, in the order picked. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CombineTest {
  private final AppLauncher app = new AppLauncher();

  @After
  public void leaveTheApp() {
    // The pick list is static and cleared when the pick screen goes away.
    TestData.leave(app);
  }

  /** Row of the file named name in the combine list, once it is listed. */
  private static int row(Activity screen, String name) throws Exception {
    RecyclerView list = screen.findViewById(R.id.rcl_file_pdf);
    int[] found = {-1};
    assertTrue(name + " listed", until(() -> {
      if (list.getVisibility() != View.VISIBLE || list.getAdapter() == null) return false;
      for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
        if (h != null && name.equals(((TextView) h.itemView.findViewById(R.id.tv_name_file)).getText().toString())) {
          found[0] = i;
          return true;
        }
      }
      return false;
    }, 10_000));
    return found[0];
  }

  private static void makeInputs() throws Exception {
    TestData.grantStorage();
    TestData.pdf(new File(storage(), "Download/one.pdf"), "One");
    TestData.pdf(new File(storage(), "Download/two.pdf"), "Two A", "Two B");
  }

  @Test
  public void pickedPdfsAreMergedInPickedOrder() throws Exception {
    makeInputs();
    Activity select = app.run(new Intent(ApplicationProvider.getApplicationContext(), CombineSelectScreen.class), "");
    int two = row(select, "two.pdf");
    int one = row(select, "one.pdf");
    Activity loading = app.play("item:rcl_file_pdf=" + two + ";item:rcl_file_pdf=" + one
        + ";click:btn_select;type:edt_name_combine=Merged;click:btn_Combine");
    assertEquals(CombineLoadingScreen.class, loading.getClass());

    assertTrue("merge finishes", until(() -> loading.findViewById(R.id.rl_load_success).getVisibility() == View.VISIBLE
        || loading.findViewById(R.id.rl_load_faild).getVisibility() == View.VISIBLE, 15_000));
    assertEquals(Arrays.asList("Two A", "Two B", "One"), pageTexts(new File(outDir(), "Merged.pdf")));
  }

  @Test
  public void fewerThanTwoOrATakenNameIsRefused() throws Exception {
    makeInputs();
    app.run(new Intent(ApplicationProvider.getApplicationContext(), HomeScreen.class), "");
    assertTrue(until(() -> AllFilesFragment.allFiles != null && AllFilesFragment.allFiles.size() == 2, 10_000));
    // Written after Home's scan, so only the file system knows the name is taken.
    File taken = TestData.pdf(new File(outDir(), "Taken.pdf"), "already here");
    Activity select = app.play("click:tv_tab_function;click:ll_combine");
    assertEquals(CombineSelectScreen.class, select.getClass());

    app.play("item:rcl_file_pdf=" + row(select, "one.pdf") + ";click:btn_select");
    assertEquals(str(R.string.Min_select), toast());
    assertEquals(select, app.stack.peek().get());

    Activity after = app.play("item:rcl_file_pdf=" + row(select, "two.pdf")
        + ";click:btn_select;type:edt_name_combine=Taken;click:btn_Combine");
    // The name dialog cannot know (Home's list predates the file); the loading screen must.
    assertEquals(CombineLoadingScreen.class, after.getClass());
    assertTrue("not left loading", until(() -> after.isFinishing()
        || after.findViewById(R.id.rl_loading).getVisibility() != View.VISIBLE, 10_000));
    assertEquals(Collections.singletonList("already here"), pageTexts(taken));
  }
}
