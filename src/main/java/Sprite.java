/**
 * Holds the shared state of game objects (position, type, state and a width/height pair in size)
 * and the contact test they use. overlaps returns true when the x gap is at most half of both
 * widths added together, and this.posY lies between Y - sz[1] and Y + size[1]. For example, widths
 * 10 and 20 allow an x gap of up to 15. gameCanvas is static, so every constructor sets it for all
 * objects.
 */
abstract class Sprite {

    static GameScreen gameCanvas;
    short posX, posY;
    byte type;
    byte state = 0;
    byte[] size = {10, 10};

    public void setPosition(short x, short y) {
        posX = x;
        posY = y;
    }

    public boolean overlaps(short X, short Y, final byte[] sz) {
        if ((this.posX >= X) && (this.posX <= X + sz[0] / 2 + size[0] / 2) && (this.posY >= Y) && (this.posY <= Y + size[1])) {
            return true;
        } else {
            if ((this.posX <= X) && (this.posX + size[0] / 2 + sz[0] / 2 >= X) && (this.posY >= Y) && (this.posY <= Y + size[1])) {
                return true;
            } else {
                if ((this.posX >= X) && (this.posX <= X + sz[0] / 2 + size[0] / 2) && (this.posY <= Y) && (this.posY >= Y - sz[1])) {
                    return true;
                } else {
                    if ((this.posX <= X) && (this.posX + size[0] / 2 + sz[0] / 2 >= X) && (this.posY <= Y) && (this.posY >= Y - sz[1])) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
