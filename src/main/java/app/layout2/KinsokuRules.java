/*
 * Checks characters of spans around a cursor position against per-language character sets used for
 * line breaking. Checks that look at a neighbouring span move a copy of the caller's NodeCursor to
 * the nearest break edge, so the caller's position never changes. Side 1 compares against
 * startForbidden and any other side against endForbidden. Each set is rebuilt only when a span's
 * language code differs from the code cached for that side. create returns null when the style
 * does not call for these rules.
 */
package app.layout2;

import app.core.StringUtils3;

final class KinsokuRules {
   /**
    * Both sets start null and are filled by updateSide or updateBoth before notInStart or notInEnd
    * read them.
    */
   private String startForbidden;
   private String endForbidden;
   /**
    * Codes the two cached sets were built for. Both start at 0, which classifyCode never returns,
    * so the first update on each side always fills its set.
    */
   private int firstCode;
   private int secondCode;
   /**
    * Custom set texts from the style's label and title. After construction they are either both
    * null or both non-null.
    */
   private String primaryText;
   private String secondaryText;
   private int defaultCode;
   /**
    * compactMode both blocks the custom texts and picks the variant in getEndSet; verticalMode
    * picks the variant in the other set getters.
    */
   private boolean compactMode;
   private boolean verticalMode;

   /**
    * Example: a label with no title gives primaryText = label and secondaryText = "", so for the
    * default code the end set is the label and the start set is empty.
    */
   private KinsokuRules(StyleData style) {
      boolean hasLabel = StringUtils3.isNotEmpty(style.getLabel());
      String title = null;
      this.primaryText = hasLabel ? style.getLabel() : null;
      if (StringUtils3.isNotEmpty(style.getTitle())) {
         title = style.getTitle();
      }

      this.secondaryText = title;
      if (this.secondaryText == null && this.primaryText != null) {
         this.secondaryText = "";
      }

      if (this.primaryText == null && this.secondaryText != null) {
         this.primaryText = "";
      }

      this.defaultCode = style.getWeight();
      this.compactMode = style.isActive();
      this.verticalMode = style.isDirty();
   }

   /**
    * Side 1 rebuilds the start set from the title text; any other side rebuilds the end set from
    * the label text. Either happens only when the code differs from the one cached for that side.
    */
   private void updateSide(Span span, int side) {
      int code = classifyCode(span);
      if (this.isChanged(code, side)) {
         if (side == 1) {
            this.firstCode = code;
            this.startForbidden = this.selectSet(code, this.secondaryText, true);
         } else {
            this.secondCode = code;
            this.endForbidden = this.selectSet(code, this.primaryText, false);
         }
      }

   }

   /**
    * A null span keeps that side's cached code. If either code changed, both sets are rebuilt
    * together.
    */
   private void updateBoth(Span first, Span second) {
      int startCode = first == null ? this.firstCode : classifyCode(first);
      int endCode = second == null ? this.secondCode : classifyCode(second);
      if (this.differs(startCode, endCode)) {
         this.firstCode = startCode;
         this.secondCode = endCode;
         this.startForbidden = this.selectSet(startCode, this.secondaryText, true);
         this.endForbidden = this.selectSet(this.secondCode, this.primaryText, false);
      }

   }

   /**
    * Calls advance until the cursor rests on a break edge, and returns false once advance fails
    * before one is found.
    */
   private static boolean advanceBack(NodeCursor cursor) {
      boolean moved;
      do {
         moved = cursor.advance();
      } while(moved && !isBreakEdge(cursor.current()));

      return moved;
   }

