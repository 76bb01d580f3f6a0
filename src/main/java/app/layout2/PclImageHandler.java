/*
 * Exports pages as PCL: prepareDocument must run first, building the PclPageWriter from sheet data
 * and print settings; emit renders each page into it, and createResult resets the printer and
 * returns the application/vnd.hp-pcl type.
 */
package app.layout2;

import app.core.ElementOptions;
import app.core.PageInfo2;
import app.core.PclPageWriter;
import app.core.PrintSettings;

// PCL exporter
final class PclImageHandler extends DocumentExporter
{
  private PclPageWriter handler;
  
  @Override
  protected final void emit(PageInfo2 page)
  {
    handler.render(page);
  }
  
  @Override
  protected final void prepareDocument(SheetCalcState state, ElementOptions options)
  {
    PrintSettings settings = ((DefaultTextFormat)state.owner).createFormatter(state.workbook);
    handler = new PclPageWriter(state.sheetData, settings);
  }
  
  @Override
  protected final MimeResult createResult()
  {
    handler.resetPrinter();
    return new MimeResult("application/vnd.hp-pcl");
  }
}
