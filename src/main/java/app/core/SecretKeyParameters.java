/*
 * Key parameters holding a value, a generator and six further BigIntegers that start at zero, with
 * one-time destruction. destroy clears them after an access and permission check. After that, the
 * getters for value, parameters and secret throw. The hash is computed once, at construction.
 */
package app.core;

import java.math.BigInteger;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.security.auth.Destroyable;

public final class SecretKeyParameters extends KeyParametersBase implements MarkerType, Destroyable {
   /**
    * Atomic, so concurrent destroy calls wipe the fields only once.
    */
   private final AtomicBoolean destroyed = new AtomicBoolean(false);
   private BigInteger generator;
   private BigInteger secret;
   private BigInteger paramB;
   private BigInteger paramC;
   private BigInteger paramD;
   private BigInteger paramE;
   private BigInteger paramF;
   private int cachedHash;

   public SecretKeyParameters(KeyParameters parameters, BigInteger value, BigInteger generator) {
      super(parameters, value);
      this.generator = generator;
      BigInteger zero = BigInteger.ZERO;
      this.secret = zero;
      this.paramB = zero;
      this.paramC = zero;
      this.paramD = zero;
      this.paramE = zero;
      this.paramF = zero;
      // Cached because only destroy changes the fields after construction, and destroy overwrites
      // the cache with -1.
      this.cachedHash = this.computeHash();
   }

   private int computeHash() {
      // A 31-multiplier chain over value, secret, generator and then paramB to paramF; it calls
      // getValue, so it must run before destruction.
      return (((
               (
                     (
                           (getValue().hashCode() * 31 + this.secret.hashCode()) * 31 + this.generator.hashCode()
                     )
                        * 31
                        + this.paramB.hashCode()
                  )
                     * 31
                  + this.paramC.hashCode()
            )
                  * 31
               + this.paramD.hashCode()
         )
               * 31
            + this.paramE.hashCode()
      ) * 31 + this.paramF.hashCode();
   }

   @Override
   public final KeyParameters getParameters() {
      KeyChecks.checkNotDestroyed(this);
      return super.getParameters();
   }

   @Override
   public final BigInteger getValue() {
      KeyChecks.checkNotDestroyed(this);
      return super.getValue();
   }

   @Override
   public final void destroy() {
      this.checkAccess();
      KeyChecks.checkPermission(SecurityPermissions.DESTROY_PERMISSION);
      // getAndSet lets only the first call wipe the fields; later calls still pass the checks
      // above but change nothing.
      if (!this.destroyed.getAndSet(true)) {
         this.secret = null;
         this.generator = null;
         this.paramF = null;
         this.paramE = null;
         this.paramD = null;
         this.paramC = null;
         this.paramB = null;
         this.cachedHash = -1;
         super.clearKey();
      }
   }

   @Override
   public final boolean equals(Object other) {
      this.checkAccess();
      // Identity is checked first, so a destroyed instance still equals itself.
      if (this == other) {
         return true;
      } else if (!(other instanceof SecretKeyParameters)) {
         return false;
      } else {
         SecretKeyParameters that = (SecretKeyParameters)other;
         // The destroyed checks come first and short-circuit, so getValue and getSecret are never
         // reached on a destroyed key.
         return !this.isDestroyed()
            && !that.isDestroyed()
            && this.getValue().equals(that.getValue())
            && this.generator.equals(that.generator)
            && this.getSecret().equals(that.getSecret())
            && this.paramB.equals(that.paramB)
            && this.paramC.equals(that.paramC)
            && this.paramD.equals(that.paramD)
            && this.paramE.equals(that.paramE)
            && this.paramF.equals(that.paramF);
      }
   }

   @Override
   protected final void finalize() {
      // Runs destroy on collection, including its access and permission checks.
      this.destroy();
   }

   public final BigInteger getSecret() {
      KeyChecks.checkNotDestroyed(this);
      return this.secret;
   }

   @Override
   public final int hashCode() {
      this.checkAccess();
      return this.cachedHash;
   }

   @Override
   public final boolean isDestroyed() {
      this.checkAccess();
      return this.destroyed.get();
   }
}