   /**
    * True only when at least one span has a special tag and at least one is margin-collapsible,
    * unless the pair passes the isKorean test while neither passes isChineseOrJapanese. For
    * example, a Korean span beside a Japanese one gives true, and two Korean spans give false.
    */
   private static boolean needsBreakBetween(Span first, Span second) {
      if (isSpecialChar(first) || isSpecialChar(second)) {
         if (first.isMarginCollapsible() || second.isMarginCollapsible()) {
            boolean eitherChineseOrJapanese = LanguageIds.isChineseOrJapanese(first.getSpanIndex()) || LanguageIds.isChineseOrJapanese(second.getSpanIndex());
            boolean eitherKorean = LanguageIds.isKorean(first.getSpanIndex()) || LanguageIds.isKorean(second.getSpanIndex());
            if (eitherKorean && !eitherChineseOrJapanese) {
               return false;
            } else {
               return true;
            }
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   private boolean isChanged(int code, int side) {
      if (side == 1) {
         return code != this.firstCode;
      } else {
         return code != this.secondCode;
      }
   }

   private boolean differs(int startCode, int endCode) {
      return startCode != this.firstCode || endCode != this.secondCode;
   }

   /**
    * indexOf on the cached set; an update must have run first, since the field starts null.
    */
   private boolean notInStart(char ch) {
      return this.startForbidden.indexOf(ch) == -1;
   }

   private boolean notInEnd(char ch) {
      return this.endForbidden.indexOf(ch) == -1;
   }

   /**
    * Returns null when LineBuilder2.isLayoutWide rejects the style, so callers must handle a
    * missing instance.
    */
   static KinsokuRules create(StyleData style) {
      boolean supported = LineBuilder2.isLayoutWide(style);
      return supported ? new KinsokuRules(style) : null;
   }

   // Picks the forbidden character set for a language id; custom text only applies to the default language.
   private String selectSet(int code, String custom, boolean leading) {
      // Codes that neither LanguageIds check accepts get "", so indexOf never matches. An accepted
      // code with no branch below gets the same empty result.
      if (code == this.defaultCode && !this.compactMode && custom != null) {
         return custom;
      } else if (!LanguageIds.isChineseOrJapanese(code) && !LanguageIds.isKorean(code)) {
         return "";
      } else if (code == 17) {
         // Codes 17 and 1041 return identical sets, as do 18 and 1042, then 1028, 3076 and 5124,
         // then 2052 and 4100. Editing one branch alone makes such a pair behave differently.
         return leading ? "$([\\{\u00a3\u00a5\u2018\u201c\u3008\u300a\u300c\u300e\u3010\u3014\uff04\uff08\uff3b\uff5b\uff62\uffe1\uffe5" : this.getEndSet();
      } else if (code == 18) {
         return leading ? this.getTrailingSet() : "!%),.:;?]}\u00a2\u00b0\u2019\u201d\u2032\u2033\u2103\u3009\u300b\u300d\u300f\u3011\u3015\uff01\uff05\uff09\uff0c\uff0e\uff1a\uff1b\uff1f\uff3d\uff5d\uffe0";
      } else if (code == 1028) {
         return leading ? "([{\u00a3\u00a5\u2018\u201c\u2035\u3008\u300a\u300c\u300e\u3010\u3014\u301d\ufe35\ufe37\ufe39\ufe3b\ufe3d\ufe3f\ufe41\ufe43\ufe59\ufe5b\ufe5d\uff08\uff5b" : this.getStartSetA();
      } else if (code == 2052) {
         return leading ? this.getStartSetC() : this.getStartSetB();
      } else if (code == 3076) {
         return leading ? "([{\u00a3\u00a5\u2018\u201c\u2035\u3008\u300a\u300c\u300e\u3010\u3014\u301d\ufe35\ufe37\ufe39\ufe3b\ufe3d\ufe3f\ufe41\ufe43\ufe59\ufe5b\ufe5d\uff08\uff5b" : this.getStartSetA();
      } else if (code == 4100) {
         return leading ? this.getStartSetC() : this.getStartSetB();
      } else if (code == 5124) {
         return leading ? "([{\u00a3\u00a5\u2018\u201c\u2035\u3008\u300a\u300c\u300e\u3010\u3014\u301d\ufe35\ufe37\ufe39\ufe3b\ufe3d\ufe3f\ufe41\ufe43\ufe59\ufe5b\ufe5d\uff08\uff5b" : this.getStartSetA();
      } else if (code == 1041) {
         return leading ? "$([\\{\u00a3\u00a5\u2018\u201c\u3008\u300a\u300c\u300e\u3010\u3014\uff04\uff08\uff3b\uff5b\uff62\uffe1\uffe5" : this.getEndSet();
      } else if (code == 1042) {
         return leading ? this.getTrailingSet() : "!%),.:;?]}\u00a2\u00b0\u2019\u201d\u2032\u2033\u2103\u3009\u300b\u300d\u300f\u3011\u3015\uff01\uff05\uff09\uff0c\uff0e\uff1a\uff1b\uff1f\uff3d\uff5d\uffe0";
      } else {
         return "";
      }
   }

   /**
    * With acceptCurrent true, a current span that is already a break edge is used without moving.
    * Otherwise retreat repeats until a break edge is reached or retreat fails.
    */
   private static boolean skipForward(NodeCursor cursor, boolean acceptCurrent) {
      if (!acceptCurrent || !isBreakEdge(cursor.current())) {
         boolean moved;
         do {
            moved = cursor.retreat();
         } while(moved && !isBreakEdge(cursor.current()));

         return moved;
      } else {
         return true;
      }
   }

   /**
    * Spans without a special tag never match. Otherwise the side's set is refreshed for this
    * span's language before the character is tested.
    */
   private boolean checkSide(ChunkIndex2 chunk, int side) {
      if (!isSpecialChar(chunk.getNode())) {
         return false;
      } else {
         Span span = chunk.getNode();
         char ch = chunk.charAt();
         this.updateSide(span, side);
         return side == 1 ? !this.notInStart(ch) : !this.notInEnd(ch);
      }
   }

   /**
    * Null or non-special chunks count as absent: their side keeps its cached code and cannot
    * match. The result is true when the first character is in the start set or the second is in
    * the end set.
    */
   private boolean checkPair(ChunkIndex2 first, ChunkIndex2 second) {
      boolean firstSpecial;
      if (first != null && isSpecialChar(first.getNode())) {
         firstSpecial = true;
      } else {
         firstSpecial = false;
      }

      boolean secondSpecial;
      if (second != null && isSpecialChar(second.getNode())) {
         secondSpecial = true;
      } else {
         secondSpecial = false;
      }

      Span firstSpan;
      if (firstSpecial) {
         firstSpan = first.getNode();
      } else {
         firstSpan = null;
      }

      Span secondSpan;
      if (secondSpecial) {
         secondSpan = second.getNode();
      } else {
         secondSpan = null;
      }

      // Must run before the lookups below so both sets match the spans' current codes.
      this.updateBoth(firstSpan, secondSpan);
      boolean startHit;
      if (firstSpecial && !this.notInStart(first.charAt())) {
         startHit = true;
      } else {
         startHit = false;
      }

      boolean endHit;
      if (secondSpecial && !this.notInEnd(second.charAt())) {
         endHit = true;
      } else {
         endHit = false;
      }

      return startHit || endHit;
   }

   private String getTrailingSet() {
      return this.verticalMode
         ? "([\\{\u00a3\u00a5\u2018\u201c\u3008\u300a\u300c\u300e\u3010\u3014\uff04\uff08\uff3b\uff5b\uffe6"
         : "$([\\{\u00a3\u00a5\u2018\u201c\u3008\u300a\u300c\u300e\u3010\u3014\uff04\uff08\uff3b\uff5b\uff62\uffe1\uffe5\uffe6";
   }

   private String getEndSet() {
      return this.compactMode
         ? "!%),.:;?]}\u00a2\u00b0\u2019\u201d\u2030\u2032\u2033\u2103\u3001\u3002\u3005\u3009\u300b\u300d\u300f\u3011\u3015\u3041\u3043\u3045\u3047\u3049\u3063\u3083\u3085\u3087\u308e\u309b\u309c\u309d\u309e\u30a1\u30a3\u30a5\u30a7\u30a9\u30c3\u30e3\u30e5\u30e7\u30ee\u30f5\u30f6\u30fb\u30fc\u30fd\u30fe\uff01\uff05\uff09\uff0c\uff0e\uff1a\uff1b\uff1f\uff3d\uff5d\uff61\uff63\uff64\uff65\uff67\uff68\uff69\uff6a\uff6b\uff6c\uff6d\uff6e\uff6f\uff70\uff9e\uff9f\uffe0"
         : "!%),.:;?]}\u00a2\u00b0\u2019\u201d\u2030\u2032\u2033\u2103\u3001\u3002\u3005\u3009\u300b\u300d\u300f\u3011\u3015\u309b\u309c\u309d\u309e\u30fb\u30fd\u30fe\uff01\uff05\uff09\uff0c\uff0e\uff1a\uff1b\uff1f\uff3d\uff5d\uff61\uff63\uff64\uff65\uff9e\uff9f\uffe0";
   }

   private String getStartSetA() {
      return this.verticalMode
         ? "!),.:;?]}\u00a2\u00b7\u2013\u2014\u2019\u201d\u2022\u2025\u2026\u2027\u2032\u2574\u3001\u3002\u3009\u300b\u300d\u300f\u3011\u3015\u301e\ufe30\ufe31\ufe33\ufe34\ufe36\ufe38\ufe3a\ufe3c\ufe3e\ufe40\ufe42\ufe44\ufe4f\ufe50\ufe51\ufe52\ufe54\ufe55\ufe56\ufe5a\ufe5c\ufe5e\uff01\uff09\uff0c\uff0e\uff1a\uff1b\uff1f\uff5c\uff5d\uff64"
         : "!),.:;?]}\u00a2\u00b7\u2013\u2014\u2019\u201d\u2022\u2025\u2026\u2027\u2032\u2574\u3001\u3002\u3009\u300b\u300d\u300f\u3011\u3015\u301e\ufe30\ufe31\ufe33\ufe34\ufe36\ufe38\ufe3a\ufe3c\ufe3e\ufe40\ufe42\ufe44\ufe4f\ufe50\ufe51\ufe52\ufe54\ufe55\ufe56\ufe57\ufe5a\ufe5c\ufe5e\uff01\uff09\uff0c\uff0e\uff1a\uff1b\uff1f\uff3d\uff5c\uff5d\uff64";
   }

   private String getStartSetB() {
      return this.verticalMode
         ? "!),.:;?]}\u00a8\u00b7\u02c7\u02c9\u2015\u2016\u2019\u201d\u2026\u2236\u3001\u3002\u3003\u3009\u300b\u300d\u300f\u3011\u3015\u3017\uff01\uff02\uff07\uff09\uff0c\uff0e\uff1a\uff1b\uff1f\uff3d\uff40\uff5c\uff5d\uff5e\uffe0"
         : "!%),.:;>?]}\u00a2\u00a8\u00b0\u00b7\u02c7\u02c9\u2015\u2016\u2019\u201d\u2026\u2030\u2032\u2033\u203a\u2103\u2236\u3001\u3002\u3003\u3009\u300b\u300d\u300f\u3011\u3015\u3017\u301e\ufe36\ufe3a\ufe3e\ufe40\ufe44\ufe5a\ufe5c\ufe5e\uff01\uff02\uff05\uff07\uff09\uff0c\uff0e\uff1a\uff1b\uff1f\uff3d\uff40\uff5c\uff5d\uff5e\uffe0";
   }

   private String getStartSetC() {
      return this.verticalMode
         ? "([{\u00b7\u2018\u201c\u3008\u300a\u300c\u300e\u3010\u3014\u3016\uff08\uff0e\uff3b\uff5b\uffe1\uffe5"
         : "$([{\u00a3\u00a5\u00b7\u2018\u201c\u3008\u300a\u300c\u300e\u3010\u3014\u3016\u301d\ufe59\ufe5b\ufe5d\uff04\uff08\uff0e\uff3b\uff5b\uffe1\uffe5";
   }

   // Falls back to Japanese or Simplified Chinese when the span has no language id.
   private static int classifyCode(Span span) {
      if (span.getDocument().getLanguageCode() == 0) {
         return PageRef.containsKana(span.getText()) ? 1041 : 2052;
      } else {
         return span.getDocument().getLanguageCode();
      }
   }

   private static boolean isSpecialChar(Span span) {
      return span.getTagCode() == 9217 || span.getTagCode() == 11284 || span.getTagCode() == 11285;
   }

   private static boolean isBreakEdge(Span span) {
      // A break edge has a nonzero tag and is either not inline-like or belongs to a session whose
      // flag is set.
      boolean flagSet = span.getSession().isFlagSet();
      return span.getTagCode() != 0 && (!span.isInlineLike() || flagSet);
   }

   /**
    * Like checkLeading, checkTrailing and checkBoundary, it returns false at once unless the text
    * style's isSuperscript is true. The span reached by advanceBack is tested on side 0.
    */
   final boolean checkLeadingEnd(NodeCursor cursor) {
      TextStyle2 style = (TextStyle2)cursor.current().getTableContext().getTextStyle();
      if (!style.isSuperscript()) {
         return false;
      } else {
         NodeCursor copy = new NodeCursor(cursor);
         return advanceBack(copy) ? this.checkSide(copy.getSpanRef(), 0) : false;
      }
   }

   /**
    * Tests the cursor's own chunk on side 0 without moving.
    */
   final boolean checkLeading(NodeCursor cursor) {
      TextStyle2 style = (TextStyle2)cursor.current().getTableContext().getTextStyle();
      return !style.isSuperscript() ? false : this.checkSide(cursor.getSpanRef(), 0);
   }

   /**
    * With acceptCurrent false, skipForward moves at least one step before the found span is tested
    * on side 1.
    */
   final boolean checkTrailing(NodeCursor cursor) {
      TextStyle2 style = (TextStyle2)cursor.current().getTableContext().getTextStyle();
      if (!style.isSuperscript()) {
         return false;
      } else {
         NodeCursor copy = new NodeCursor(cursor);
         return skipForward(copy, false) ? this.checkSide(copy.getSpanRef(), 1) : false;
      }
   }

   /**
    * The skipForward neighbour, which may be the current span, is tested against the start set and
    * the advanceBack neighbour against the end set. A missing neighbour cannot match.
    */
   final boolean checkBoundary(NodeCursor cursor) {
      TextStyle2 style = (TextStyle2)cursor.current().getTableContext().getTextStyle();
      if (!style.isSuperscript()) {
         return false;
      } else {
         NodeCursor forward = new NodeCursor(cursor);
         boolean foundForward = skipForward(forward, true);
         NodeCursor back = new NodeCursor(cursor);
         boolean foundBack = advanceBack(back);
         ChunkIndex2 forwardChunk;
         if (foundForward) {
            forwardChunk = forward.getSpanRef();
         } else {
            forwardChunk = null;
         }

         ChunkIndex2 backChunk;
         if (foundBack) {
            backChunk = back.getSpanRef();
         } else {
            backChunk = null;
         }

         return this.checkPair(forwardChunk, backChunk);
      }
   }

   /**
    * Returns false when either neighbour is missing, when the skipForward one has tag 9754, or
    * when either has tag 9753. Otherwise needsBreakBetween decides. With isSuperscript false its
    * answer stands; with it true, any character hit in either set turns the result to false.
    * Unlike the other checks, isSuperscript does not end this method early.
    */
   final boolean shouldSuppress(NodeCursor cursor) {
      TextStyle2 style = (TextStyle2)cursor.current().getTableContext().getTextStyle();
      boolean superscript = style.isSuperscript();
      NodeCursor forward = new NodeCursor(cursor);
      boolean foundForward = skipForward(forward, true);
      NodeCursor back = new NodeCursor(cursor);
      boolean foundBack = advanceBack(back);
      if (!foundForward || !foundBack) {
         return false;
      } else {
         ChunkIndex2 forwardChunk = forward.getSpanRef();
         ChunkIndex2 backChunk = back.getSpanRef();
         // Tags are compared before any set lookup, so these early returns leave the cached sets
         // untouched.
         if (forwardChunk.getNode().getTagCode() == 9754) {
            return false;
         } else if (forwardChunk.getNode().getTagCode() != 9753 && backChunk.getNode().getTagCode() != 9753) {
            if (!needsBreakBetween(forwardChunk.getNode(), backChunk.getNode())) {
               return false;
            } else if (!superscript) {
               return true;
            } else {
               return !this.checkPair(forwardChunk, backChunk);
            }
         } else {
            return false;
         }
      }
   }
}
