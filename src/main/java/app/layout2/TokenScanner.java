/*
 * Splits a token stream from a ShapeLayoutSource into successive arguments: runs of
 * non-whitespace, quoted text delimited by characters isQuoteChar accepts, and short backslash
 * switches. Each scanForward or scanBackward call resets the two TextAccumulators, reads tokens
 * until one argument is complete and returns whether it produced text, which the getters then read
 * from the buffer activeBuffer picks. Character tokens go through handleChar, and other token
 * kinds through checkTerminator and handleSeparator. The flags active, suppressed, dirty and
 * inverted carry state across tokens and across calls, so calls must run in order, and finish
 * releases a Finishable source.
 */
package app.layout2;

import app.core.Casts;
import app.core.CharUtils;
import app.core.Finishable;
import app.core.StringUtils3;

final class TokenScanner implements Finishable {
   private ShapeLayoutSource source;
   private NameResolver2 dictionary;
   private LayoutBox6 sink;
   /**
    * Set between an opening quote and its closing quote; while set, whitespace and backslashes are
    * kept as text.
    */
   private boolean active;
   /**
    * Set by token kind 5 and cleared by kind 6; it keeps whitespace and backslashes as text like
    * active does, and also stops a quote after content from ending the argument.
    */
   private boolean suppressed;
   private boolean finished;
   private boolean flag;
   /**
    * True once any token has been staged in the current argument; whitespace before that point is
    * dropped.
    */
   private boolean dirty;
   private boolean initialized;
   /**
    * Holds the argument's text, while secondaryBuf holds a backslash switch as it is read; the
    * switch is merged into this buffer once it proves not to be one.
    */
   private TextAccumulator primaryBuf;
   private TextAccumulator secondaryBuf;
   /**
    * True when the argument to return sits in secondaryBuf rather than primaryBuf.
    */
   private boolean inverted;
   private int width;
   private int height;
   private int depth;
   private boolean hasBarcode;
   private TextRunBase2 stylePayload;
   private NodeCursor2 activeRef;

   private TokenScanner(ShapeLayoutSource source, LayoutBox6 sink, NameResolver2 dictionary) {
      TextAccumulator primary = new TextAccumulator();
      this.primaryBuf = primary;
      TextAccumulator secondary = new TextAccumulator();
      this.secondaryBuf = secondary;
      this.width = this.height = this.depth = -1;
      this.source = source;
      this.sink = sink;
      this.dictionary = dictionary;
   }

   private TokenScanner(FieldValueHolder holder) {
      this(new CandidateSet(holder));
      // A simple holder starts suppressed, so its whitespace, its backslashes and any quote after
      // content are kept as text.
      if(holder.isSimple()) {
         this.suppressed = true;
         this.dirty = true;
      }

   }

   private TokenScanner(GroupNode2 group, FieldNode2 node) {
      this(new CandidateSet(group, node));
   }

   TokenScanner(String text, NameResolver2 dictionary) {
      this(new TextIterator(text), null, dictionary);
   }

   TokenScanner(FieldBase field, NameResolver2 dictionary) {
      this(new CandidateSet(field, true), field.getOwner2(), dictionary);
   }

   private TokenScanner(ShapeLayoutSource source) {
      this(source, null, null);
      // Without a sink or dictionary no switch is recognized, and the sizes stay 1024 until
      // loadState reads the first character token handled.
      this.width = this.height = this.depth = 1024;
   }

   private boolean atEnd() {
      // Both scanning loops skip tokens for which this is true.
      return this.source.getZOrder() == 0 && this.source.isEnabled();
   }

   private boolean directionChanged() {
      boolean changed;
      if(this.activeRef == null) {
         changed = false;
      } else {
         // A difference in block-ancestor counts between the opening quote's node and the current
         // node prevents a quote from closing the argument.
         changed = NodeUtils2.countBlockAncestors(this.activeRef.getNode()) != NodeUtils2.countBlockAncestors(this.source.getFont().getNode());
      }

      return changed;
   }

   private void clearActive() {
      this.active = false;
      if(this.sink != null) {
         this.sink.setMarked(false);
      }

      this.activeRef = null;
   }

   private void markActive() {
      this.active = true;
      if(this.sink != null) {
         this.sink.setMarked(true);
      }

      this.activeRef = this.source.getFont();
   }

