/*
 * Shows a home screen with three tabs for all files, recent files and bookmarks, backed by a
 * ViewPager, plus a search bar that can be opened and closed, and a settings button. onViewCreated
 * calls bindViews, which finds the views, installs the pager adapter and page listener, paints the
 * title with a gradient, wires the click handlers and finally calls setupSearch. The selected tab
 * is held in currentTab, which only selectTab sets; both pager swipes and tab taps go through it,
 * and it also resets the search bar. The search text is published in the static searchQuery, and
 * each edit sends a local broadcast for the current tab so that tab's list fragment reloads and
 * filters against it.
 */
package com.pelveno.converter.maker.imagetopdf.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.pelveno.converter.maker.imagetopdf.MyActivity.SettingScreen;
import com.pelveno.converter.maker.imagetopdf.R;

public class HomeFragment extends Fragment {
    private TextView allFileTab, recentTab, bookmarkTab;
    private ViewPager viewPager;
    private ImageView searchIcon,settingIcon,closeSearchIcon;
    private LinearLayout searchLayout;
    private EditText searchEdit;
    private TextView titleView;
    /**
     * Static so the list fragments can read the filter text without holding a reference to this
     * fragment. It is trimmed on each edit and reset to empty by selectTab and by the close-search
     * button.
     */
    public static String searchQuery = "";
    /**
     * Static gate for tab taps. A tap handler clears it before switching, and later taps are
     * ignored until other code sets it true again; RecentFilesFragment does so in
     * showFilteredFiles.
     */
    public static boolean tabClickEnabled = true;


    /**
     * Index of the selected tab: 0 is all files, 1 is recent and 2 is bookmarks. afterTextChanged
     * uses it to choose which broadcast to send.
     */
    private int currentTab = 0;

    /**
     * Built once in setupSearch and reused for every broadcast. Each action string must match the
     * IntentFilter its list fragment registers; for example, "load_recently_file" is the action
     * RecentFilesFragment listens for.
     */
    private Intent allFileIntent,recentIntent,bookmarkIntent;

    public HomeFragment() {
    }

