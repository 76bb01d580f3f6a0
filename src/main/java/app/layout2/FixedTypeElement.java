/*
 * BaseLayoutHelper whose getType always reports the constant type 8.
 */
package app.layout2;

final class FixedTypeElement extends BaseLayoutHelper {

    @Override
    final int getType() {
        return 8;

    }
}
