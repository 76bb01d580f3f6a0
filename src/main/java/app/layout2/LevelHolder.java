package app.layout2;

/**
 * An owner of an outline level, read and set as a plain int.
 */
interface LevelHolder {
    int getOutlineLevelValue();

    void setOutlineLevel(int outlineLevel);
}
