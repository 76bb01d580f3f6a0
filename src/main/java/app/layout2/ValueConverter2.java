/*
 * Converts layout setting keywords to integer codes and back. Each parse method looks the string
 * up in one shared keyword table and maps its position to a code, falling back to a default for
 * unknown strings; each format method turns a code into a keyword, picking the camel-case or
 * hyphenated spelling from its flag.
 */
package app.layout2;

import app.core.StringIndexMap2;

final class ValueConverter2 {
  /**
   * The parse methods switch on positions in this table, so inserting or reordering an entry
   * shifts every index after it; for example continuous is 0, landscape 43 and odd-page 52.
   */
  private static final StringIndexMap2 valueNames = new StringIndexMap2("continuous", "eachSect", "each-sect",
      "eachPage", "each-page", "linesAndChars", "lines-and-chars", "lines", "snapToChars", "snap-to-chars", "even",
      "first", "pageBottom", "page-bottom", "beneathText", "beneath-text", "sectEnd", "sect-end", "docEnd", "doc-end",
      "top", "center", "both", "bottom", "hyphen", "period", "colon", "emDash", "em-dash", "enDash", "en-dash", "newPage",
      "new-page", "newSection", "new-section", "page", "text", "allPages", "all-pages", "firstPage", "first-page",
      "notFirstPage", "not-first-page", "landscape", "portrait", "evenPage", "even-page", "nextColumn", "next-column",
      "nextPage", "next-page", "oddPage", "odd-page");

  /**
   * Hyphen and unknown values both give 0.
   */
  static int parsePunctuation(String value) {
    int index = valueNames.indexOf(value);
    switch (index) {
    case 27: // emDash
    case 28: // em-dash
      return 3;
    case 29: // enDash
    case 30: // en-dash
      return 4;
    case 25: // period
      return 1;
    case 26: // colon
      return 2;
    }

    return 0;
  }

  /**
   * Top and unknown values give 0, which formatVerticalAlign writes as top.
   */
  static int parseVerticalAlign(String align) {
    int index = valueNames.indexOf(align);
    switch (index) {
    case 21: // center
      return 1;
    case 22: // both
      return 2;
    case 23: // bottom
      return 3;
    }

    return 0;
  }

  /**
   * Only sectEnd and sect-end give 0; every other value, including docEnd and unknown text, gives
   * 3.
   */
  static int parseNoteEnd(String v) {
    int index = valueNames.indexOf(v);
    if (index == 16 || index == 17)
      return 0;
    return 3;
  }

  /**
   * Only beneathText and beneath-text give 2; pageBottom and unknown values give 1.
   */
  static int parseBeneathText(String value) {
    int index = valueNames.indexOf(value);
    if (index == 14 || index == 15)
      return 2;
    return 1;
  }

  /**
   * lines gives 2; unknown values give 0, which formatCharGrid writes as an empty string.
   */
  static int parseCharGrid(String value) {
    int index = valueNames.indexOf(value);
    switch (index) {
    case 5: // linesAndChars
    case 6: // lines-and-chars
      return 1;
    case 7: // lines
      return 2;
    case 8: // snapToChars
    case 9: // snap-to-chars
      return 3;
    }

    return 0;
  }

  /**
   * eachSect gives 1, eachPage 2 and anything else 0.
   */
  static int parseEachScope(String value) {
    int index = valueNames.indexOf(value);
    switch (index) {
    case 1: // eachSect
    case 2: // each-sect
      return 1;
    case 3: // eachPage
    case 4: // each-page
      return 2;
    }

    return 0;
  }

  /**
   * Unknown values default to 2, the same code as nextPage, while continuous gives 0; for example
   * odd-page, at index 52, gives 4.
   */
  static int parseSectionStart(String code) {
    int index = valueNames.indexOf(code);
    switch (index) {
    case 51: // oddPage
    case 52:// odd-page
      return 4;
    case 45: // evenPage
    case 46: // even-page
      return 3;
    case 47: // nextColumn
    case 48: // next-column
      return 1;
    case 49: // nextPage
    case 50:// next-page
      return 2;
    case 0: // continuous
      return 0;
    }

    return 2;
  }

  /**
   * Only landscape gives 2; portrait and any other value give 1.
   */
  static int parseOrientation(String code) {
    int index = valueNames.indexOf(code);
    if (index == 43)
      return 2;

    return 1;
  }

  /**
   * allPages is not matched, so it falls to 0 like unknown values; formatFirstPage writes 0 as
   * allPages.
   */
  static int parseFirstPageMode(String value) {
    int index = valueNames.indexOf(value);
    switch (index) {
    case 39: // firstPage
    case 40:// first-page
      return 1;
    case 41: // notFirstPage
    case 42:// not-first-page
      return 2;
    }

    return 0;
  }