    /**
     * Must run after bindViews has looked up searchEdit, because the watcher is attached to it
     * here.
     */
    private void setupSearch() {
        allFileIntent = new Intent("load_all_file");
        bookmarkIntent = new Intent("load_bookmark_file");
        recentIntent = new Intent("load_recently_file");


        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Stores the trimmed text before afterTextChanged sends the broadcast, so the
                // receiving fragment filters against the new value; typing " inv " stores "inv".
                searchQuery = s.toString().trim();

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only indexes 0 to 2 send anything. selectTab's setText("") also passes through
                // this watcher, so a tab switch sends a reload for the newly selected tab.
                if (currentTab==0){
                    LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(allFileIntent);

                }else if (currentTab==1){
                    LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(recentIntent);
                }else if (currentTab==2){
                    LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(bookmarkIntent);
                }


            }
        });
    }

    private void bindViews(View view) {
        titleView=view.findViewById(R.id.tv_title_home);
        allFileTab = view.findViewById(R.id.tv_all_file);
        recentTab = view.findViewById(R.id.tv_Recently);
        bookmarkTab = view.findViewById(R.id.tv_Bookmark);
        viewPager = view.findViewById(R.id.viewpager_home);
        searchIcon = view.findViewById(R.id.img_search);
        searchLayout = view.findViewById(R.id.ll_search);
        searchEdit = view.findViewById(R.id.edt_search_pdf);
        settingIcon=view.findViewById(R.id.img_setting);
        closeSearchIcon=view.findViewById(R.id.img_close_search);

        // Set adapter for ViewPager
        viewPager.setAdapter(new HomePagerAdapter(requireActivity().getSupportFragmentManager()));

        // Setup listener
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight and currentTab in step with swipes. No other position
                // occurs, because getCount returns 3.
                switch (position) {
                    case 0: selectTab(0); break;
                    case 1: selectTab(1); break;
                    case 2: selectTab(2); break;
                }
            }
        });

        // Runs before setupSearch, so this first setText("") in selectTab does not yet reach the
        // text watcher and sends no broadcast.
        selectTab(0); // Default: All file
        // The gradient spans the measured pixel width of the title text horizontally and the text
        // size vertically, so it runs diagonally across the title. The width is measured once,
        // here.
        float textWidth = titleView.getPaint().measureText(titleView.getText().toString());

        LinearGradient gradient = new LinearGradient(
                0,
                0,
                textWidth,
                titleView.getTextSize(),
                new int[]{
                        Color.parseColor("#D2262B"), // start color
                        Color.parseColor("#FF4A50")  // end color
                },
                null,
                Shader.TileMode.CLAMP
        );

        // With the shader on the paint, the text is drawn with the gradient in place of its plain
        // text color.
        titleView.getPaint().setShader(gradient);
        // Tab click listeners
        allFileTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectTab runs here before setCurrentItem. If the page actually changes,
                // onPageSelected calls selectTab again with the same index.
                if (tabClickEnabled) {
                    tabClickEnabled = false; // Disable further clicks
                    selectTab(0);
                    viewPager.setCurrentItem(0);
                }
            }
        });
        recentTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabClickEnabled) {
                    tabClickEnabled = false; // Disable further clicks
                    selectTab(1);
                    viewPager.setCurrentItem(1);
                }

            }
        });
        bookmarkTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabClickEnabled) {
                    tabClickEnabled = false; // Disable further clicks
                    selectTab(2);
                    viewPager.setCurrentItem(2);
                }

            }
        });


        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // INVISIBLE keeps the title's space in the layout while search is shown. The close
                // handler below undoes exactly these three changes.
                searchLayout.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.INVISIBLE);
                searchIcon.setVisibility(View.GONE);
            }
        });
        closeSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The query is cleared before setText, so the broadcast fired by the watcher
                // carries an empty filter.
                searchQuery="";
                searchEdit.setText(searchQuery);
                searchLayout.setVisibility(View.INVISIBLE);
                titleView.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.VISIBLE);
            }
        });

        // Attaches the watcher only after the initial selectTab(0) above, once per view creation.
        setupSearch();
        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), SettingScreen.class);
                startActivity(intent);

            }
        });

    }

    // Ye sirf tab select karne ke liye hai yahan index change nahi hoga
    private void selectTab(int index) {
        // Gives the chosen tab the confirm background and white text, and the other two the cancel
        // background and red text. An index outside 0 to 2 leaves styles and currentTab unchanged
        // but still resets search below.
        if (index==0){
            currentTab = 0;
            allFileTab.setBackgroundResource(R.drawable.bg_btn_confirm);
            recentTab.setBackgroundResource(R.drawable.bg_btn_cancel);
            bookmarkTab.setBackgroundResource(R.drawable.bg_btn_cancel);
            allFileTab.setTextColor(Color.parseColor("#ffffff"));
            recentTab.setTextColor(Color.parseColor("#ff0000"));
            bookmarkTab.setTextColor(Color.parseColor("#ff0000"));
        } else if (index==1) {
            currentTab = 1;
            allFileTab.setBackgroundResource(R.drawable.bg_btn_cancel);
            recentTab.setBackgroundResource(R.drawable.bg_btn_confirm);
            bookmarkTab.setBackgroundResource(R.drawable.bg_btn_cancel);
            allFileTab.setTextColor(Color.parseColor("#ff0000"));
            recentTab.setTextColor(Color.parseColor("#ffffff"));
            bookmarkTab.setTextColor(Color.parseColor("#ff0000"));
        } else if (index==2) {
            currentTab = 2;
            allFileTab.setBackgroundResource(R.drawable.bg_btn_cancel);
            recentTab.setBackgroundResource(R.drawable.bg_btn_cancel);
            bookmarkTab.setBackgroundResource(R.drawable.bg_btn_confirm);
            allFileTab.setTextColor(Color.parseColor("#ff0000"));
            recentTab.setTextColor(Color.parseColor("#ff0000"));
            bookmarkTab.setTextColor(Color.parseColor("#ffffff"));
        }

        // Every tab change clears and hides the search, so a query never carries over to another
        // tab.
        searchQuery="";
        searchEdit.setText(searchQuery);
        searchLayout.setVisibility(View.INVISIBLE);
        titleView.setVisibility(View.VISIBLE);
        searchIcon.setVisibility(View.VISIBLE);

    }

    // ViewPager adapter
    private class HomePagerAdapter extends FragmentPagerAdapter {
        public HomePagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // The default case returns a bookmark page, but with getCount at 3 the pager never
            // asks for a position above 2.
            switch (position) {
                case 0: return AllFilesFragment.newInstance("FirstFragment, Instance 1");
                case 1: return RecentFilesFragment.newInstance("SecondFragment, Instance 2");
                case 2: return BookmarkFragment.newInstance("ThirdFragment, Instance 3");
                default: return BookmarkFragment.newInstance("ThirdFragment, Default");
            }
        }

        @Override
        public int getCount() {
            // A fixed count that matches the three tabs and the 0 to 2 range used by selectTab and
            // currentTab.
            return 3;
        }
    }

    /**
     * Factory that stores msg in the argument bundle under "msg".
     */
    public static HomeFragment newInstance(String msg) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString("msg", msg);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // View wiring happens here, after inflation, because bindViews looks up views in the
        // inflated layout.
        bindViews(view);
    }
}
