/*
 * Plain holder of three characters, a count and a step defaulting to 1.
 */
package app.layout;

class FormatState {
    char leftChar;
    char rightChar;
    char fillChar;
    int  count;
    int  step = 1;
}
