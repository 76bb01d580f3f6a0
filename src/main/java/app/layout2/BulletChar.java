/*
 * Delimiter rule bound to the bullet character '•' at construction.
 */
package app.layout2;

final class BulletChar extends DelimiterRule {
   BulletChar() {
      super('•');
   }
}
