/*
 * Declares two String-to-String conversions, encode and decode, for implementers to supply.
 */
package app.core;

public interface NameTransformer {
   String encode(String value);

   String decode(String value);
}
