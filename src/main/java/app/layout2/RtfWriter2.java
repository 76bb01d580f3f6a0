package app.layout2;

final class RtfWriter2 {
    RtfWriter2(TextEmitter output) {
    }
}
