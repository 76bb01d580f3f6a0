/*
 * Converts layout keywords to small integer codes and back. Every parse method looks its keyword
 * up in one shared table and maps the table position to a code, with its own default for keywords
 * it does not handle. Each parse method has a format method that maps its codes back to keywords.
 * Parsers accept both camel-case and hyphenated spellings; formatters pick one by their newFormat
 * flag and return an empty string for unknown codes. Two parsers also record on a NumberingState
 * that a logical start or end keyword was seen.
 */
package app.layout2;

import app.core.StringIndexMap2;

final class EnumKeywords {
   /**
    * Positions in this table are the case numbers every parser switches on, for example "center"
    * is 6 and "exact" is 24. Inserting or reordering entries changes every mapping.
    */
   private static final StringIndexMap2 keywords = new StringIndexMap2("allLines", "firstAndLastLine", "firstLineOnly", "lastLineOnly", "none", "top", "center", "baseline", "bottom", "auto", "drop", "margin", "inline", "inside", "outside", "left", "right", "text", "page", "notBeside", "not-beside", "around", "tight", "through", "exact", "atLeast", "at-least", "start", "end", "both", "distribute", "lowKashida", "low-kashida", "mediumKashida", "medium-kashida", "highKashida", "high-kashida", "thaiDistribute", "thai-distribute", "dot", "hyphen", "underscore", "heavy", "middleDot", "middle-dot", "clear", "l", "ctr", "r", "decimal", "dec", "bar", "num", "list");

   /**
    * Maps dot to 1, hyphen to 2, underscore to 3, heavy to 4, and middleDot or middle-dot to 5.
    * Anything else, "none" included, gives 0, which formatUnderline writes back as "none".
    */
   static int parseBorderStyle(String keyword) {
      switch(keywords.indexOf(keyword)) {
      case 39:
         return 1;
      case 40:
         return 2;
      case 41:
         return 3;
      case 42:
         return 4;
      case 43:
      case 44:
         return 5;
      default:
         return 0;
      }
   }

   /**
    * Maps auto to 2 and exact to 1. Anything else, at-least included, gives 0; formatLineRule
    * writes these codes as auto, exact and atLeast.
    */
   static int parseVerticalAlign(String keyword) {
      int index = keywords.indexOf(keyword);
      if (index != 9) {
         if (index != 24) {
            return 0;
         } else {
            return 1;
         }
      } else {
         return 2;
      }
   }

   /**
    * Uses the same codes as parseVerticalAlign but a different fallback: exact gives 1, atLeast or
    * at-least 0, and any other keyword 2, which formatHeightRule writes as auto.
    */
   static int parseDirection(String keyword) {
      switch(keywords.indexOf(keyword)) {
      case 24:
         return 1;
      case 25:
      case 26:
         return 0;
      default:
         return 2;
      }
   }

   /**
    * Maps auto to 0, notBeside or not-beside to 1, around to 2, tight to 4 and through to 5.
    * Anything else, such as "none", gives 3, matching formatWrapType.
    */
   static int parseTabAlignment(String keyword) {
      int index = keywords.indexOf(keyword);
      if (index != 9) {
         switch(index) {
         case 19:
         case 20:
            return 1;
         case 21:
            return 2;
         case 22:
            return 4;
         case 23:
            return 5;
         default:
            return 3;
         }
      } else {
         return 0;
      }
   }

   /**
    * Maps text to 2 and page to 1. Any other keyword gives 0, which formatRelativeTo writes as
    * margin.
    */
   static int parseBreakType(String keyword) {
      int index = keywords.indexOf(keyword);
      if (index != 17) {
         if (index != 18) {
            return 0;
         } else {
            return 1;
         }
      } else {
         return 2;
      }
   }

   /**
    * Uses the same codes as parseBreakType with a different fallback: margin gives 0, page 1, and
    * any other keyword 2, which formatAnchorRelative writes as text.
    */
   static int parseUnderlineType(String keyword) {
      int index = keywords.indexOf(keyword);
      if (index != 11) {
         if (index != 18) {
            return 2;
         } else {
            return 1;
         }
      } else {
         return 0;
      }
   }

   /**
    * Maps left to 1, center to 2, right to 3, inside to 4 and outside to 5. Unknown keywords give
    * 0, for which formatHorizontalAlign returns an empty string.
    */
   static int parseFrameAlignment(String keyword) {
      int index = keywords.indexOf(keyword);
      if (index != 6) {
         switch(index) {
         case 13:
            return 4;
         case 14:
            return 5;
         case 15:
            return 1;
         case 16:
            return 3;
         default:
            return 0;
         }
      } else {
         return 2;
      }
   }

