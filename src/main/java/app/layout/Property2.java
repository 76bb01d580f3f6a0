/*
 * Reads a property, made of an integer id, a name and a value, from a TokenReader stream of headed
 * fields.
 */
package app.layout;


class Property2 {
    
    int id;
    String name;
    String value;


    Property2(){}
    

    
    static Property2 parse(TokenReader p) {
        
        Property2 prop = new Property2();
        // begin is called before any header is read. The loop ends only at a header with id 0.
        p.begin();
        
        for (;;) {
            RecordHeader2 header = p.nextHeader();
            switch( header.id )
            {
                case 0:
                    return prop;
                case 1:
                    // The long is cast to int, so values outside the int range lose their high
                    // bits.
                    prop.id = (int)p.readLong();
                    break;
                case 3:
                    prop.name = p.readString();
                    break;
                case 4:
                    prop.value = p.readString();
                    break;
                default:
                    // Unknown field ids are skipped by their declared length. Repeated ids
                    // overwrite earlier values.
                    p.skip(header.length);
                    break;
            }               
        }
    }
    
    
}