   private void appendToPrimary() {
      this.primaryBuf.mergeFrom(this.secondaryBuf);
   }

   private void startSecondary() {
      this.secondaryBuf.reset();
      this.secondaryBuf.appendToken(this.source);
      this.dirty = true;
   }

   private void commitCurrent() {
      TextAccumulator target;
      // Styles go to secondaryBuf while a switch is being read and to primaryBuf otherwise;
      // stageCurrent and appendSpecial choose the same way.
      if(!this.secondaryBuf.hasContent()) {
         target = this.primaryBuf;
      } else {
         target = this.secondaryBuf;
      }

      target.noteStyles(this.source);
   }

   private void consumeAndCommit() {
      this.source.isItalic();
      this.commitCurrent();
   }

   private void stageCurrent() {
      TextAccumulator target;
      if(!this.secondaryBuf.hasContent()) {
         target = this.primaryBuf;
      } else {
         target = this.secondaryBuf;
      }

      target.appendToken(this.source);
      this.dirty = true;
   }

   private void appendSpecial() {
      TextAccumulator target;
      if(!this.secondaryBuf.hasContent()) {
         target = this.primaryBuf;
      } else {
         target = this.secondaryBuf;
      }

      target.noteFirstStyle(this.source);
   }

   private boolean finishSecondaryWord() {
      this.stageCurrent();
      boolean found = false;
      if(this.secondaryBuf.hasContent()) {
         // A switch is at most 3 tokens including its backslash, such as a backslash and one
         // letter, and it counts only if the dictionary knows its lowercased text; a longer one is
         // merged back into the text.
         if(this.secondaryBuf.length() <= 3) {
            if(this.isKnownWord()) {
               // If no text came before the switch it is returned now; otherwise the text is
               // returned first and the next scan returns the switch.
               this.inverted = !this.primaryBuf.hasContent();
               this.consumeAndCommit();
               found = true;
            }
         } else {
            this.appendToPrimary();
         }
      }

      return found;
   }

   private boolean handleLetter() {
      boolean done;
      // Whitespace inside quotes or suppressed text is kept, leading whitespace is dropped, and
      // otherwise whitespace ends the argument.
      if(this.isPending()) {
         this.stageCurrent();
         done = false;
      } else if(!this.dirty) {
         done = false;
      } else {
         this.appendToPrimary();
         this.commitCurrent();
         done = true;
      }

      return done;
   }

   private void loadState() {
      if(!this.initialized) {
         this.width = this.source.getHeight();
         this.height = this.source.getWidth();
         this.depth = this.source.getSize();
         this.hasBarcode = this.source.isBold();
         this.stylePayload = Casts.cast(this.source.getStyle(), TextRunBase2.class);
         this.initialized = true;
      }

   }

   private void handleSeparator() {
      this.appendToPrimary();
      int zOrder = this.source.getZOrder();
      if(zOrder != 4) {
         if(zOrder == 5 || zOrder == 6) {
            this.stageCurrent();
         }
      } else {
         this.appendSpecial();
      }

   }

   private boolean checkTerminator() {
      // Kind 0 is a character, handled by the caller; 1 is staged; 2 and 3 add '\r' or '\f' only
      // when not enabled; 4 ends an argument with content outside quotes; 5 and 6 toggle
      // suppression; any other kind is rejected.
      switch(this.source.getZOrder()) {
      case 0:
         break;
      case 1:
         this.stageCurrent();
         break;
      case 2:
         return !this.source.isEnabled() && this.appendChar('\r', extractPayload(this.source.getStyle()));
      case 3:
         return !this.source.isEnabled() && this.appendChar('\f', null);
      case 4:
         return this.dirty && !this.active;
      case 5:
         this.suppressed = true;
         return false;
      case 6:
         this.suppressed = false;
         return !this.active;
      default:
         throw new IllegalArgumentException();
      }

      return false;
   }

