/*
 * Screen size in pixels, 240 wide by 320 high.
 */
package unnamed;

public interface MapLayout {
    int SCREEN_WIDTH = 240;
    int SCREEN_HEIGHT = 320;
}