   /**
    * Maps top to 1, center to 2, bottom to 3, inside to 4, outside to 5 and inline to -1. Unknown
    * keywords give 0; formatVerticalPosition maps the same codes back.
    */
   static int parseBorderPosition(String keyword) {
      int index = keywords.indexOf(keyword);
      if (index != 5) {
         if (index != 6) {
            if (index != 8) {
               switch(index) {
               case 12:
                  return -1;
               case 13:
                  return 4;
               case 14:
                  return 5;
               default:
                  return 0;
               }
            } else {
               return 3;
            }
         } else {
            return 2;
         }
      } else {
         return 1;
      }
   }

   /**
    * Maps drop to 1 and margin to 2. Anything else gives 0, which formatDropCap writes as none.
    */
   static int parseAlignmentKind(String keyword) {
      int index = keywords.indexOf(keyword);
      if (index != 10) {
         if (index != 11) {
            return 0;
         } else {
            return 2;
         }
      } else {
         return 1;
      }
   }

   /**
    * Maps top to 0, center to 1, baseline to 2 and bottom to 3. Any other keyword, auto included,
    * gives 4, which formatVerticalAlign writes as auto.
    */
   static int parseSpacing(String keyword) {
      int index = keywords.indexOf(keyword);
      if (index != 5) {
         if (index != 6) {
            if (index != 7) {
               return index != 8?4:3;
            } else {
               return 2;
            }
         } else {
            return 1;
         }
      } else {
         return 0;
      }
   }

   /**
    * Maps allLines to 1, firstAndLastLine to 2, firstLineOnly to 3 and lastLineOnly to 4. Unknown
    * keywords give 0, which formatLineDisplay writes as none.
    */
   static int parseDisplayMode(String keyword) {
      int index = keywords.indexOf(keyword);
      if (index != 0) {
         if (index != 1) {
            if (index != 2) {
               return index != 3?0:4;
            } else {
               return 3;
            }
         } else {
            return 2;
         }
      } else {
         return 1;
      }
   }

   /**
    * Inverse of parseWrapMode. Codes 0 and 2 give start and end only when newFormat and logical
    * are both true, otherwise left and right. Code 6 gives num or list depending on the format,
    * and code 5 or any unknown code gives an empty string.
    */
   static String formatAlignment(int value, boolean newFormat, boolean logical) {
      switch(value) {
      case 0:
         return !newFormat || !logical?"left":"start";
      case 1:
         return "center";
      case 2:
         return (!newFormat || !logical)?"right":"end";
      case 3:
         return "decimal";
      case 4:
         return "bar";
      case 5:
      default:
         return "";
      case 6:
         return newFormat?"num":"list";
      case 7:
         return "clear";
      }
   }

   /**
    * Accepts long and short names. Left or l give 0, center or ctr 1, right or r 2, decimal or dec
    * 3, bar 4, num or list 6, and anything else, clear included, 7. Start and end map to 0 and 2
    * like left and right, but also mark the state as using logical alignment; a null state is
    * simply not marked. Example: "end" gives 2 and marks the state.
    */
   static int parseWrapMode(String keyword, NumberingState state) {
      int index = keywords.indexOf(keyword);
      if (index != 6) {
         if (index != 15) {
            if (index != 16) {
               if (index != 27) {
                  if (index != 28) {
                     switch(index) {
                     case 46:
                        return 0;
                     case 47:
                        return 1;
                     case 48:
                        return 2;
                     case 49:
                     case 50:
                        return 3;
                     case 51:
                        return 4;
                     case 52:
                     case 53:
                        return 6;
                     default:
                        return 7;
                     }
                  } else {
                     if (state != null) {
                        state.markLogicalAlignment();
                     }

                     return 2;
                  }
               } else {
                  if (state != null) {
                     state.markLogicalAlignment();
                  }

                  return 0;
               }
            } else {
               return 2;
            }
         } else {
            return 0;
         }
      } else {
         return 1;
      }
   }

   /**
    * Maps center to 1, right to 2, both to 3, distribute to 4, mediumKashida to 5, highKashida to
    * 7, lowKashida to 8 and thaiDistribute to 9, in either spelling. Left and unknown keywords
    * give 0. Start and end give 0 and 2 and call markLogicalAlignment with no null check, so state
    * must be non-null whenever the keyword can be start or end.
    */
   static int parseBreakSetting(String keyword, NumberingState state) {
      int index = keywords.indexOf(keyword);
      if (index != 6) {
         if (index != 16) {
            switch(index) {
            case 27:
               state.markLogicalAlignment();
               return 0;
            case 28:
               state.markLogicalAlignment();
               return 2;
            case 29:
               return 3;
            case 30:
               return 4;
            case 31:
            case 32:
               return 8;
            case 33:
            case 34:
               return 5;
            case 35:
            case 36:
               return 7;
            case 37:
            case 38:
               return 9;
            default:
               return 0;
            }
         } else {
            return 2;
         }
      } else {
         return 1;
      }
   }