   private boolean scanPlain() {
      // Plain mode keeps everything except leading whitespace, which is dropped, and trailing
      // whitespace, which is held here and flushed only when more content follows.
      TextAccumulator pendingWhitespace = new TextAccumulator();
      boolean atStart = true;
      boolean seenContent = false;

      while(!this.source.isVisible()) {
         if(!this.atEnd()) {
            if(this.source.getZOrder() == 0 && CharUtils.isWhitespace(this.source.getSymbol())) {
               if(seenContent) {
                  pendingWhitespace.appendToken(this.source);
               }
            } else {
               // Only a backslash at the very start can begin a switch in plain mode.
               if(atStart && this.source.getZOrder() == 0 && this.source.getSymbol() == 92) {
                  this.startSecondary();
               } else {
                  if(pendingWhitespace.hasContent()) {
                     TextAccumulator target;
                     if(!this.secondaryBuf.hasContent()) {
                        target = this.primaryBuf;
                     } else {
                        target = this.secondaryBuf;
                     }

                     target.mergeFrom(pendingWhitespace);
                  }

                  if(this.finishSecondaryWord()) {
                     return true;
                  }
               }

               atStart = false;
               seenContent = true;
            }
         }

         this.source.isItalic();
      }

      this.commitCurrent();
      return false;
   }

   static boolean isSeparator(char value) {
      return StringUtils3.isQuoteChar(value);
   }

   static boolean startsWithSeparator(String value) {
      return StringUtils3.isNotEmpty(value) && StringUtils3.isQuoteChar(value.charAt(0));
   }

   private boolean scan(boolean plain, boolean flag) {
      this.flag = flag;
      if(this.finished) {
         return false;
      } else if(!this.inverted && this.secondaryBuf.hasContent()) {
         this.inverted = true;
         return true;
      } else {
         this.primaryBuf.reset();
         this.secondaryBuf.reset();
         this.dirty = false;
         this.inverted = false;
         if(this.active) {
            this.stageCurrent();
         }

         if(plain) {
            if(this.scanPlain()) {
               return true;
            }

            this.finished = true;
         } else {
            boolean escaped = false;

            while(!this.source.isVisible()) {
               if(!this.atEnd()) {
                  if(this.checkTerminator()) {
                     this.appendToPrimary();
                     this.commitCurrent();
                     this.source.isItalic();
                     return true;
                  }

                  if(this.source.getZOrder() == 0) {
                     if(this.handleChar(escaped)) {
                        return true;
                     }

                     // A backslash escapes the next character only outside suppression and when it
                     // is not itself escaped, so after two backslashes the third character is
                     // unescaped.
                     escaped = !this.suppressed && !escaped && this.source.getSymbol() == 92;
                  } else {
                     this.handleSeparator();
                  }
               }

               this.source.isItalic();
            }

            // At end of input the last staged content is committed and merged, and every later
            // call returns false.
            this.commitCurrent();
            this.finished = true;
            this.appendToPrimary();
         }

         return this.primaryBuf.hasContent();
      }
   }

   static ElementSequence parseBlock(FieldValueHolder holder) {
      TokenScanner scanner = new TokenScanner(holder);

      ElementSequence result;
      try {
         // Plain mode applies only to the field's default argument; a second argument from the
         // same holder is an error.
         if(scanner.scan(isOnEntry(holder), false)) {
            result = scanner.activeBuffer().getRunList();
            if(scanner.scan(false, false)) {
               throw new IllegalStateException();
            }

            return result;
         }

         result = ElementSequence.EMPTY;
      } finally {
         scanner.finish();
      }

      return result;
   }

   static String parseText(FieldValueHolder holder) {
      TokenScanner scanner = new TokenScanner(holder);

      String result;
      try {
         if(scanner.scan(isOnEntry(holder), false)) {
            result = scanner.activeBuffer().toText();
            if(scanner.scan(false, false)) {
               throw new IllegalStateException();
            }

            return result;
         }

         result = "";
      } finally {
         scanner.finish();
      }

      return result;
   }

   private void handleBackslash(boolean escaped) {
      this.appendToPrimary();
      if(!escaped) {
         // An unescaped backslash outside quotes and suppression, with flag unset, commits any
         // pending text and starts a new switch in secondaryBuf; otherwise it is kept as text.
         if(!this.isPending() && !this.flag) {
            if(this.primaryBuf.hasContent()) {
               this.commitCurrent();
            }

            this.startSecondary();
         } else {
            this.stageCurrent();
         }
      } else {
         this.stageCurrent();
      }

   }

   private static boolean isOnEntry(FieldValueHolder holder) {
      boolean onEntry = false;
      FieldBase field = holder.getOwner();
      if(!field.hasCachedResult()) {
         onEntry = false;
      } else {
         // Counts as the default argument only when the holder is in the cached result's sections
         // at the index Flags gives for the field's start token.
         int index = field.getResultObject().getSections().indexOf(holder);
         if(index == -1) {
            onEntry = false;
         } else if(index == Flags.defaultArgumentIndex(field.getStartToken())) {
            onEntry = true;
         }
      }

      return onEntry;
   }

