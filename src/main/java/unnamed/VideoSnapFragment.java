/*
 * Shows the selected video under a two-thumb slice bar that picks a start and end time, plays only
 * that range, and offers a second seek bar that chooses a snap interval in tenths of a unit.
 * Moving a slice thumb updates the time labels and writes the range to snapHelper, to static
 * fields and to ProjectState.startTime and endTime. Playback begins at the left thumb, and
 * PlayerHandler moves the bar's playing indicator every 50 ms until the position reaches the right
 * thumb. The views and state are static so the static listener classes can reach them, and
 * snapHelper is replaced by the activity's retained non-configuration instance when one exists.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.lanbetix.videotoimageconverter.R;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.lanbetix.videotoimageconverter.VideoSliceSeekBarH;

import java.util.concurrent.TimeUnit;

public class VideoSnapFragment extends Fragment {
    public static VideoView videoView;
    public static TextView snapTimeText;
    public static SeekBar snapSeekBar;
    public static ImageButton playButton;
    static int rightProgress = 0;
    public static Boolean isPlaying = false;
    public static SnapSeekHelper snapHelper = new SnapSeekHelper();
    public static PlayerHandler playerHandler = new PlayerHandler();
    static String durationText;
    static TextView leftPointer;
    static TextView rightPointer;
    static String leftTime = "00";
    static VideoSliceSeekBarH sliceSeekBar;
    static int leftProgress = 0;
    String videoPath;
    InputMethodManager inputManager;
    ImageLoader imageLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_photos, container, false);
        // isPlaying is static and outlives earlier fragment instances, so it is reset here to
        // match the play icon shown on a new view.
        isPlaying = false;
        initImageLoader();
        if (ProjectState.selectedVideoPath != null) {
            videoPath = ProjectState.selectedVideoPath;
            snapHelper.setVideoPath(videoPath);
            ProjectState.projectName = ProjectState.getFileName(videoPath) + "_Snap_" + System.currentTimeMillis();
        }
        inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        sliceSeekBar = (VideoSliceSeekBarH) v.findViewById(R.id.seek_bar);
        videoView = (VideoView) v.findViewById(R.id.videoView);
        playButton = (ImageButton) v.findViewById(R.id.btnPlayVideo);
        leftPointer = (TextView) v.findViewById(R.id.left_pointer);
        rightPointer = (TextView) v.findViewById(R.id.right_pointer);


        ProjectState.snapPlayButton = playButton;
        snapTimeText = (TextView) v.findViewById(R.id.snaptime);
        snapSeekBar = (SeekBar) v.findViewById(R.id.seekbar_snap);
        // The snap interval is shown as progress times 0.1, so this range of 0 to 100 covers 0.0
        // to 10.0 and the starting progress of 20 reads "2.0".
        snapSeekBar.setMax(100);
        snapTimeText.setText(formatProgress(20));
        snapSeekBar.setProgress(20);

        // After a configuration change the activity may hand back the helper it retained, which
        // then replaces the static one along with its stored state; otherwise the static helper
        // gets the current video path.
        Object ret = getActivity().getLastCustomNonConfigurationInstance();
        if (ret != null) {
            snapHelper = (SnapSeekHelper) ret;
        } else {
            snapHelper.setVideoPath(videoPath);
        }

        setupVideo();
        snapSeekBar.setOnSeekBarChangeListener(new SnapSeekListener());
        ProjectState.snapVideo = videoView;
        try {
            findVideoInStore(getActivity(), videoPath);
        } catch (Exception e) {

        }
        Log.e("", " == System Calcute Time " + ProjectState.calcTime);

        return v;
    }

    /**
     * Loads the selected video, seeks to 200 ms with any exception ignored and wires the
     * listeners; onPrepared later rewrites durationText from the player's own duration.
     */
    public static void setupVideo() {

        videoView.setVideoPath(ProjectState.selectedVideoPath);
        try {
            videoView.seekTo(200);
        } catch (Exception e) {

        }
        videoView.setOnCompletionListener(new CompletionListener());
        videoView.setOnPreparedListener(new PreparedListener());
        playButton.setOnClickListener(new PlayClickListener());
        durationText = formatTime(videoView.getDuration(), true);
    }

    // Formats milliseconds as h:mm:ss, zero-padding hours and minutes when showHour is set
    public static String formatTime(int time, boolean showHour) {
        // Without showHour nothing is padded except the seconds, so the same 125,000 ms gives
        // "0:2:05".
        int hour = time / 3600000;
        // minite is the total number of minutes and is wrapped by % 60 when padded and appended.
        // For example, 125,000 ms gives hour 0, minite 2 and second 5, which with showHour formats
        // as "00:02:05".
        int minite = time / 60000;
        int second = (time - (minite * 60 * 1000)) / 1000;
        String timeStr = (showHour && hour < 10) ? "0" : "";
        timeStr += hour + ":";
        timeStr += (showHour && minite % 60 < 10) ? "0" : "";
        timeStr += minite % 60 + ":";
        if (second < 10) {
            timeStr += "0";
            timeStr += second;
        } else {
            timeStr += second;
        }
        return timeStr;
    }

    /**
     * Decides from the player's real state rather than from isPlaying: pausing unblocks the slice
     * and clears the playing indicator, while starting seeks to the left thumb and begins the
     * PlayerHandler update loop.
     */
    private static void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            sliceSeekBar.setSliceBlocked(false);
            sliceSeekBar.clearPlayingProgress();
        } else {
            videoView.seekTo(sliceSeekBar.getLeftProgress());
            videoView.start();
            sliceSeekBar.setPlayingProgress(sliceSeekBar.getLeftProgress());
            playerHandler.scheduleUpdate();
        }
    }

    /**
     * Looks up external video media whose DATA column contains the path anywhere, highest _ID
     * first, and reads values only from the first matching row.
     */
    public void findVideoInStore(Context act, String path) {

        Cursor cursor = getActivity().managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{BaseColumns._ID, MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_ADDED,
                        MediaStore.Video.Media.ALBUM},
                MediaStore.Video.Media.DATA + "  like ?", new String[]{"%" + path + "%"},
                " " + BaseColumns._ID + " DESC");
        if (cursor.moveToFirst()) {
            Uri videoUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    CursorUtils.getVideoId(cursor));
            String videoPath = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Video.Media.DATA));
            Long id = cursor.getLong(cursor
                    .getColumnIndexOrThrow(MediaStore.Video.Media._ID));
        }
    }

    /**
     * Formats as mm:ss with minutes never wrapped into hours; 3,725,000 ms gives "62:05".
     */
    public static String formatMillis(long millis) {

        String hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));

        return hms;

    }

    class SnapSeekListener implements SeekBar.OnSeekBarChangeListener {
        public void onProgressChanged(SeekBar seekbar, int progress, boolean arg2) {
            Log.e("", "=== progrssbar " + progress);
            // Progress 0 is displayed as "0.1", so the label never reads below 0.1 even though the
            // bar itself stays at 0.
            if (progress == 0) {
                snapTimeText.setText(formatProgress(1));
            } else {
                snapTimeText.setText(formatProgress(progress));
            }
        }

        public void onStartTrackingTouch(SeekBar arg0) {

        }

        public void onStopTrackingTouch(SeekBar arg0) {

        }

    }

    /**
     * Multiplies by 0.1 and keeps one decimal place, so progress 37 gives "3.7"; String.format
     * uses the default locale, so the separator may be a comma.
     */
    public String formatProgress(int progress) {
        float progressvalue = 0.1f * progress;
        String val = String.format("%.01f", progressvalue);
        return val;
    }

    /**
     * Builds a configuration and applies it to the instance from ImageLoader.getInstance(). RGB_565 uses two bytes
     * per pixel against four for ARGB_8888.
     */
    private void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(
                        new DisplayImageOptions.Builder().cacheInMemory()
                                .cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
                                .displayer(new FadeInBitmapDisplayer(400)).build())
                .build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    static class CompletionListener implements MediaPlayer.OnCompletionListener {

        /**
         * At the end of the video, pauses the player, shows the play icon and clears the playing
         * flag.
         */
        public void onCompletion(MediaPlayer mp) {
            videoView.pause();
            playButton.setBackgroundResource(R.drawable.play);
            isPlaying = false;
        }

    }

    static class PreparedListener implements MediaPlayer.OnPreparedListener {

        /**
         * After preparation the slice bar covers the whole video in milliseconds, with both thumbs
         * at the ends; a minimum gap of 0 lets the two thumbs meet.
         */
        public void onPrepared(MediaPlayer mp) {
            videoView.requestFocus();
            sliceSeekBar.setSeekBarChangeListener(new SliceChangeListener());
            durationText = formatTime(mp.getDuration(), true);
            sliceSeekBar.setMaxValue(mp.getDuration());
            sliceSeekBar.setLeftProgress(0);
            sliceSeekBar.setRightProgress(mp.getDuration());
            sliceSeekBar.setProgressMinDiff(0);

        }

        class SliceChangeListener implements VideoSliceSeekBarH.SeekBarChangeListener {

            @Override
            public void onSliceChanged(int leftProgress, int rightProgress) {

                Log.e("", "Left " + leftProgress);
                Log.e("", "Right " + rightProgress);
                // Only while thumb 1 is selected does the video seek, to the left progress, so the
                // preview shows the frame at the chosen start; any other selection just logs.
                if (sliceSeekBar.getSelectedThumb() == 1) {
                    Log.e("", "Video View Seekbar seek " + sliceSeekBar.getLeftProgress());
                    videoView.seekTo(sliceSeekBar.getLeftProgress());
                } else {
                    Log.e("", "==running ");
                }

                // Each change publishes the range in two forms, mm:ss on the labels and h:mm:ss in
                // leftTime and durationText, and copies the raw milliseconds into snapHelper, the
                // static fields and ProjectState.
                leftPointer.setText(formatMillis(leftProgress));
                rightPointer.setText(formatMillis(rightProgress));
                leftTime = formatTime(leftProgress, true);
                snapHelper.setLeftProgress(leftProgress);
                durationText = formatTime(rightProgress, true);
                snapHelper.setRightProgress(rightProgress);

                VideoSnapFragment.leftProgress = leftProgress;
                VideoSnapFragment.rightProgress = rightProgress;
                ProjectState.startTime = VideoSnapFragment.leftProgress;
                ProjectState.endTime = VideoSnapFragment.rightProgress;
            }
        }
    }

    static class PlayClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // The flag and icon flip before togglePlayback runs, and togglePlayback chooses its
            // branch from the player's own state.
            if (isPlaying) {
                playButton.setBackgroundResource(R.drawable.play);
                isPlaying = false;
            } else {
                playButton.setBackgroundResource(R.drawable.pause);
                isPlaying = true;
            }
            togglePlayback();
        }
    }

    // Moves the slice seek bar's playing indicator while the selected range plays
    public static class PlayerHandler extends Handler {
        /**
         * Makes sure at most one update message is queued: scheduleUpdate sends a message only
         * when none is pending, and handleMessage clears the flag.
         */
        private boolean scheduled = false;

        class UpdateRunnable implements Runnable {
            public void run() {
                scheduleUpdate();
            }
        }

        /**
         * The delayed Runnable calls scheduleUpdate, which queues the next handleMessage, so each
         * update loops back through the scheduled check.
         */
        private Runnable updater = new UpdateRunnable();

        private void scheduleUpdate() {
            if (!scheduled) {
                scheduled = true;
                sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            scheduled = false;
            sliceSeekBar.setPlayingProgress(videoView.getCurrentPosition());
            // Continues every 50 ms only while the video plays and the position is still left of
            // the right thumb; when either stops being true, the player is paused if it is still
            // running, the play icon returns and the indicator is cleared.
            if (videoView.isPlaying() && videoView.getCurrentPosition() < sliceSeekBar.getRightProgress()) {
                postDelayed(updater, 50);
            } else {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    isPlaying = false;
                    playButton.setBackgroundResource(R.drawable.play);
                }
                sliceSeekBar.setSliceBlocked(false);
                sliceSeekBar.clearPlayingProgress();
            }
        }
    }

}
