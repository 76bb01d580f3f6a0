package app.layout2;

import java.util.ArrayList;

interface CharFilter {
    
    TokenStack transform(TokenStack in, ContextHelper context3, String lead);
    
    ArrayList<Object> transformList(ArrayList<Object> in2, ContextHelper context3);
    
    /**
     * Receives the character plus the lead string, a key and a builder.
     */
    boolean acceptChar(char in, String lead, int key, StringBuilder in2);
}
