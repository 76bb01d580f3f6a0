/*
 * Renders the image at index through the RenderEngine and passes it to writeTiff, which, like
 * writeTiffList, only calls StreamUtil.unsupportedFormat with tiff. The rendered result is
 * disposed in the finally block whether or not writing throws.
 */
package app.layout;

import app.layout.StreamUtil;
import lombok.SneakyThrows;

import java.util.ArrayList;

class TiffExporter {
   @SneakyThrows
   public void process(ByteStream os, 
                       RenderSettings settings, int index, RenderEngine sto) {
      DocumentConverter ef = null;
      try {
         ef = sto.renderImage (index, settings);
         writeTiff (os, settings, ef);
      } finally {
         if (ef != null) {
             ef.dispose ();
         } 
      }
   }
   
   public void writeTiff(ByteStream stream, 
      RenderSettings settings, DocumentConverter rast) {
      StreamUtil.unsupportedFormat("tiff");
   }

   public void writeTiffList(ByteStream stream, 
      RenderSettings settings, ArrayList al, RenderEngine sto) {
      StreamUtil.unsupportedFormat("tiff");
   }
}
