package unnamed;

/**
 * GameEngine implements this, so these constants and MapLayout's reach it unqualified.
 */
public interface GameConstants extends MapLayout {
    // slide-in rows start one screen width to the right (SceneObject.updateTimer)
    int TIMER_START = SCREEN_WIDTH;
}
