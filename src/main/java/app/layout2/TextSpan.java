/*
 * Holds the start and end node, offset and text of a span.
 */
package app.layout2;

final class TextSpan
{
   
    Node2 startPosition;
    int startOffset;
    
    Node2 endPosition;
    int endOffset;
    
    String /* nullable */ startText;
    String /* nullable */ endText;
}
