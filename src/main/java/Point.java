/**
 * Mutable integer x and y pair that starts at the origin by default; setPosition and setY
 * overwrite coordinates, while moveY adds an offset.
 */
public class Point {
    int x, y;

    public Point() {
        this.x = 0;
        this.y = 0;
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void moveY(int y) {
        this.y += y;
    }

}
