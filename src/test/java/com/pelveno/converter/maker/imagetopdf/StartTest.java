package com.pelveno.converter.maker.imagetopdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import com.pelveno.converter.maker.imagetopdf.MyActivity.HomeScreen;
import com.pelveno.converter.maker.imagetopdf.fragment.FunctionFragment;
import com.pelveno.converter.maker.imagetopdf.fragment.HomeFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Issue 2: the first start from the launcher reaches Home while the ad server cannot be reached. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

  @Test
  public void firstStartReachesHomeWithBothFragments() throws Exception {
    // The ad-unit request goes to server.example, which never resolves: splash must move on by
    // itself (its failure branch), then language, intro, permission ("Allow" without granting).
    Activity home = new AppLauncher().run(AppLauncher.FIRST_START);

    assertEquals(HomeScreen.class, home.getClass());
    assertFalse(home.isFinishing());
    Fragment files = null;
    Fragment tools = null;
    for (Fragment f : ((AppCompatActivity) home).getSupportFragmentManager().getFragments()) {
      if (f instanceof HomeFragment) files = f;
      if (f instanceof FunctionFragment) tools = f;
    }
    assertNotNull("HomeFragment is hosted", files);
    assertNotNull("FunctionFragment is hosted", tools);
    assertTrue("the file lists show first", files.isVisible());
  }
}
