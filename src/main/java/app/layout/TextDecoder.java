package app.layout;

public class TextDecoder {
}
