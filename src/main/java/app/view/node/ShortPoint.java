package app.view.node;

/**
 * Useful for describing short point coordinates
 */
public class ShortPoint {

    public short x;
    public short y;

    public ShortPoint(int x, int y) {
        // The cast keeps only the low 16 bits: 40000 becomes -25536.
        this.x = (short)x;
        this.y = (short)y;
    }
}
