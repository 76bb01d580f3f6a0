/*
 * Re-encodes the image in a shape's payload by running painters over it. render collects the
 * painters from the dependent nodes for the theme, decodes the payload to a bitmap and stores the
 * bytes returned by encodeSequence back as the payload. encodeSequence paints everything into one
 * processor and flushes once, except that a leading order-1 painter is applied, flushed and
 * reloaded into a fresh processor before the rest recurse.
 */
package app.layout2;

import app.core.BitmapImage;
import app.core.ImageFormats;
import app.core.ImageProcessor;
import app.core.PathShape;
import java.util.ArrayList;
import java.util.Collection;

final class PathWriter implements Renderer2  {
    
    /**
     * True only for two or more painters whose first has order 1 and none of the rest has order 2:
     * orders [1, 3, 1] give true, while [1, 2] and a lone [1] give false.
     */
    private static boolean isOrderedSequence(Painter2[] writerList)  {
        
        if (writerList.length < 2)
            return false;
        
        if (writerList[0].getOrder() != 1)
            return false;
        
        for (int i = 1; i < writerList.length; i++) {
            
            if (writerList[i].getOrder() == 2)
                return false;
            
        }
        
        return true;
        
    }
    
    private byte[] encodeSequence(ImageProcessor input, Painter2[] writerList, int inputType, ColorTransform tolerance)  {
        byte[] result;
        if (isOrderedSequence(writerList)) {
            writerList[0].paintTo(input, inputType, tolerance);
            
            // Flushing before toBytes is what lets the reloaded processor see the first painter's
            // work.
            input.flushOperations();
            ImageProcessor recIp = new ImageProcessor (input.toBytes() );
            
            try {
                
                Painter2[] nextList = new Painter2[writerList.length - 1];
                
                for (int i = 1; i < writerList.length; i++) {
                    nextList[i - 1] = writerList[i];
                    
                }
                
                // Each call drops one painter, so the recursion ends by the time one painter
                // remains.
                result = encodeSequence(recIp, nextList, inputType, tolerance);
                
            } finally {
                // The intermediate processor belongs to this call and is closed even if a later
                // painter throws.
                recIp.close();
            }
            
            return result;
            
        }
        
        for (Painter2 current : writerList)
            current.paintTo(input, inputType, tolerance);
            
        input.flushOperations();
        byte[] nextList = input.toBytes();
        return nextList;
        
    }
    
    @Override
    public final void render(PathShape target, ListContext renderData, ArrayList<CloneableValue> dependentNodes)  {
        Collection<AbstractSignatureProcessor> decode = ItemOrdering.collectItems(dependentNodes, renderData.getTheme() );
        
        ColorTransform seqReader;
        
        if (decode.size() == 0)
            return;
        
        byte[] oeDepType = target.getPayload();
        // The format is detected once from the original payload and passed to every painter,
        // including those that run on reloaded bytes.
        int color = ImageFormats.detectFormat(oeDepType );
        
        seqReader = renderData.getColorTransform();
        
        BitmapImage mask;
        
        // A payload that cannot be decoded as a bitmap makes render return quietly, leaving the
        // target unchanged.
        try {
            mask = new BitmapImage(target);
        } catch (Exception mio) {
            
            return;
        }
        
        ImageProcessor ir = new ImageProcessor (mask);
        
        try {
            
            Painter2[] depWriters = new Painter2[decode.size()];
            
            int index = 0;
            for (AbstractSignatureProcessor writer : decode)
                depWriters[index++] = writer;
            
            byte[] output = encodeSequence(ir, depWriters, color, seqReader);
            
            target.setPayload(output);
            
        } finally {
            ir.close();
        }
        
        mask.release();
        
    }
    
    
}
