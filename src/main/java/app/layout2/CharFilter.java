/*
 * Declares a filter that rewrites token stacks and object lists using a ContextHelper and accepts
 * or rejects single characters.
 */
package app.layout2;

import java.util.ArrayList;

interface CharFilter {
    
    TokenStack transform(TokenStack stack, ContextHelper context, String lead);
    
    ArrayList<Object> transformList(ArrayList<Object> list, ContextHelper context);
    
    boolean acceptChar(char ch, String lead, int key, StringBuilder builder);
}
