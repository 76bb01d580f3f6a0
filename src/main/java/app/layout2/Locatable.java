package app.layout2;

/**
 * Position record for an item: index, offset, depth, size and a read-only location.
 */
interface Locatable
{
	int getIndex();

    void setIndex(int value);

    void setOffset(int value);
    
    int getOffset();

    void setSize(int value);

    void setDepth(int value);
    
    int getDepth();

    int getLocation();
}
