/*
 * Pairs two run lists with mark and flag fields, and rewrites a text run from them. apply inserts
 * the text trimmed off the front as a new run and, when the first list mentions EQ, replaces the
 * run with equation field runs. next returns a copy that shares no run list with this one, and
 * hasNext is always false.
 */
package app.layout2;

import app.core.StringUtils2;
import java.util.Iterator;

class TextRunPair implements Navigable, Cloneable {
   int startMark;
   int endMark;
   int minMark;
   int maxMark;
   int flags;
   private RunList leftText = new RunList();
   private RunList rightText = new RunList();

   private Object cloneObject() {
      try {
         return this.clone();
      } catch (CloneNotSupportedException e) {
         throw new IllegalStateException(e);
      }
   }

   // keeps at most 30 characters on each side and returns the text cut off in front
   private String trimLongText() {
      // When both sides already fit, nothing changes and an empty string is returned.
      if(this.rightText.getText().length() <= 30 && this.leftText.getText().length() <= 30) {
         return "";
      } else {
         String left = this.leftText.getText();
         String right = this.rightText.getText();
         int cut = 0;
         if(this.rightText.getText().length() > 30) {
            cut = this.rightText.getText().length() - 30;
            left = left + this.rightText.getText().substring(0, 0 + cut);
            right = this.rightText.getText().substring(cut);
         }

         cut = 0;
         if(left.length() > 30) {
            cut = left.length() - 30;
         }

         String removed = left.substring(0, 0 + cut);
         String kept = left.substring(cut);
         CacheKey leftRun = new CacheKey();
         leftRun.key = kept;
         leftRun.data = this.leftText.getFirstRun().data;
         CacheKey rightRun = new CacheKey();
         rightRun.key = right;
         rightRun.data = this.rightText.getFirstRun().data;
         this.leftText.clear();
         this.rightText.clear();
         this.leftText.add(leftRun);
         this.rightText.add(rightRun);
         return removed;
      }
   }

   private TextRunPair copyState() {
      // The shallow clone would share the run lists, so each one is replaced with a copy.
      TextRunPair copy = (TextRunPair)this.cloneObject();
      copy.leftText = this.leftText.copy();
      copy.rightText = this.rightText.copy();
      return copy;
   }

   final String describe() {
      // Places rightText first and leftText in parentheses after it.
      return StringUtils2.format("{0}({1})", new Object[]{this.rightText.getText(), this.leftText.getText()});
   }

   final void apply(TextRun2 textRef) {
      String text = this.trimLongText();
      if(text.length() > 0) {
         // The cut-off text gets a resolved copy of the run's properties without property 885, and
         // is inserted before the run so it keeps its order in the text.
         TextRunBase2 run = new TextRun2(textRef.getDocument(), text, (RunSource)textRef.getRunPr().copyResolved());
         run.getRunPr().removeValue(885);
         textRef.getParentNode().insertBefore(run, textRef);
      }

      // The equation runs built from textRef go in before it, and textRef is then removed from its
      // parent.
      if(this.leftText.getText().contains("EQ")) {
         for(Node2 node : EquationField.buildFieldRuns(textRef)) {
            textRef.getParentNode().insertBefore(node, textRef);
         }

         textRef.remove();
      }

   }

   final RunList getLeftText() {
      return this.rightText;
   }

   final RunList getRightText() {
      return this.leftText;
   }

   @Override
   public int hashCode() {
      // Mixes the five int fields with the factor 397, then folds in every run of leftText
      // followed by every run of rightText, so the run order changes the hash.
      int hash = (((this.startMark * 397 ^ this.endMark) * 397 ^ this.minMark) * 397 ^ this.maxMark) * 397 ^ this.flags;
      Iterator<CacheKey> leftRuns = this.leftText.iterator();
      while(leftRuns.hasNext()) {
         hash = hash * 397 ^ leftRuns.next().hashCode();
      }

      Iterator<CacheKey> rightRuns = this.rightText.iterator();
      while(rightRuns.hasNext()) {
         hash = hash * 397 ^ rightRuns.next().hashCode();
      }

      return hash;
   }

   @Override
   public boolean hasNext() {
      return false;
   }

   @Override
   public Navigable next() {
      return this.copyState();
   }
}
