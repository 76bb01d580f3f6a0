/*
 * Describes UTF-7 as code page 65000 under the name utf-7, with Utf7Codec doing the conversion.
 */
package app.core;

public final class Utf7Encoding extends LegacyCharsetEntry {
   public Utf7Encoding() {
      super(
            new CodePageInfo(
                  65000,
                  "utf-7",
                  "utf-7",
                  "utf-7",
                  "utf-7",
                  1200
            ),
            new Utf7Codec()
      );
   }
}
