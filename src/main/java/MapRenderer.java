/*
 * Loads a level's tile grid from a resource and draws it over a scrolling sky, cloud and tree
 * backdrop. setScroll stores the scroll offsets and calls loadLevel. loadLevel reads 592 bytes
 * from "/level<n>.dat", remaps some tile codes, fills a 16x37 grid row by row and transposes it
 * into tileMap, indexed [column][row]. paint draws the backdrop and then the visible window of
 * 32x16 tiles, cutting each one out of the mapImage sheet by clipping. The sheet, tileMap and
 * offsets are static, so Platform draws from the same sheet through drawClipped.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapRenderer {

    /**
     * A failed load stops the loads after it, and those image fields stay null.
     */
    public MapRenderer() {
        try {
            mapImage = GameScreen.loadImage("maps");
            flowers = GameScreen.loadImage("flowers");
            tree1 = GameScreen.loadImage("tree1");
            tree2 = GameScreen.loadImage("tree2");
            cloud1 = GameScreen.loadImage("cloud1");
            cloud2 = GameScreen.loadImage("cloud2");
            cloud3 = GameScreen.loadImage("cloud3");
            
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Keeps a second copy of the offsets in savedOffsetX/Y and the level number in levelIndex,
     * then rebuilds tileMap for that level.
     */
    void setScroll(byte level, short x, short y) {
        offsetX = x;
        offsetY = y;
        savedOffsetX = x;
        savedOffsetY = y;
        levelIndex = level;
        loadLevel(level);
        System.gc();
    }
    
    /**
     * Returns the transpose: a rows x cols input becomes cols x rows, with newData[i][j] =
     * input[j][i]. It copies the input into a flat buffer in column order, then refills the result
     * row by row. The byte loop counters limit each dimension to 127.
     */
    private byte[][] transpose(byte[][] input) {
        byte[][] newData;
        byte[] tempData;
        short x = 0;
        newData = new byte[input[0].length][input.length];
        tempData = new byte[input.length * input[0].length];
        for (byte i = 0; i < input[0].length; i++) {
            for (byte j = 0; j < input.length; j++) {
                tempData[x] = input[j][i];
                if (x < input.length * input[0].length - 1) {
                    x++;
                }
            }
        }
        short tmpIndex = 0;
        for (byte i = 0; i < input[0].length; i++) {
            for (byte j = 0; j < input.length; j++) {
                newData[i][j] = tempData[tmpIndex];
                if (tmpIndex < input.length * input[0].length - 1) {
                    tmpIndex++;
                }
            }
        }
        return newData;
    }
    public void loadLevel(byte i) {
        // 592 = 16*37 bytes, exactly one full grid. An IOException is swallowed, and any bytes not
        // read stay 0, which paint treats as blank.
        byte[] data = new byte[592];

        tileMap = null;

        DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/level" + i + ".dat"));

        try {
            dis.readFully(data);
        } catch (IOException e) {
        }
        int x = 0;
        int y = 0;
        levelData = null;
        levelData = new byte[16][37];
        for (int index = 0; index < data.length; index++) {
            levelData[x][y] = data[index];
            // Codes 8 to 14 are shifted up by 3 to 11 to 17, and 15 becomes 20. All other codes
            // pass through unchanged; for example, 9 is stored as 12.
            if (levelData[x][y] > 7 && levelData[x][y] < 15) {
                levelData[x][y] += 3;
            } else if (levelData[x][y] == 15) {
                levelData[x][y] = 20;
            } else if (levelData[x][y] > 15 && levelData[x][y] < 20) {
            }
            y++;
            // Fills in row-major order, 37 bytes per row. After the 592nd byte x becomes 16 and
            // the loop ends, so no write goes past row 15.
            if (y == levelData[0].length) {
                y = 0;
                if (x <= 35) {
                    x++;
                }
            }
        }
        // tileMap ends up 37 columns by 16 rows, indexed [x][y] in tile units as paint expects.
        tileMap = transpose(levelData);
        data = null;
        levelData = null;
        System.gc();
        try {
            dis.close();
        } catch (IOException e) {
        }

        System.gc();
    }

    void drawBackground(Graphics g) {
        g.setColor(155, 225, 255);
        // Four 20 px sky bands fade from light blue to white between y 10 and y 90.
        g.fillRect(0, 10, SCREEN_WIDTH, 20);
        g.setColor(195, 235, 255);
        g.fillRect(0, 30, SCREEN_WIDTH, 20);
        g.setColor(225, 245, 255);
        g.fillRect(0, 50, SCREEN_WIDTH, 20);
        g.setColor(255, 255, 255);
        g.fillRect(0, 70, SCREEN_WIDTH, 20);
        // The clouds advance 1, 2 and 3 px per frame and wrap to 0 after passing SCREEN_WIDTH.
        // Each compound assignment inside a ternary yields the new value, which is stored back.
        // Drawing divides by 4, which slows the drift further.
        cloudOffsets[0] = cloudOffsets[0] < SCREEN_WIDTH ? ++cloudOffsets[0] : 0;
        cloudOffsets[1] = cloudOffsets[1] < SCREEN_WIDTH ? cloudOffsets[1] += 2 : 0;
        cloudOffsets[2] = cloudOffsets[2] < SCREEN_WIDTH ? cloudOffsets[2] += 3 : 0;

        //<editor-fold defaultstate="collapsed" desc="draw flowers">
        g.drawImage(flowers, 0, 61, 0);
        //</editor-fold>
        //<editor-fold defaultstate="collapsed" desc="draw clouds and trees 1">
        for (int i = 0; i < 4; i++) {
            // Each row repeats an image 4 times, 32 px apart. The next loop repeats the same row
            // 128 px further right, so the shifted strip still spans the screen.
            g.drawImage(cloud1, 32 * i - cloudOffsets[0] / 4, 10, 0);
            g.drawImage(cloud2, 32 * i - cloudOffsets[1] / 4, 5, 0);
            g.drawImage(cloud3, 32 * i - cloudOffsets[2] / 4, 0, 0);
            g.drawImage(tree2, 32 * i - treeOffsets[1], 91, 0);
        }
        //</editor-fold>
        //<editor-fold defaultstate="collapsed" desc="draw clouds and trees 2">
        for (int i = 0; i < 4; i++) {
            g.drawImage(cloud1, 32 * i - cloudOffsets[0] / 4 + 128, 10, 0);
            g.drawImage(cloud2, 32 * i - cloudOffsets[1] / 4 + 128, 5, 0);
            g.drawImage(cloud3, 32 * i - cloudOffsets[2] / 4 + 128, 0, 0);
            g.drawImage(tree2, 32 * i + 128 - treeOffsets[1], 91, 0);
        }
        //</editor-fold>
        //<editor-fold defaultstate="collapsed" desc="draw trees 1 at the bottom">
        for (int i = 0; i < 4; i++) {
            g.drawImage(tree1, 32 * i - treeOffsets[2], 104, 0);
        }
        //</editor-fold>
        //<editor-fold defaultstate="collapsed" desc="draw trees 2 at the bottom">
        for (int i = 0; i < 4; i++) {
            g.drawImage(tree1, 32 * i - treeOffsets[2] + 128, 104, 0);
        }
        //</editor-fold>
        treeOffsets[0] = (-offsetX / 3) % 128;
        // These are computed after drawing, so the trees use the previous frame's scroll. With
        // offsetX at or below zero, as the tile loop's start column implies, the back row shifts
        // at half speed and the front row at full speed. For example, offsetX -200 gives 100%64 =
        // 36 and 200%128 = 72.
        treeOffsets[1] = (-offsetX / 2) % 64;
        treeOffsets[2] = (-offsetX) % 128;
    }

    /**
     * Draws the w x h region at (sx, sy) of img at (dx, dy) by clipping.
     * Leaves the clip at the full 176x208 screen.
     */
    static void drawClipped(Graphics g, Image img, int dx, int dy, int sx, int sy, int w, int h) {
        // Clips to the destination cell, then draws the whole sheet shifted so that point (sx, sy)
        // lands on (dx, dy).
        g.setClip(dx, dy, w, h);
        g.drawImage(img, dx - sx, dy - sy, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 176, 208);
    }

    public void paint(Graphics g) {
        
        drawBackground(g);        
        // This is the first visible column. For offsetX -70, -70/32 truncates to -2, so i = 2, and
        // column 2 is drawn at -70+64 = -6.
        int i = -(offsetX / 32);
        int j = -(offsetY / 16);
        //<editor-fold defaultstate="collapsed" desc="draw map">
        for (int x = i; (x < i + 5) && (x < tileMap.length); x++) {
            // 5 columns by 9 rows of 32x16 tiles cover 160x144 px, and the loop stops at the map's
            // edge.
            for (int y = j; (y < j + 9) && (y < tileMap[0].length); y++) {
                // Maps stored codes back to sheet cells. Codes below 8 stay, 11 to 17 go back to 8
                // to 14, 18 and 19 stay, and any other code from 8 up becomes 15. t%4 and t/4 then
                // pick the sheet column and row. For example, stored 12 gives 9, which is column
                // 1, row 2, at (32, 32).
                int t = tileMap[x][y] % 24;
                if (t < 8) {
                } else {
                    if (t > 10 && t < 18) {
                        t -= 3;
                    } else {
                        if ((t != 19) && (t != 18)) {
                            t = 15;
                        }
                    }
                }
                if (t != 0) { //draw only non-blank tiles
                    drawClipped(g, mapImage, offsetX + x * 32, offsetY + y * 16, t % 4 * 32, (t / 4) * 16, 32, 16);
                }
            }
        }
        System.gc();
        //</editor-fold>
    }
    static final int SCREEN_WIDTH = 128;
    static final int MAP_WIDTH = 128;
    static Image mapImage = null;
    static Image[] tileImages = new Image[16];
    static byte[][] tileMap;
    static byte[][] levelData;
    static short offsetX, offsetY;
    static short savedOffsetX, savedOffsetY;
    static byte levelIndex = 0;
    Image flowers;
    Image tree1;
    Image tree2;
    Image cloud1;
    Image cloud2;
    Image cloud3;
    int[] cloudOffsets = {0, 0, 0};
    int[] treeOffsets = {0, 0, 0};
}
