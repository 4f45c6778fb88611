/**
 * Holds an index, level, flags value and Point position, all set together through setup; only the
 * level has a getter.
 */
public class Cell {
    int index;
    int level;
    Point position;
    int flags;

    public void setup(int index, int level, int flags, Point position) {

        this.index = index;
        this.level = level;
        this.position = position;
        this.flags = flags;

    }

    public int getLevel() {
        return level;
    }

}
