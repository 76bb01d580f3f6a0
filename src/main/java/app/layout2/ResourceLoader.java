package app.layout2;

import app.core.Buffer2;
import app.core.ByteSink2;
import app.core.Casts;
import app.core.FontLoader;
import app.core.ImageFormats;
import app.core.StreamUtil;
import app.core.UriUtils;

final class ResourceLoader {
	/**
	 * Returns null when resolving or reading fails. Every exception is swallowed, including one
	 * thrown by close after the bytes were read; in that case the bytes are still returned.
	 */
	private static byte[] readBytes(String uri, Node2 node) {
		byte []data = null;
		ByteSink2 s = null;

		try {
			try {
                Document doc = Casts.cast(node, Document.class);
                if ((doc == null) && (node != null)) {
                    doc = Casts.cast(node.getDocument(), Document.class);
                }
                
				s = resolveStream(uri, doc);
                data = StreamUtil.readAll(s);
            } 
            finally {    
                // Resolving may fail before a stream exists, so close is attempted only on a
                // non-null stream.
                if (s != null) {
                    s.close();
                }
            }
        }
        catch(Exception ignored) {}
		
		return data;
    }
    
    /**
     * The bytes of the resource url names, resolved against baseUrl (a frame's src against its
     * frameset page); null when it cannot be read.
     */
    final byte[] loadRaw(String baseUrl, String url) {
        return readBytes(UriUtils.resolveAndDecode(baseUrl, url), null);
    }

    /**
     * Reads the resource into memory and wraps the bytes in a stream.
     */
    static ByteSink2 openStream(String uri, Node2 node) {
        // data is null here when the read failed or the options returned a code other than 0, 1 or
        // 2.
        byte [] data = loadBytes(uri, node);

        return new Buffer2(data);
    }
    
    public static ByteSink2 resolveStream(String uri, Document doc) {

        // Relative paths are resolved against the document.
        if ((doc != null) && (! UriUtils.hasDriveSpec(uri))) {
            uri = doc.combinePath(UriUtils.decodePercent(uri));
        }
        
        return FontLoader.loadStreamDefault(uri);
    }
    
    /** 
     * Lets the node's options decide how the resource is loaded:
     * 0 reads it, 1 uses the placeholder image, 2 takes the data
     * the options supplied; any other result gives null.
     */
    static byte[] loadBytes(String uri, Node2 node) {
        byte[] bytes = null;
        
        if ((node != null) && (node.getDocument().getOptionsValue() != null)) {
            BinaryBlob3 loader = new BinaryBlob3("", uri, 0);
            int code = node.getDocument().getOptionsValue().measure(loader);
            
            switch (code) {
            case 0:
                bytes = readBytes(uri, node);

                break;
          
            case 1:
                bytes = ImageFormats.getNoImageBytes();
                
                break;
                
            case 2:
                // lookup has already run on this loader, so whatever data it supplied is read
                // here.
                bytes = loader.getData();

                break;
            }
        }
        else {
            bytes = readBytes(uri, node);
        }
        
        return bytes;
    }
}
