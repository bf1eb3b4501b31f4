/*
 * Static fields shared by every screen in the process, with no synchronisation. They last only as
 * long as the process, so a recreated screen cannot rely on them.
 */
package unnamed;

import android.widget.ImageButton;
import android.widget.VideoView;

/**
 * The run's shared state: the chosen video, the project's name, the snapping range and interval,
 * and the video views and play buttons of both tabs.
 */
public class ProjectState {
    public static String selectedVideoPath;
    public static String projectName;
    /**
     * Starts as an empty string rather than null, unlike the other string fields.
     */
    public static String snapTime = "";
    // The range chosen on the interval tab, in milliseconds
    public static int startTime;
    public static int endTime;
    public static int playPosition;
    public static VideoView snapVideo;
    public static VideoView captureVideo;
    public static ImageButton snapPlayButton;
    public static ImageButton capturePlayButton;
    public static int width;
    public static int height;
    public static int currentPosition;
    public static long calcTime;

    /**
     * The file name without its folder and extension, so "/sdcard/DCIM/clip.mp4" gives "clip".
     */
    public static String getFileName(String path) {
        // A path with no slash is kept whole, because lastIndexOf gives -1 and substring then
        // starts at 0. "/sdcard/DCIM/clip" has no dot and returns "clip".
        String name = path.substring(path.lastIndexOf("/") + 1);
        int dot = name.lastIndexOf(".");
        return dot < 0 ? name : name.substring(0, dot);
    }
}