  /**
   * Only text, at index 36, gives 0; page and any other value give 1, the codes formatTextOrPage
   * writes back.
   */
  static int parseContentType(String value) {
    int index = valueNames.indexOf(value);
    if (index == 36)
      return 0;
    return 1;
  }

  /**
   * newSection gives 1 and continuous 2; newPage and unknown values give 0.
   */
  static int parseSectionBreak(String value) {
    int index = valueNames.indexOf(value);
    if (index == 33 || index == 34)
      return 1;
    if (index == 0)
      return 2;
    return 0;
  }

  /**
   * Codes outside 0 to 4 give an empty string; continuous has a single spelling.
   */
  static String formatSectionStart(int start, boolean camelCase) {
    switch (start) {
    case 1:
      return camelCase ? "nextColumn" : "next-column";
    case 2:
      return camelCase ? "nextPage" : "next-page";
    case 3:
      return camelCase ? "evenPage" : "even-page";
    case 4:
      return camelCase ? "oddPage" : "odd-page";
    case 0:
      return "continuous";
    }
    return "";
  }

  static String formatFirstPage(int tpg, boolean camelCase) {
    switch (tpg) {
    case 1:
      return camelCase ? "firstPage" : "first-page";
    case 2:
      return camelCase ? "notFirstPage" : "not-first-page";
    case 0:
      return camelCase ? "allPages" : "all-pages";
    }
    return "";
  }

  static String formatPageBreak(int pb, boolean camelCase) {
    switch (pb) {
    case 1:
      return camelCase ? "newSection" : "new-section";
    case 2:
      return "continuous";
    case 0:
      return camelCase ? "newPage" : "new-page";
    }
    return "";
  }

  static String formatPunctuation(int result, boolean camelCase) {
    switch (result) {
    case 0:
      return "hyphen";
    case 1:
      return "period";
    case 2:
      return "colon";
    case 3:
      return camelCase ? "emDash" : "em-dash";
    case 4:
      return camelCase ? "enDash" : "en-dash";
    default:
      return "";
    }
  }

  static String formatNoteEnd(int e, boolean camelCase) {
    switch (e) {
    case 0:
      return camelCase ? "sectEnd" : "sect-end";
    case 3:
      return camelCase ? "docEnd" : "doc-end";
    default:
      return "";
    }
  }

  static String formatBeneath(int beneath, boolean camelCase) {
    switch (beneath) {
    case 1:
      return camelCase ? "pageBottom" : "page-bottom";
    case 2:
      return camelCase ? "beneathText" : "beneath-text";
    }
    return "";
  }

  /**
   * Codes 1 and 3 give default in camel case and odd otherwise; codes outside 0 to 5 throw
   * IllegalStateException instead of returning an empty string.
   */
  static String formatHeaderFooter(int header, boolean camelCase) {
    switch (header) {
    case 1:
    case 3:
      return camelCase ? "default" : "odd";
    case 2:
    case 0:
      return "even";
    case 4:
    case 5:
      return "first";
    default:
      throw new IllegalStateException("Unknown header footer type.");
    }
  }

  static String formatCharGrid(int m, boolean camelCase) {
    switch (m) {
    case 1:
      return camelCase ? "linesAndChars" : "lines-and-chars";
    case 2:
      return "lines";
    case 3:
      return camelCase ? "snapToChars" : "snap-to-chars";
    }

    return "";
  }

  /**
   * Code 0 and any code other than 1 or 2 give an empty string.
   */
  static String formatEachScope(int es, boolean camelCase) {
    if (es == 0)
      return "";
    switch (es) {
    case 0:
      return "continuous";
    case 1:
      return camelCase ? "eachSect" : "each-sect";
    case 2:
      return camelCase ? "eachPage" : "each-page";
    }

    return "";
  }

  /**
   * primary selects between two code sets: even gives 0 or 2, first 4 or 5, and any other value 1
   * or 3; formatHeaderFooter accepts each of these codes.
   */
  static int parseHeaderFooterType(String value, boolean primary) {
    int index = valueNames.indexOf(value);
    switch (index) {
    case 10: // even
      return primary ? 0 : 2;
    case 11: // first
      return primary ? 4 : 5;
    }

    return primary ? 1 : 3;
  }

  static String formatOrientation(int tpt) {
    switch (tpt) {
    case 1:
      return "portrait";
    case 2:
      return "landscape";
    }

    return "";
  }

  static String formatTextOrPage(int tpg) {
    switch (tpg) {
    case 1:
      return "page";
    case 0:
      return "text";
    }

    return "";
  }

  static String formatVerticalAlign(int tpv) {
    switch (tpv) {
    case 0:
      return "top";
    case 1:
      return "center";
    case 2:
      return "both";
    case 3:
      return "bottom";
    }

    return "";
  }
}
