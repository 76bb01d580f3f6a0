/*
 * Base for validators of one value type; a failed check throws the self-test failure exception.
 */
package app.core;

abstract class AbstractValidator<T> {
   abstract void validate(T value);

   static void fail(String message) {
      throw new SelfTestHelper.SelfTestFailure(message);
   }
}
