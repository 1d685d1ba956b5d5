package unnamed;

public class SpriteBase {
    // Frames shown since the last frame change
    public int frameTime;
}
