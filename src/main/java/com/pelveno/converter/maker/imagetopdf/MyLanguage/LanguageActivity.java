/*
 * Shows the eight-language picker with the stored choice already ticked. onCreate applies the
 * saved locale, builds the list and hands it to a LanguageAdapter. The adapter's tap callback
 * stores the tapped code through LanguageUtils and then relaunches HomeScreen, so later screens
 * read the new language. The back button and system back only close this screen and save nothing.
 */
package com.pelveno.converter.maker.imagetopdf.MyLanguage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazic.ads.util.n;
import com.pelveno.converter.maker.imagetopdf.MyActivity.HomeScreen;
import com.pelveno.converter.maker.imagetopdf.R;
import com.pelveno.converter.maker.imagetopdf.base.BasicActivity;

import java.util.ArrayList;
import java.util.List;

public class LanguageActivity extends BasicActivity {
    RecyclerView recyclerView;
    ImageView backButton;
    List<LanguageItem> languages;
    /**
     * The order here is the order shown. Each code must match a branch in LanguageAdapter's flag
     * lookup, or that row gets no flag image.
     */
    private void initLanguages() {
        languages = new ArrayList<>();
        languages.add(new LanguageItem("English", "en"));
        languages.add(new LanguageItem("Hindi", "hi"));
        languages.add(new LanguageItem("Chinese", "zh"));
        languages.add(new LanguageItem("Spanish", "es"));
        languages.add(new LanguageItem("French", "fr"));
        languages.add(new LanguageItem("Portuguese", "pt"));
        languages.add(new LanguageItem("Indonesian", "in"));
        languages.add(new LanguageItem("German", "de"));
    }
    /**
     * finishAffinity finishes this activity and the ones below it in the task that share its
     * affinity before HomeScreen is started, so the user cannot step back into screens built under
     * the old language.
     */
    public void returnToHome() {
        finishAffinity();
        Intent startMain = new Intent(this, HomeScreen.class);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(new Intent(this, HomeScreen.class));
    }

    @Override
    public void onBackPressed() {
        // Leaves without saving, because a language is stored only when a row is tapped.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        // With nothing stored, getSavedLanguage yields "en", so English is applied and also saved
        // through setAppLocale.
        LanguageUtils.applyLanguage(this);

        recyclerView = findViewById(R.id.recyclerView);
        backButton = findViewById(R.id.btn_back);
        initLanguages();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        LanguageAdapter adapter = new LanguageAdapter(languages, new LanguageSelectListener() {
            @Override
            public void onLanguageSelected(String language) {
                // The code is saved before returnToHome so that HomeScreen, and anything it opens,
                // reads the new value from preferences.
                LanguageUtils.saveLanguage(getBaseContext(),language);
                returnToHome();

            }
        },this);
        // Ticks the row whose code equals the stored one. With nothing stored that is "en", and a
        // stored code that is not in the list leaves every row unticked.
        adapter.selectLanguage(LanguageUtils.getSavedLanguage(getBaseContext()));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        n.p().v(this, getString(R.string.banner_all));


    }

    @Override
    protected void onStart() {
        super.onStart();
    }


}
