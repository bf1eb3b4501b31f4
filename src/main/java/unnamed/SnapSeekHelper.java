/*
 * A plain holder with public setters and no getters. Its package-private fields can be read back
 * only from inside the unnamed package.
 */
package unnamed;

/**
 * Keeps the video path and the range chosen on the slice bar, in milliseconds.
 */
public class SnapSeekHelper {
    String videoPath;
    int leftProgress;
    int rightProgress;

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setLeftProgress(int leftProgress) {
        this.leftProgress = leftProgress;
    }

    public void setRightProgress(int rightProgress) {
        this.rightProgress = rightProgress;
    }
}
