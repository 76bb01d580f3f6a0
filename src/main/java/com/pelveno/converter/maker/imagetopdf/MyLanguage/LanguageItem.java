package com.pelveno.converter.maker.imagetopdf.MyLanguage;

/**
 * One row of the language lists: the shown name, the locale code saved by LanguageUtils, and
 * whether the row is ticked.
 */
public class LanguageItem {
    private final String name;
    private final String code;
    private boolean selected;

    public LanguageItem(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
