/*
 * Fills pages created by the subclass with entries and lays them out in a stream: each entry goes
 * into the current BlockCompressor, and a page that refuses an entry is finished and replaced.
 * build finishes the last page, writes every payload in order, and returns a PlcfStructure that
 * maps each payload's start and end to the number of the 512-byte block where its bytes begin.
 */
package app.layout2;

import app.core.ByteSink2;
import app.core.Lists;
import java.util.ArrayList;

abstract class FormattedPageBuilder {
   private BlockCompressor currentPage;
   private ArrayList<ImagePayload> pages = new ArrayList();
   private boolean needsNewPage = true;

   protected FormattedPageBuilder() {
   }

   private void flushPage() {
      ImagePayload payload = this.currentPage.finish();
      Lists.addAndGetIndex(this.pages, payload);
      this.currentPage = null;
   }

   protected abstract BlockCompressor createPage();

   final void addEntry(int start, int end, Writable entry) {
      if (this.needsNewPage) {
         this.currentPage = this.createPage();
         this.needsNewPage = false;
      }

      if (this.currentPage.tryAddMatch(start, end, entry)) {
         return;
      } else {
         // The current page is full: close it and retry on a fresh one.
         this.flushPage();
         this.currentPage = this.createPage();
         // An entry that does not fit even on a fresh page throws IllegalStateException.
         if (!this.currentPage.tryAddMatch(start, end, entry)) {
            throw new IllegalStateException("Cannot add PX to the FKP.");
         }
      }
   }

   final PlcfStructure build(ByteSink2 stm) {
      if (this.currentPage != null) {
         this.flushPage();
      }
      PlcfStructure plcf = new PlcfStructure(4);

      for(int i = 0; i < this.pages.size(); ++i) {
         ImagePayload payload = this.pages.get(i);
         // E.g. stream position 1536 gives block 3.
         int pnStart = (int)stm.position() / 512;
         stm.writeBytes(payload.getData(), 0, payload.getData().length);
         plcf.add(payload.getDimensions().getStart(), payload.getDimensions().getEnd(), new IndexedAction(pnStart));
      }

      return plcf;
   }
}
