package com.pelveno.converter.maker.imagetopdf.MyActivity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.amazic.ads.util.AppOpenManager;
import com.pelveno.converter.maker.imagetopdf.R;
import com.pelveno.converter.maker.imagetopdf.base.BasicActivity;
import com.pelveno.converter.maker.imagetopdf.fragment.FunctionFragment;
import com.pelveno.converter.maker.imagetopdf.fragment.HomeFragment;

/**
 * Main screen. The file lists (HomeFragment) and the tool grid (FunctionFragment) share one
 * container and the two tabs at the bottom switch between them. Both fragments are added once and
 * then only shown or hidden, so each keeps its state (tab, search text, scroll) across switches.
 */
public class HomeScreen extends BasicActivity {
    private static final String TAG_HOME = "home";
    private static final String TAG_FUNCTION = "function";

    private Fragment homeFragment;
    private Fragment functionFragment;
    private TextView homeTab;
    private TextView functionTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        homeTab = findViewById(R.id.tv_tab_home);
        functionTab = findViewById(R.id.tv_tab_function);

        // After a recreation the fragment manager has restored both fragments, and which one is
        // shown, already.
        homeFragment = getSupportFragmentManager().findFragmentByTag(TAG_HOME);
        functionFragment = getSupportFragmentManager().findFragmentByTag(TAG_FUNCTION);
        boolean tools = functionFragment != null && !functionFragment.isHidden();
        if (homeFragment == null || functionFragment == null) {
            tools = false;
            homeFragment = HomeFragment.newInstance("HomeFragment");
            functionFragment = FunctionFragment.newInstance("FunctionFragment");
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fr_home, homeFragment, TAG_HOME)
                    .add(R.id.fr_home, functionFragment, TAG_FUNCTION)
                    .hide(functionFragment)
                    .commit();
        }
        selectTab(tools);

        homeTab.setOnClickListener(v -> showTab(false));
        functionTab.setOnClickListener(v -> showTab(true));
    }

    /**
     * Shows the tool grid when tools is true, the file lists otherwise.
     */
    private void showTab(boolean tools) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (tools) {
            transaction.hide(homeFragment).show(functionFragment);
        } else {
            transaction.hide(functionFragment).show(homeFragment);
        }
        transaction.commit();
        selectTab(tools);
    }

    private void selectTab(boolean tools) {
        homeTab.setSelected(!tools);
        functionTab.setSelected(tools);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Share, mail and settings hops disable the resume ad for this screen; it is allowed
        // again once the user is back.
        AppOpenManager.G().D(HomeScreen.class);
    }
}
