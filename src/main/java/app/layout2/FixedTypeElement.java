package app.layout2;

final class FixedTypeElement extends FontNameSource {

    @Override
    final int getType() {
        return 8;

    }
}