   private boolean handleBlank(boolean escaped) {
      boolean done = true;
      if(this.directionChanged()) {
         done = false;
      } else {
         this.appendToPrimary();
         if(this.dirty) {
            // After content, an unescaped quote outside suppression ends the argument, closing an
            // open quote first; escaped or suppressed quotes are kept as text.
            if(!escaped && !this.suppressed) {
               if(this.active) {
                  this.stageCurrent();
                  this.clearActive();
                  this.consumeAndCommit();
               } else {
                  this.commitCurrent();
               }

               return done;
            }

            this.stageCurrent();
         } else {
            // A quote before any content opens quoted mode and is kept as part of the argument.
            this.stageCurrent();
            this.markActive();
         }

         done = false;
      }

      return done;
   }

   private boolean handleChar(boolean escaped) {
      this.loadState();
      char symbol = this.source.getSymbol();
      if(CharUtils.isWhitespace(symbol)) {
         return this.handleLetter();
      } else if(StringUtils3.isQuoteChar(symbol)) {
         return this.handleBlank(escaped);
      } else if(symbol == 92) {
         this.handleBackslash(escaped);
         return false;
      } else {
         return this.finishSecondaryWord();
      }
   }

   final boolean scanForward(boolean plain) {
      return this.scan(plain, false);
   }

   final boolean scanBackward(boolean flag) {
      return this.scan(false, flag);
   }

   static String parseSimple(GroupNode2 group, FieldNode2 node) {
      TokenScanner scanner = new TokenScanner(group, node);

      String result;
      try {
         // Only the first argument is returned; any further ones are ignored.
         if(scanner.scan(false, false)) {
            result = scanner.activeBuffer().toText();
            return result;
         }

         result = "";
      } finally {
         scanner.finish();
      }

      return result;
   }

   private boolean appendChar(char value, RunSource properties) {
      boolean done;
      // While pending, the character joins the text; otherwise it ends an argument that already
      // has content.
      if(this.isPending()) {
         this.primaryBuf.appendChar(value, properties);
         done = false;
      } else {
         done = this.dirty;
      }

      return done;
   }

   private static RunSource extractPayload(Node2 node) {
      RunSource properties;
      if(node == null) {
         properties = null;
      } else {
         // Style properties come from the StyledBox that follows the token's style node, if there
         // is one.
         StyledBox box = Casts.cast(node.getNextSibling(), StyledBox.class);
         if(box != null) {
            properties = box.getStyleProps();
         } else {
            properties = null;
         }
      }

      return properties;
   }

   private TextAccumulator activeBuffer() {
      TextAccumulator buffer;
      if(!this.inverted) {
         buffer = this.primaryBuf;
      } else {
         buffer = this.secondaryBuf;
      }

      return buffer;
   }

   private boolean isKnownWord() {
      NameResolver2 resolver = this.dictionary;
      // An index of 0 means an unknown word.
      return resolver != null && resolver.lookupIndex(this.secondaryBuf.toText().toLowerCase()) != 0;
   }

   private boolean isPending() {
      return this.active || this.suppressed;
   }

   final NodeRange getLeft() {
      return this.activeBuffer().getFirstLast();
   }

   final NodeRange getRight() {
      return this.activeBuffer().getEdgeStyles();
   }

   final int getDepth() {
      return this.depth;
   }

   final int getHeight() {
      return this.height;
   }

   final int getWidth() {
      return this.width;
   }

   final boolean isBarcode() {
      return this.hasBarcode;
   }

   @Override
   public final void finish() {
      try {
         Finishable finishable = Casts.cast(this.source, Finishable.class);
         if(finishable != null) {
            finishable.finish();
         }

      } catch (Exception exception) {
         // Any exception from finishing the source is rethrown unchecked.
         throw new RuntimeException(exception);
      }
   }

   final TextRunBase2 getStyle() {
      return this.stylePayload;
   }

   final boolean isInverted() {
      return this.inverted;
   }

   final ElementSequence getResult() {
      return this.activeBuffer().getRunList();
   }

   final String getText() {
      return this.activeBuffer().toText();
   }
}
