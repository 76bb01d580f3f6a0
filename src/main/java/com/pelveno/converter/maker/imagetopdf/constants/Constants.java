package com.pelveno.converter.maker.imagetopdf.constants;

/**
 * Values shared by several screens.
 */
public class Constants {
    /**
     * An output file name: no path separators, no characters that file systems refuse, no control
     * characters, and no leading dot.
     */
    public static final String FILE_NAME_RULE = "^(?!\\.)[^\\\\/:*?\"<>|\\p{Cntrl}]+$";
}