   /**
    * Inverse of parseBreakSetting. Start and end are written only in the new format when mode is
    * 2: formatJustify(2, true, 2) gives "end", while formatJustify(2, true, 0) gives "right". Code
    * 6 and unknown codes give an empty string.
    */
   static String formatJustify(int value, boolean newFormat, int mode) {
      boolean logical = newFormat && mode == 2;
      switch(value) {
      case 0:
         return logical?"start":"left";
      case 1:
         return "center";
      case 2:
         return logical?"end":"right";
      case 3:
         return "both";
      case 4:
         return "distribute";
      case 5:
         return newFormat?"mediumKashida":"medium-kashida";
      case 6:
      default:
         return "";
      case 7:
         return newFormat?"highKashida":"high-kashida";
      case 8:
         return newFormat?"lowKashida":"low-kashida";
      case 9:
         return newFormat?"thaiDistribute":"thai-distribute";
      }
   }

   /**
    * Inverse of parseBorderStyle. Only code 5 depends on the format, giving middleDot or
    * middle-dot.
    */
   static String formatUnderline(int value, boolean newFormat) {
      switch(value) {
      case 0:
         return "none";
      case 1:
         return "dot";
      case 2:
         return "hyphen";
      case 3:
         return "underscore";
      case 4:
         return "heavy";
      case 5:
         return newFormat?"middleDot":"middle-dot";
      case 6:
      default:
         return "";
      }
   }

   /**
    * Inverse of parseVerticalAlign: 0 is atLeast (at-least in the old format), 1 is exact and 2 is
    * auto.
    */
   static String formatLineRule(int value, boolean newFormat) {
      switch(value) {
      case 0:
         return newFormat?"atLeast":"at-least";
      case 1:
         return "exact";
      case 2:
         return "auto";
      default:
         return "";
      }
   }

   /**
    * Gives the same output as formatLineRule, but pairs with parseDirection, whose fallback is 2.
    */
   static String formatHeightRule(int value, boolean newFormat) {
      switch(value) {
      case 0:
         return newFormat?"atLeast":"at-least";
      case 1:
         return "exact";
      case 2:
         return "auto";
      default:
         return "";
      }
   }

   /**
    * Inverse of parseTabAlignment. Only code 1 changes spelling with the format.
    */
   static String formatWrapType(int value, boolean newFormat) {
      switch(value) {
      case 0:
         return "auto";
      case 1:
         return newFormat?"notBeside":"not-beside";
      case 2:
         return "around";
      case 3:
         return "none";
      case 4:
         return "tight";
      case 5:
         return "through";
      default:
         return "";
      }
   }

   /**
    * Inverse of parseBreakType: 0 is margin, 1 is page and 2 is text.
    */
   static String formatRelativeTo(int value) {
      switch(value) {
      case 0:
         return "margin";
      case 1:
         return "page";
      case 2:
         return "text";
      default:
         return "";
      }
   }

   /**
    * Gives the same output as formatRelativeTo, but pairs with parseUnderlineType, whose fallback
    * is 2 (text).
    */
   static String formatAnchorRelative(int value) {
      switch(value) {
      case 0:
         return "margin";
      case 1:
         return "page";
      case 2:
         return "text";
      default:
         return "";
      }
   }

   /**
    * Inverse of parseFrameAlignment. Code 0, that parser's fallback, gives an empty string.
    */
   static String formatHorizontalAlign(int value) {
      switch(value) {
      case 1:
         return "left";
      case 2:
         return "center";
      case 3:
         return "right";
      case 4:
         return "inside";
      case 5:
         return "outside";
      default:
         return "";
      }
   }

   /**
    * Inverse of parseBorderPosition, including -1 for inline. Code 0 gives an empty string.
    */
   static String formatVerticalPosition(int value) {
      switch(value) {
      case -1:
         return "inline";
      case 0:
      default:
         return "";
      case 1:
         return "top";
      case 2:
         return "center";
      case 3:
         return "bottom";
      case 4:
         return "inside";
      case 5:
         return "outside";
      }
   }

   /**
    * Inverse of parseAlignmentKind: 0 is none, 1 is drop and 2 is margin.
    */
   static String formatDropCap(int value) {
      switch(value) {
      case 0:
         return "none";
      case 1:
         return "drop";
      case 2:
         return "margin";
      default:
         return "";
      }
   }

   /**
    * Inverse of parseSpacing: 0 is top, 1 center, 2 baseline, 3 bottom and 4 auto.
    */
   static String formatVerticalAlign(int value) {
      switch(value) {
      case 0:
         return "top";
      case 1:
         return "center";
      case 2:
         return "baseline";
      case 3:
         return "bottom";
      case 4:
         return "auto";
      default:
         return "";
      }
   }

   /**
    * Inverse of parseDisplayMode, with 0 written as none.
    */
   static String formatLineDisplay(int value) {
      switch(value) {
      case 0:
         return "none";
      case 1:
         return "allLines";
      case 2:
         return "firstAndLastLine";
      case 3:
         return "firstLineOnly";
      case 4:
         return "lastLineOnly";
      default:
         return "";
      }
   }
}
