/*
 * Shows the selected video with a play button and a position seek bar, and saves the frame at the
 * current position as a JPEG into a per-project folder on external storage. A capture click turns
 * the current position into microseconds and starts a CaptureTask. On a background thread the task
 * grabs the frame, saves it and re-reads the folder into the static snapPaths list, then rebuilds
 * the thumbnail strip from that list on the UI thread. The views, the playback flag and the
 * progress Runnable are static so the static listener classes can reach them, which means those
 * listeners act on the views from the most recent onCreateView.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.lanbetix.videotoimageconverter.R;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.lanbetix.videotoimageconverter.ShowSnapImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The fragment is its own seek bar listener, registered in onCreateView, and only
 * onProgressChanged does any work.
 */
public class VideoFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {
    public static SeekBar videoSeekBar;
    public static TextView rightPointer;
    public static TextView leftPointer;
    /**
     * Video length in milliseconds, set in onPrepared; it is also the seek bar maximum and the end
     * value ProgressRunnable compares the position against.
     */
    public static int duration = 0;
    public static ImageButton playButton;
    public static VideoView videoView;
    public static String videoPath;
    public static Handler handler = new Handler();
    /**
     * Absolute paths of the project folder's files whose names end in jpg; loadSnapList clears and
     * refills the list, showSnaps reads it, and each onCreateView replaces it with an empty list.
     */
    public static ArrayList<String> snapPaths = null;
    public static Boolean isPlaying = false;
    public static Runnable progressUpdater = new ProgressRunnable();
    InputMethodManager inputMethodManager;
    ImageLoader imageLoader;
    ImageButton captureButton;
    HorizontalScrollView snapScroll;
    /**
     * Number used in the next snapshot file name; it starts at 0 for each fragment instance, so
     * the first capture after a new project name is written as IMG0.jpg.
     */
    int imageCount = 0;
    String timeText;
    LinearLayout snapList;
    View.OnClickListener captureListener = new CaptureClickListener();
    int pendingIndex = 0;
    View.OnClickListener playListener = new PlayClickListener();
    String projectName;
    final Handler uiHandler = new Handler();
    String zeroTimeText = "00";
    int selectedIndex = 0;
    LayoutInflater inflater;

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_video, container, false);
        initImageLoader();
        snapPaths = new ArrayList<String>();
        if (ProjectState.selectedVideoPath != null) {
            videoPath = ProjectState.selectedVideoPath;
            // Each view creation starts a new project name, made from the video's file name plus
            // "_Snap_" and the current time in milliseconds, so captures from separate sessions
            // land in separate folders.
            ProjectState.projectName = ProjectState.getFileName(videoPath) + "_Snap_" + System.currentTimeMillis();
            projectName = ProjectState.projectName;
        }
        this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        snapScroll = (HorizontalScrollView) v.findViewById(R.id.horizental_scroll);
        captureButton = (ImageButton) v.findViewById(R.id.imgbtn_capture);
        captureButton.setOnClickListener(captureListener);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        videoSeekBar = (SeekBar) v.findViewById(R.id.sbVideo);
        videoSeekBar.setOnSeekBarChangeListener(this);
        videoView = (VideoView) v.findViewById(R.id.videoView_vid);
        playButton = (ImageButton) v.findViewById(R.id.btnPlayVideo);
        playButton.setOnClickListener(playListener);
        leftPointer = (TextView) v.findViewById(R.id.left_pointer);
        rightPointer = (TextView) v.findViewById(R.id.right_pointer);

        ProjectState.capturePlayButton = playButton;
        snapList = (LinearLayout) v.findViewById(R.id.lnr_snap_img_list);

        ProjectState.captureVideo = videoView;
        // Any exception from the media store lookup is caught and ignored, so the inflated view is
        // returned either way.
        try {
            findVideoInStore(getActivity(), videoPath);
        } catch (Exception e) {

        }

        return v;
    }


    /**
     * Loads the selected video, seeks to 100 ms and registers the listeners; once the player is
     * prepared, PreparedListener sets the seek bar maximum and the duration label.
     */
    public static void setupVideo() {
        videoView.setVideoPath(ProjectState.selectedVideoPath);
        videoView.seekTo(100);
        videoView.setOnPreparedListener(new PreparedListener());
        videoView.setOnCompletionListener(new CompletionListener());
    }

    /**
     * Formats as mm:ss with minutes that are never wrapped into hours, so 3,725,000 ms (3,725 s)
     * gives 62 minutes and 5 seconds, shown as "62:05".
     */
    public static String formatMillis(long millis) {

        String hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));

        return hms;

    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Only drags by the user seek the video; the setProgress calls from ProgressRunnable
        // arrive with fromUser false, so they never send the player back to a position it just
        // reported.
        if (fromUser) {
            videoView.seekTo(progress);
            try {
                leftPointer.setText(formatMillis(progress));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }


    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Queries external video media whose DATA column contains the given path anywhere (the LIKE
     * pattern is %path%), sorted by _ID descending, and reads values only from the first matching
     * row.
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
     * Opens a new retriever for each call and releases it before returning; the one-argument
     * getFrameAtTime returns a frame at or near the requested microsecond time, not necessarily
     * the exact one.
     */
    private Bitmap getFrameAtTime(String filePath, long timeInMicroSec) {
        Log.v("timeatgetframe", String.valueOf(timeInMicroSec));
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(filePath);
        Bitmap bmpf = retriever.getFrameAtTime(timeInMicroSec);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.v("bmpatretriver", String.valueOf(bmpf));
        return bmpf;
    }

    public void addSnapThumbnail(int index, String path) {
        View view = inflater.inflate(R.layout.row_snap_image, null);
        imageLoader.displayImage("file://" + path, (ImageView) view.findViewById(R.id.imgview), new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.color.black)
                .cacheInMemory(true).showImageOnLoading(R.color.black)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888).delayBeforeLoading(100).preProcessor(null)
                .displayer(new SimpleBitmapDisplayer()).build());
        view.setOnClickListener(new ThumbClickListener());
        snapList.addView(view);
        // The scroll is posted 100 ms later so the new row has been added and laid out before the
        // strip jumps to its right end.
        snapScroll.postDelayed(new ScrollRunnable(), 100);
    }

    /**
     * Writes the frame to <external storage>/<app_name>/<projectName>/IMG<n>.jpg at JPEG quality
     * 90. n counts from 0 per fragment instance, and an existing file of that name is deleted
     * first. On a write error the file is deleted and the error printed, and the media scan
     * broadcast is sent either way.
     */
    private void saveBitmap(Bitmap bmp) {
        String filepath = Environment.getExternalStorageDirectory().getPath() + "/"
                + getResources().getString(R.string.app_name) + "/" + ProjectState.projectName + "/IMG"
                + imageCount + ".jpg";
        // The counter advances before the write, so a frame that fails to save does not give its
        // number to the next capture.
        imageCount++;
        OutputStream fOut = null;
        File file = new File(filepath);
        if (file.exists()) {
            file.delete();
        }
        try {
            fOut = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            fOut.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // A frame that could not be written leaves no empty file to be listed as a snapshot.
            file.delete();
        } finally {
            try {
                if (fOut != null) fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // From KitKat on, the single file is passed to the media scanner; older versions instead
        // get a media-mounted broadcast carrying the file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            getActivity().sendBroadcast(mediaScanIntent);
        } else {
            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file)));
        }

    }


    /**
     * Captures one frame at the microsecond time given to the constructor; the frame grab, the
     * file write and the folder listing run off the UI thread, and only showSnaps touches views.
     */
    class CaptureTask extends AsyncTask<Void, Void, Boolean> {

        long frameTime;

        CaptureTask(long time) {
            this.frameTime = time;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String vPath = ProjectState.selectedVideoPath;
            Log.e("Current Time2", String.valueOf(frameTime));

            // The order matters: the frame is saved before the folder is listed, so the new file
            // is already in snapPaths when onPostExecute rebuilds the strip.
            Bitmap bmp = getFrameAtTime(vPath, frameTime);
            saveBitmap(bmp);
            loadSnapList(projectName);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showSnaps(result);
        }

        /**
         * Removes every thumbnail and adds one per entry in snapPaths, so after each capture the
         * strip mirrors the folder listing instead of growing by a single row.
         */
        protected void showSnaps(Boolean ask) {
            snapList.removeAllViews();
            for (int i = 0; i < snapPaths.size(); i++) {
                Log.e("", "File path " + snapPaths.get(i));
                addSnapThumbnail(i, snapPaths.get(i));
            }
        }
    }


    /**
     * Creates the same folder that saveBitmap writes into, including any missing parent folders;
     * CaptureClickListener calls it before starting each capture.
     */
    void ensureProjectDir() {
        File videoProjDir = new File(Environment.getExternalStorageDirectory().getPath() + "/"
                + getResources().getString(R.string.app_name) + "/" + ProjectState.projectName);
        if (!videoProjDir.exists()) {
            videoProjDir.mkdirs();
        }
    }

    /**
     * Rebuilds snapPaths from the folder's current contents and sends a media scan broadcast for
     * every entry, including files that are not added to the list.
     */
    private void loadSnapList(String projectName) {
        String snapDirPath = Environment.getExternalStorageDirectory().getPath() + "/"
                + getResources().getString(R.string.app_name) + "/" + projectName;
        snapPaths.clear();
        File video = new File(snapDirPath);
        if (video.exists()) {
            // File.list gives no ordering guarantee, so the thumbnails appear in whatever order
            // the file system lists the files.
            for (String s : video.list()) {
                File ss = new File(snapDirPath + "/" + s);
                scanMediaFile(ss);
                // The check is on the bare suffix "jpg", so a name ending in jpg without a dot
                // before it is also listed.
                if (ss.getName().endsWith("jpg")) {
                    snapPaths.add(ss.getAbsolutePath());
                }
            }
        }
    }


    void scanMediaFile(File file) {
        Intent mediaScanIntent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        getActivity().sendBroadcast(mediaScanIntent);
    }


    /**
     * Configures the ImageLoader singleton with a weak-reference memory cache and default options
     * of memory and disk caching, RGB_565 bitmaps and a 400 ms fade-in.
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


    class CaptureClickListener implements View.OnClickListener {

        public void onClick(View view) {
            // The project folder must exist before CaptureTask runs, because saveBitmap opens its
            // output file directly inside that folder.
            ensureProjectDir();
            ProjectState.currentPosition = videoView.getCurrentPosition();
            int currentSeconds = ProjectState.currentPosition / 1000;

            // Build "seconds.milliseconds" from the current position
            timeText = String.valueOf(ProjectState.currentPosition);
            if (ProjectState.currentPosition != 0) {
                // Adding 1000 and dropping the first digit pads the remainder to three digits, so
                // 12,345 ms gives "345" and a time text of "12.345", while 5 ms gives "005" and
                // "0.005".
                String substr = String.valueOf(ProjectState.currentPosition % 1000 + 1000).substring(1);
                timeText = currentSeconds + "." + substr;
            } else
                timeText = String.valueOf(currentSeconds);
            Log.e("", "Time at " + timeText);
            Float seconds = new Float(timeText);
            // Frame time in microseconds
            long micro = (long) (seconds * 1000 * 1000);
            Log.e("Current Time", String.valueOf(micro));
            new CaptureTask(micro).execute();
        }
    }


    /**
     * Once the video is prepared, sets the seek bar range to the video length in milliseconds and
     * shows 00:00 and the total length in mm:ss on the two labels.
     */
    static class PreparedListener implements MediaPlayer.OnPreparedListener {

        public void onPrepared(MediaPlayer mp) {
            videoView.requestFocus();
            duration = videoView.getDuration();
            ProjectState.currentPosition = videoView.getCurrentPosition();
            videoSeekBar.setMax(duration);
            leftPointer.setText("00:00");
            try {
                rightPointer.setText(formatMillis(duration));
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * At the end of the video, shows the play icon, rewinds the bar and left label to zero and
     * cancels any pending progress update.
     */
    static class CompletionListener implements MediaPlayer.OnCompletionListener {

        public void onCompletion(MediaPlayer mp) {
            playButton.setBackgroundResource(R.drawable.play);
            playButton.setVisibility(View.VISIBLE);
            videoSeekBar.setProgress(0);
            leftPointer.setText("00:00");
            handler.removeCallbacks(progressUpdater);
            isPlaying = !isPlaying;

        }
    }

    /**
     * Every thumbnail opens the snapshot viewer for the whole project, not for the image that was
     * tapped, and finishes the hosting activity.
     */
    class ThumbClickListener implements View.OnClickListener {
        public void onClick(View view) {
            Intent i = new Intent(getActivity(), ShowSnapImageActivity.class);
            i.putExtra("projname", ProjectState.projectName);
            i.putExtra("fromlist", false);
            startActivity(i);
            getActivity().finish();
        }
    }

    class ScrollRunnable implements Runnable {
        public void run() {
            snapScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
        }
    }

    class PlayClickListener implements View.OnClickListener {
        public void onClick(View v) {
            try {
                if (isPlaying) {
                    Log.e("", "=== 2 ==");
                    videoView.pause();
                    handler.removeCallbacks(progressUpdater);
                    playButton.setVisibility(View.VISIBLE);
                    playButton.setBackgroundResource(R.drawable.play);
                } else {
                    Log.e("", "=== 1 ==");
                    // Playback restarts from the seek bar's position, so a drag made while paused
                    // decides where playing resumes; progress polling starts 200 ms later.
                    videoView.seekTo(videoSeekBar.getProgress());
                    videoView.start();
                    handler.postDelayed(progressUpdater, 200);
                    videoView.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.VISIBLE);
                    playButton.setBackgroundResource(R.drawable.pause);
                }
                // The flag flips only when neither branch throws, because an exception jumps
                // straight to the catch.
                isPlaying = !isPlaying;
            } catch (Exception e) {


                Log.e("", "Error :" + e.getMessage());
            }

        }
    }

    /**
     * Polls every 200 ms while the video plays, copying the position into ProjectState, the seek
     * bar and the left label; the chain stops once the position equals duration or playback has
     * stopped.
     */
    static class ProgressRunnable implements Runnable {
        public void run() {
            if (videoView.isPlaying()) {
                ProjectState.currentPosition = videoView.getCurrentPosition();
                int c = videoView.getCurrentPosition();

                videoSeekBar.setProgress(c);
                try {
                    leftPointer.setText(formatMillis(c));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (c == duration) {
                    videoSeekBar.setProgress(0);
                    leftPointer.setText("00:00");
                    handler.removeCallbacks(progressUpdater);
                } else {
                    handler.postDelayed(progressUpdater, 200);
                }

            } else {
                // When the player is no longer playing, the bar and label are set to the full
                // duration and no further update is posted.
                videoSeekBar.setProgress(duration);
                try {
                    leftPointer.setText(formatMillis(duration));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                handler.removeCallbacks(progressUpdater);
            }
        }
    }
}
