/*
 * Sets up CCITT fax encoding for image data, accepting compression code 7 or 8. createFilter wraps
 * the given sink in a ClippedTextWriter built from the page box's vertical resolution and width.
 * getDecodeParms writes the matching dictionary with /K, /Columns and /Rows, and getFilterName
 * supplies the filter name.
 */
package app.core;

final class CcittFaxFilter extends ImageFilter2{
    private int compression;
    private PageBox parameters;
    CcittFaxFilter(int compression,PageBox parameters){
        this.compression=compression;
        this.parameters=parameters;
    }
    /**
     * Compression 7 maps to K 0 and 8 maps to K -1; any other code throws, so getDecodeParms only
     * succeeds for those two codes.
     */
    private int kValue(){
        switch(compression){
        case 7:
            return 0;
        case 8:
            return-1;
        default:
            throw new IllegalStateException("Unexpected compression.");
        }
    }
    @Override
    protected final ByteSink2 createFilter(ByteSink2 sink){
        // Code 7 gives 3 and every other code gives 4, so unlike kValue this line never rejects an
        // unknown code.
        int k=compression==7?3:4;
        return new ClippedTextWriter(sink,k,(float)parameters.getYResolution(),parameters.getWidth());
    }
    @Override
	final String getDecodeParms(){
        StringBuilder builder=new StringBuilder();
        StringBuilders.appendIfNotNull(builder,"<<");
        StringBuilders.appendFormatted(builder,"{0} {1}","/K",kValue());
        StringBuilders.appendFormatted(builder,"{0} {1}","/Columns",parameters.getWidth());
        StringBuilders.appendFormatted(builder,"{0} {1}","/Rows",parameters.getHeight());
        StringBuilders.appendIfNotNull(builder,">>");
        return builder.toString();
    }
    @Override
    final String getFilterName(){
        return"/CCITTFaxDecode";
    }
}
