package obrevio;

/**
*This class stores the dimensions of a frame, the frame and its speed.
*/
public class FrameInfo {
    int width, height;
    byte frame,
         frameSpeed;

    /**
     * frame and frameSpeed are narrowed to byte, so values above 127 wrap.
     */
    void set(int width, int height, int frame, int frameSpeed) {
        this.width = width;
        this.height = height;
        this.frame = (byte)frame;
        this.frameSpeed = (byte)frameSpeed;
    }

    void copyFrom(FrameInfo f) {
        width = f.width;
        height = f.height;
        frame = f.frame;
        frameSpeed = f.frameSpeed;
    }

}
