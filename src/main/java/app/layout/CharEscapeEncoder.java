package app.layout;

/**
 * Token handler that maps the pattern letters A, D, J and Y (in either case)
 * between the forward and backward forms.
 */
class CharEscapeEncoder extends CharTokenHandler {

    /**
     * Matches a pattern token in FORWARD mode.
     *
     * @param buffer the buffer.
     * @param fieldStart the field start.
     * @param endPos the end position.
     * @param startPos the start position.
     * @param pattern the pattern being built.
     * @param result the result.
     * @return The position.
     */
    @Override
    public int matchForward(char[] buffer, int fieldStart, int endPos, int startPos,
            StringBuilder pattern, ScanState result) {

        // Forward mode maps A to y and J to d in either case. D and Y are escaped so that a
        // literal one is not read as a mapped y or d. Pending text from startPos is flushed first
        // so output order matches input.
        switch (buffer[fieldStart]) {
            case 'A':
            case 'a':
                if (startPos < fieldStart) {
                    pattern.append(buffer, startPos, fieldStart - startPos);
                }

                result.kind = 17;
                pattern.append('y');
                // The return is -fieldStart - 2, always negative since fieldStart is an index;
                // fieldStart 5 gives -7.
                return -fieldStart  - 2;

            case 'J':
            case 'j':
                if (startPos < fieldStart) {
                    pattern.append(buffer, startPos, fieldStart - startPos);
                }

                result.kind = 19;
                pattern.append('d');
                return -fieldStart  - 2;

            case 'D':
            case 'Y':
            case 'd':
            case 'y':
                // these letters are escaped
                if (startPos < fieldStart) {
                    pattern.append(buffer, startPos, fieldStart - startPos);
                }

                result.kind = 48;
                pattern.append('\\');
                pattern.append(buffer[fieldStart]);
                return -fieldStart  - 2;

            default:
                // Any other character is left to the shared scanner.
                return BasePatternParser.scanToken(buffer, fieldStart, endPos, startPos, pattern);
        }
    }

    /**
     * Matches a pattern token in BACKWARD mode.
     *
     * @param buffer the buffer.
     * @param fieldStart the field start.
     * @param endPos the end position.
     * @param startPos the start position.
     * @param pattern the pattern being built.
     * @param result the result.
     * @return The position.
     */
    @Override
    public int matchBackward(char[] buffer, int fieldStart, int endPos, int startPos,
            StringBuilder pattern, ScanState result) {

        // Backward mode is the inverse: Y maps to a and D to j with the same kinds 17 and 19,
        // while A and J are escaped.
        switch (buffer[fieldStart]) {
            case 'Y':
            case 'y':
                if (startPos < fieldStart) {
                    pattern.append(buffer, startPos, fieldStart - startPos);
                }

                result.kind = 17;
                pattern.append('a');
                return -fieldStart  - 2;

            case 'D':
            case 'd':
                if (startPos < fieldStart) {
                    pattern.append(buffer, startPos, fieldStart - startPos);
                }

                result.kind = 19;
                pattern.append('j');
                return -fieldStart  - 2;

            case 'A':
            case 'J':
            case 'a':
            case 'j':
                // these letters are escaped
                if (startPos < fieldStart) {
                    pattern.append(buffer, startPos, fieldStart - startPos);
                }

                result.kind = 48;
                pattern.append('\\');
                pattern.append(buffer[fieldStart]);
                return -fieldStart  - 2;

            default:
                return BasePatternParser.scanToken(buffer, fieldStart, endPos, startPos, pattern);
        }
    }

    /**
     * Returns true if the character is a field terminator.
     *
     * @param c the character.
     * @return A boolean.
     */
    @Override
    public boolean isTerminator(char c) {
        // Only space and non-breaking space end a field; tabs and line breaks do not.
        switch (c) {

            case ' ':  //a non-breaking space is also a terminator

            case '\u00A0':

                return true;

            default:
                return false;
        }
    }
}
