/*
 * Skeleton for builders over two i.b.a interfaces that supports almost none of their operations.
 * Query-style methods return null or false, and most methods that take names, text or nodes throw
 * UnsupportedOperationException. Subclasses supply only getResult, so the class fits callers that
 * need these interfaces but use few of their calls.
 */
package app.core;

public abstract class AbstractUnsupportedBuilder<T> implements i.b.a.e_2, i.b.a.g_2 {
   /**
    * The only abstract member, and the only way a subclass hands back its built value.
    */
   public abstract T getResult();

   public i.b.a.f_2 e() {
      return null;
   }

   public boolean i() {
      return false;
   }

   public String g() {
      return null;
   }

   public String d() {
      return null;
   }

   public i.b.a.i_2 t() {
      return null;
   }

   public i.b.a.g_2 C(String name) {
      throw new UnsupportedOperationException();
   }

   public void D(String first, String second, String third) {
      throw new UnsupportedOperationException();
   }

   public void F(String text) {
      throw new UnsupportedOperationException();
   }

   public void I(String first, String second) {
      throw new UnsupportedOperationException();
   }

   public i.b.a.g_2 k(String first, String second) {
      throw new UnsupportedOperationException();
   }

   /**
    * Unlike the other name- or text-taking methods here, j returns null instead of throwing.
    */
   public i.b.a.k j(String name) {
      return null;
   }

   public i.b.a.m l(String text) {
      throw new UnsupportedOperationException();
   }

   public i.b.a.h_2 u(String text) {
      throw new UnsupportedOperationException();
   }

   public i.b.a.a x(String first, String second) {
      throw new UnsupportedOperationException();
   }

   public i.b.a.l y(String first, String second) {
      throw new UnsupportedOperationException();
   }

   public i.b.a.d_2 s(String text) {
      throw new UnsupportedOperationException();
   }

   public i.b.a.b_2 o(String text) {
      throw new UnsupportedOperationException();
   }

   public i.b.a.j_2 m(i.b.a.j_2 node) {
      throw new UnsupportedOperationException();
   }

   public i.b.a.j_2 G(i.b.a.j_2 first, i.b.a.j_2 second) {
      throw new UnsupportedOperationException();
   }

   public i.b.a.j_2 B(i.b.a.j_2 node) {
      throw new UnsupportedOperationException();
   }
}
