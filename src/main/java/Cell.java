public class Cell {
    int kind;
    int level;
    Point position;
    int z;

    public void setup(int arg1, int arg2, int arg3, Point position) {

        this.kind = arg1;
        this.level = arg2;
        this.position = position;
        this.z = arg3;

    }

    public int getLevel() {
        return level;
    }

}
