/*
 * Builds record 0x825 holding a string: first byte 8, then the character count at offset 4, then
 * the encoded text from offset 6. The buffer allows two bytes per character.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class StringRecord6  extends BaseRecord 
{
    StringRecord6(String link)  
    {
        sid = 0x825;        
        data = new byte[link.length()*2+4+2];
        data[0] = 0x8;
        
        byte[] tbytes = ByteEncoder.toBytes( link.length() );
        System.arraycopy(tbytes,0,data,4,2);
        
        byte[] bytes2 = TextDecoder.unicode().encode(link);
        System.arraycopy(bytes2,0,data,6,bytes2.length);
    }
}
