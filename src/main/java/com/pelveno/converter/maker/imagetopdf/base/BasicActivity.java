package com.pelveno.converter.maker.imagetopdf.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelveno.converter.maker.imagetopdf.MyLanguage.LanguageUtils;

/**
 * Base of every screen. It applies the language saved by LanguageUtils before the screen's own
 * onCreate inflates any layout, so strings come out in the chosen language.
 */
public class BasicActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LanguageUtils.applyLanguage(this);
        super.onCreate(savedInstanceState);
    }
}
