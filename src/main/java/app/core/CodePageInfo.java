/*
 * Holds the identifiers of one code page: its Windows number, several alternative charset names,
 * an ANSI code page number and the name to use with Java. The instance is immutable. The shorter
 * constructors fill the missing names from `name`, and the two-argument one also supplies 1252 as
 * the ANSI code page.
 */
package app.core;

import java.nio.charset.Charset;

/** The code page information */
public final class CodePageInfo {

    public final int windowsCodePage;

    public final String name;

    public final String mimeName;

    public final String ianaName;

    public final String altName;

    public final int ansiCodePage;
    /** Specifies the Java character set name if different from 'name'. */
    public final String javaCharsetName;


    public CodePageInfo(int windowsCodePage, String name) {
        this(windowsCodePage, name, name, name, name, 1252);
    }


    public CodePageInfo(int windowsCodePage, String name, String ianaName, String mimeName, String altName,
        int ansiCodePage) {
        this(windowsCodePage, name, ianaName, mimeName, altName, ansiCodePage, name);
    }


    public CodePageInfo(int windowsCodePage, String name, String ianaName, String mimeName, String altName,
        int ansiCodePage, String javaCharsetName) {
        this.windowsCodePage = windowsCodePage;
        this.name = name;
        this.ianaName = ianaName;
        this.mimeName = mimeName;
        this.altName = altName;
        this.ansiCodePage = ansiCodePage;
        // A null Java name falls back to `name`, so `isCharsetSupported` always tries at least
        // `name` first.
        this.javaCharsetName = javaCharsetName != null ? javaCharsetName : name;
    }

    public final boolean isCharsetSupported() {
        // Checks the names in order and stops at the first one the runtime supports. A null or
        // syntactically illegal name reached before a match makes `Charset.isSupported` throw
        // instead of returning false.
        return Charset.isSupported(javaCharsetName)
            || Charset.isSupported(name)
            || Charset.isSupported(ianaName)
            || Charset.isSupported(mimeName)
            || Charset.isSupported(altName);
    }

}
