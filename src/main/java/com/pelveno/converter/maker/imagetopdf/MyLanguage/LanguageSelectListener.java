/*
 * Callback through which both language lists report a tapped language code.
 */
package com.pelveno.converter.maker.imagetopdf.MyLanguage;

public interface LanguageSelectListener {
    void onLanguageSelected(String language);
}
