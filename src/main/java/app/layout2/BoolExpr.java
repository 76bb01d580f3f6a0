/*
 * Holds a boolean that is either fixed or looked up later by key. The constructor is private, so
 * only four shared instances exist. Codes 0 and 1 are constants, 128 takes the looked-up value and
 * 129 takes its negation. The resolve methods differ only in where they read from.
 */
package app.layout2;

final class BoolExpr extends ReservedBase {
   static BoolExpr FALSE;
   static BoolExpr TRUE;
   static BoolExpr NULL_VALUE;
   static BoolExpr NULL_FLAGGED;
   private int code;

   private BoolExpr(int code) {
      this.code = code;
   }

   static {
      FALSE = new BoolExpr(0);
      TRUE = new BoolExpr(1);
      NULL_VALUE = new BoolExpr(128);
      NULL_FLAGGED = new BoolExpr(129);
   }

   static BoolExpr valueOf(boolean value) {
      return value ? TRUE : FALSE;
   }

   final int getCode() {
      return this.code;
   }

   /**
    * Only codes 0 and 1 convert; codes 128 and 129 throw here and in negate.
    */
   final boolean toBoolean() {
      switch(this.code) {
      case 0:
         return false;
      case 1:
         return true;
      default:
         throw new IllegalStateException("Not expected other boolex values here.");
      }
   }

   final Object evaluate(IndexedStore3 store, int key) {
      switch(this.code) {
      case 0:
         return Boolean.FALSE;
      case 1:
         return Boolean.TRUE;
      // Code 128 yields null here, and only code 129 consults the store.
      case 128:
         return null;
      case 129:
         // With no store, code 129 also yields null; otherwise the stored entry must be FALSE or
         // TRUE, or negate throws.
         if (store != null) {
            return ((BoolExpr)store.getEntry2(key)).negate().toBoolean();
         }

         return null;
      default:
         throw new IllegalStateException("Unknown BoolEx value.");
      }
   }

   final BoolExpr resolveWith(CharacterProperties properties, int key) {
      switch(this.code) {
      case 0:
      case 1:
         return this;
      case 128:
         return (BoolExpr)properties.getPropertyValue(key);
      case 129:
         return ((BoolExpr)properties.getPropertyValue(key)).negate();
      default:
         throw new IllegalStateException("Unknown boolex value.");
      }
   }

   final BoolExpr resolve(IndexedStore3 store, int key) {
      switch(this.code) {
      case 0:
      case 1:
         return this;
      case 128:
         return (BoolExpr)store.getEntry2(key);
      case 129:
         return ((BoolExpr)store.getEntry2(key)).negate();
      default:
         throw new IllegalStateException("Unknown BoolEx value.");
      }
   }

   final BoolExpr resolveFrom(PropertySet4 properties, int key) {
      switch(this.code) {
      case 0:
      case 1:
         return this;
      case 128:
         return (BoolExpr)properties.getOrDefault(key);
      case 129:
         BoolExpr value = (BoolExpr)properties.getOrDefault(key);
         // A looked-up code 129 cannot be negated, so it maps to TRUE; for example, stored FALSE
         // gives TRUE and stored TRUE gives FALSE.
         return value.code == 129 ? TRUE : value.negate();
      default:
         throw new IllegalStateException("Unknown boolex value.");
      }
   }

   final BoolExpr negate() {
      switch(this.code) {
      case 0:
         return TRUE;
      case 1:
         return FALSE;
      default:
         throw new IllegalStateException("Not expected other boolex values here.");
      }
   }

   /**
    * equals stays identity-based, which matches because each code has exactly one instance.
    */
   @Override
   public final int hashCode() {
      return this.code;
   }
}
