/*
 * Loads a workbook through a streaming or full loader, then drops the cached workbook data when
 * the reader found sheets or the cache fails validation. A failure during that check also drops it
 * and logs a corrupted-file error.
 */
package app.layout;

import app.text.codec.ExceptionFormatter;

class DocumentLoader {
   static void loadDocument(Context2 context, RecordSource source, boolean streaming) {
      context.loading = true;
      WorkbookLoader loader;
      if (streaming) {
         loader = new StreamingWorkbookLoader(context, source);
      } else {
         loader = new ParseContext2(context, source);
      }

      loader.load();

      try {
         WorkbookReader reader = loader.state;
         // Cell metadata is checked only when the reader's options enable it; otherwise validation
         // gets null.
         if (reader.hasSheets || !context.workbook.cache.isValid(reader.options.cellMetadataEnabled ? reader.cellMetadata : null)) {
            context.workbook.cache = null;
            context.workbook.metadata = null;
         }
      } catch (Exception e) {
         context.workbook.cache = null;
         context.workbook.metadata = null;
         ExceptionFormatter.ignore(e);
         ErrorInfo error = new ErrorInfo(6, "File is corrupted");
         context.getDiagnostics().getLog().add(error);
      }

      context.loading = false;
      loader.finishLoad();
   }
}
