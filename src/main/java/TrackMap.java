/**
 * Keeps a fixed-size ring of Cell objects, filled in order by addCell, plus five RGB colour
 * triples chosen by a theme number. valueAt and compareAt read cell levels through wrapIndex, so
 * the cell after the last one is the first. The constructor creates every Cell and the colour
 * arrays before applying the theme.
 */
public class TrackMap {
    
    public Cell[] cells;
    /**
     * Next slot addCell fills; at most cellCount calls fit in the array.
     */
    int nextIndex = 0;
    /**
     * Loop length used by wrapIndex; equal to cells.length.
     */
    int size;

    /**
     * Each colour holds red, green and blue in slots 0 to 2.
     */
    int[] backColor;
    int[] accentColor;
    int[] lightColor;
    int[] darkColor;
    int[] midColor;

    public TrackMap(int cellCount, int theme) {

        cells = new Cell[cellCount];
        for (int i = 0; i < cellCount; i++) {
            cells[i] = new Cell();
        }

        backColor = new int[3];
        accentColor = new int[3];
        lightColor = new int[3];
        darkColor = new int[3];
        midColor = new int[3];

        applyTheme(theme);
        size = cellCount;
    }

    public void addCell(int level, int flags, int x, int y) {
        // Each cell is given its own index along with the level, flags and a new Point built from
        // x and y.
        cells[nextIndex].setup(nextIndex, level, flags, new Point(x, y));
        nextIndex++;
    }

    // the level of the cell offset cells on from base, round the loop
    public int valueAt(int base, int offset) {

        // Get the wrapped index
        int wrapped = wrapIndex(base, offset);

        // Return the level at the wrapped position
        return cells[wrapped].getLevel();
    }

    // 1 where the level rises to the next cell, -1 where it falls, else 0
    public int compareAt(int base, int offset) {

        // Compares the wrapped cell with the one after it, wrapping again. In a 10-cell loop with
        // level 3 at cell 9 and level 5 at cell 0, compareAt(9, 0) reads 3 against 5 and returns
        // 1. Equal levels give 0.
        int result = 0;

        // Get a wrapped index
        int index = wrapIndex(base, offset);

        // Compare levels of pair of cells
        if (cells[index].getLevel() > valueAt(index, 1)) {
            result = -1;

        } else if (cells[index].getLevel() < valueAt(index, 1)) {
            result = 1;
        }

        return result;
    }

    // base + offset brought back into the loop
    public int wrapIndex(int base, int offset) {

        // Folds back at most two loop lengths each way. The result is in range only when base +
        // offset lies from -2*size to 3*size - 1. With size 10, 23 becomes 3 and -13 becomes 7.
        int index = base + offset;

        // Cancel out input beyond one map
        if (index >= size) {
            index = index - size;
        }

        // Cancel out input beyond two maps
        if (index >= size) {
            index = index - size;
        }

        // Cancel out input beyond one map
        if (index < 0) {
            index = index + size;
        }

        // Cancel out input beyond two maps
        if (index < 0) {
            index = index + size;
        }

        return index;
    }

    public void applyTheme(int theme) {
       
        // Themes 1 to 5 set all five colours. Any other number leaves the arrays as they were,
        // which is all zeros when called from the constructor.
        switch (theme) {

            case 1:

                setBackColor(0x24, 0x87, 0xff);
                setAccentColor(0xed, 0x06, 0x00);
                setLightColor(0xff, 0xff, 0xff);

                setDarkColor(0x50, 0x50, 0x50);
                setMidColor(0x62, 0x62, 0x62);
                break;

            case 2:

                setBackColor(0x07, 0x1e, 0x2c);
                setAccentColor(0xb7, 0x6d, 0x52);
                setLightColor(0xfe, 0xd5, 0x79);

                setDarkColor(0x59, 0x49, 0x4a);
                setMidColor(0x6b, 0x5b, 0x5c);
                break;

            case 3:

                setBackColor(0x39, 0x9b, 0xfc);
                setAccentColor(0xed, 0x06, 0x00);
                setLightColor(0xff, 0xff, 0xff);

                setDarkColor(0x50, 0x50, 0x50);
                setMidColor(0x62, 0x62, 0x62);
                break;

            case 4:

                setBackColor(0x78, 0x9c, 0xb4);
                setAccentColor(0x6e, 0xcb, 0xb6);
                setLightColor(0xa7, 0xe4, 0xe5);

                setDarkColor(0x3f, 0x55, 0x62);
                setMidColor(0x4f, 0x66, 0x74);
                break;

            case 5:

                setBackColor(0x07, 0x1e, 0x2c);
                setAccentColor(0x82, 0xf6, 0xa5);
                setLightColor(0x72, 0x76, 0xd1);

                setDarkColor(0x41, 0x50, 0x6f);
                setMidColor(0x52, 0x61, 0x80);
                break;

            default:
                break;
        }
    }

    /**
     * The setters write into the existing arrays, so any holder of one of these arrays sees the
     * change.
     */
    public void setBackColor(int red, int green, int blue) {
        backColor[0] = red;
        backColor[1] = green;
        backColor[2] = blue;
    }

    public void setAccentColor(int red, int green, int blue) {
        accentColor[0] = red;
        accentColor[1] = green;
        accentColor[2] = blue;
    }

    public void setLightColor(int red, int green, int blue) {
        lightColor[0] = red;
        lightColor[1] = green;
        lightColor[2] = blue;
    }

    public void setDarkColor(int red, int green, int blue) {
        darkColor[0] = red;
        darkColor[1] = green;
        darkColor[2] = blue;
    }

    public void setMidColor(int red, int green, int blue) {
        midColor[0] = red;
        midColor[1] = green;
        midColor[2] = blue;
    }  
}
