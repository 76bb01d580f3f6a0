/*
 * Font factory that looks fonts up through a FontFileResolver, with enabling guarded by the
 * inherited lock.
 */
package app.layout2;

import app.core.FontProgram;
import app.core.FontFileResolver;
import app.core.FontProvider;

public class SyncPaintContext extends SwitchableFactory {
   private FontFileResolver context = new FontFileResolver();

   SyncPaintContext(Object lock) {
      super(lock);
   }

   @Override
   public void setEnabled(boolean enabled) {
      // Enabling takes effect only when the resolver's font check in isEnabled3 passes; disabling
      // always goes through.
      synchronized(this.getLock()) {
         super.setEnabled(enabled && this.isEnabled3());
      }
   }

   @Override
   final FontProgram create(String name, int style, Profile profile, FontProvider provider) {
      return this.context.findFont(name, style, profile.toOptions(), provider);
   }

   public boolean isEnabled3() {
      return this.context.hasArialFont();
   }
}
