package app.core;

import java.util.ArrayList;

/**
 * Breaks a paragraph's items into lines, asking the width source for the space of each line.
 */
interface Segmenter {

    ArrayList<StackLayout> segment(ArrayList<TextRunStyle> items, Source widths);
}
