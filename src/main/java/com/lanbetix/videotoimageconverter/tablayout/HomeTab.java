/*
 * Activity hosting a two-page pager: the first page snaps frames from the chosen video at a fixed
 * interval, and the second works with captured images listed in VideoFragment.snapPaths; both lead
 * to ShowSnapImageActivity. Video path, trim range, snap interval, project name and the shared
 * video views live in the static ProjectState, which this activity reads and resets. The done
 * button checks the first page's interval, reads the video's size, then runs SnapTask, which
 * writes JPEG frames into the project folder on external storage off the main thread before
 * opening the result screen. Back navigation can delete that folder, and interstitial ads are
 * shown when snapping starts and when leaving.
 */
package com.lanbetix.videotoimageconverter.tablayout;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanbetix.videotoimageconverter.R;
import com.lanbetix.videotoimageconverter.ShowSnapImageActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.VideoSnapFragment;
import unnamed.VideoFragment;
import unnamed.SharedPagerHolder;
import unnamed.ProjectState;

public class HomeTab extends FragmentActivity {

	SlidingTabLayout tabLayout;
	ViewPager viewPager;
	/**
	 * Grows by one per saved frame, starting at 0 with each new instance of this screen, so images
	 * are named IMG0.jpg, IMG1.jpg and so on in save order.
	 */
	int snapCount = 0;
	ImageView btnBack;
	/**
	 * Static, so it can be reached without an instance; it is reassigned on every onCreate.
	 */
	public static ImageView btnDone;

	private AdView adView;
	/**
	 * snapAd is shown when snapping starts and reloaded after it closes; exitAd is shown, if
	 * loaded, each time back navigation leaves the screen.
	 */
	private InterstitialAd snapAd, exitAd;

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	public View onCreateView(View parent, String name, Context context,
			AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("videoPath", ProjectState.selectedVideoPath);
	}

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		// A screen the system recreates in a new process finds the chosen video only in its saved
		// state, and its restored tabs need it.
		if (savedInstanceState != null)
			ProjectState.selectedVideoPath = savedInstanceState.getString("videoPath");
		// Restoring comes before super.onCreate because that call recreates the saved fragments,
		// which then find the path already set.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_hometab);

		loadSnapAd();
		adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.addTestDevice(getResources().getString(R.string.test_device_id))
		.build();
		adView.loadAd(adRequest);
		
		 exitAd=new InterstitialAd(this);
		exitAd.setAdUnitId(getResources().getString(R.string.full));
		
		exitAd.loadAd(new AdRequest.Builder().build());
		
		tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnDone = (ImageView) findViewById(R.id.btn_done);
		btnDone.setOnClickListener(actionListener);

		// The large memory class is only logged; nothing else here uses it.
		ActivityManager mgr = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		int memoryMB = mgr.getLargeMemoryClass();
		Log.v("onCreate", "memoryClass:" + Integer.toString(memoryMB));

		tabLayout.setDistributeEvenly(true);
		tabLayout.setCustomTabColorizer(new TabColors());
		viewPager = (ViewPager) findViewById(R.id.pager);

		// Adapter and pager are also kept in the static SharedPagerHolder, so code holding no
		// reference to this activity can reach them.
		SharedPagerHolder.pagerAdapter = new SnapPagerAdapter(
				getSupportFragmentManager());
		viewPager.setAdapter(SharedPagerHolder.pagerAdapter);

		SharedPagerHolder.pager = viewPager;

		// Tabs are built from the pager's adapter count and titles, so the adapter must be set on
		// the pager before this call.
		tabLayout.setViewPager(viewPager);

		btnBack.setOnClickListener(new BackClickListener());
	}

	/**
	 * An interstitial can be shown only once, so this builds a fresh one; SnapTask's ad listener
	 * calls it again when the shown ad closes.
	 */
	public void loadSnapAd() {
		snapAd = new InterstitialAd(this);
		snapAd.setAdUnitId(getString(R.string.full));
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(
						getResources().getString(R.string.test_device_id))
				.build();
		snapAd.loadAd(adRequest);
	}

	class TabColors implements SlidingTabLayout.TabColorizer {

		@Override
		public int getIndicatorColor(int position) {
			return getResources().getColor(R.color.appcolor);
		}

		@Override
		public int getDividerColor(int position) {

			return getResources().getColor(R.color.appcolor);
		}
	}

	/**
	 * Each title's position matches the fragment that getItem returns for the same position.
	 */
	CharSequence[] tabTitles = {
			"SNAP AT TIME INTERVAL",
			"SNAP AT TIME IMAGE" };

	/**
	 * The page count follows tabTitles, while getItem(int) returns null for any position other than 0
	 * and 1, so titles and fragments must stay in step.
	 */
	public class SnapPagerAdapter extends FragmentPagerAdapter {
		final int pageCount = tabTitles.length;

		public SnapPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		// POSITION_NONE marks every page as changed, so pages are recreated
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {

			Fragment fragment;
			switch (position) {
			case 0:
				fragment = new VideoSnapFragment();
				return fragment;
			case 1:
				fragment = new VideoFragment();

				return fragment;

			}

			return null;

		}
	}

	@Override
	public void onBackPressed() {
		int index = viewPager.getCurrentItem();
		// On the first tab back leaves at once; the exit ad, if loaded, is shown after finish is
		// requested.
		if (index == 0) {
			finish();
			if(exitAd.isLoaded())
				exitAd.show();
		} else if (index == 1) {
			// On the second tab, captured images prompt a choice: Yes deletes the whole project
			// folder before leaving, No leaves and keeps it.
			if (VideoFragment.snapPaths.size() == 0)
				finish();
			else {
				new AlertDialog.Builder(this)
						.setMessage("Are you sure you want to delete this images ?")
						.setPositiveButton("Yes", new ConfirmDeleteListener())
						.setNegativeButton("No", new CancelDeleteListener())
						.show();
			}
		}
	}

	class ConfirmDeleteListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			new DeleteTask().execute();
		}
	}

	/**
	 * Runs the recursive delete off the main thread; doInBackground returns true whatever the
	 * delete did.
	 */
	class DeleteTask extends AsyncTask<Void, Object, Boolean> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			deleteProjectFolder(ProjectState.projectName);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean returnVal) {
			onDeleteDone(returnVal);
		}

	}

	protected void onDeleteDone(Boolean returnVal) {
		finish();
		if (exitAd.isLoaded())
			exitAd.show();
	}

	class CancelDeleteListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			finish();
			if (exitAd.isLoaded())
				exitAd.show();
		}
	}

	class BackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			onBackPressed();

		}

	}

	/**
	 * Path is external storage, then app_name, then projectName, the same folder ensureProjectDir
	 * creates and saveBitmap writes into; a missing folder is left alone.
	 */
	private void deleteProjectFolder(String projectName) {
		File fDir = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/" + getResources().getString(R.string.app_name) + "/"
				+ projectName);
		if (fDir.exists())
			deleteRecursive(fDir);
	}

	/**
	 * Deletes children depth first because a directory can only be removed once empty, and returns
	 * false as soon as a child fails, leaving the rest in place. Each path it tries to delete is
	 * sent to the media scanner so gallery entries for it drop out.
	 */
	public boolean deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (String child : fileOrDirectory.list())
				if (!deleteRecursive(new File(fileOrDirectory, child)))
					return false;

		boolean stat = fileOrDirectory.delete();
		Intent dscan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		dscan.setData(Uri.fromFile(fileOrDirectory));
		sendBroadcast(dscan);
		return stat;
	}

	/**
	 * Creates the project folder and any missing parents; the done button calls it before snapping
	 * or opening results.
	 */
	void ensureProjectDir() {
		File fDir = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/" + getResources().getString(R.string.app_name) + "/"
				+ ProjectState.projectName);
		if (!fDir.exists())
			fDir.mkdirs();
	}

	/**
	 * Clears timing, interval and the shared video views so the next project starts without this
	 * one's values; it runs after the result screen is launched.
	 */
	public void resetProjectState() {
		// ========reset all needed values
		ProjectState.snapTime = "";
		ProjectState.endTime = ProjectState.startTime = ProjectState.playPosition = 0;
		ProjectState.snapVideo = ProjectState.captureVideo = null;
		ProjectState.snapPlayButton = ProjectState.capturePlayButton = null;
	}

	@SuppressLint("NewApi")
	private Bitmap getFrameAtTime(String videoPath, long time) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(videoPath);
		Bitmap bitmap = retriever.getFrameAtTime(time,
				MediaMetadataRetriever.OPTION_CLOSEST);
		try {
			retriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@SuppressLint({ "SdCardPath", "NewApi" })
	private void loadVideoMetadata() {

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(ProjectState.selectedVideoPath);
		String height = retriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
		ProjectState.width = Integer.parseInt(retriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
		ProjectState.height = Integer.parseInt(height);
		try {
			retriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}

		new SnapTask().execute();

	}

	/**
	 * Handles the done button for whichever tab is showing; playback is paused first so the video
	 * does not keep running behind the dialog or the next screen.
	 */
	class ActionClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			ensureProjectDir();

			if (viewPager.getCurrentItem() == 0) {

				ProjectState.snapTime = VideoSnapFragment.snapTimeText
						.getText().toString();

				if (ProjectState.snapVideo.isPlaying()) {
					ProjectState.snapVideo.pause();
					ProjectState.snapPlayButton
							.setBackgroundResource(R.drawable.play);
					ProjectState.snapPlayButton.setVisibility(View.VISIBLE);
				}

				snapInterval = VideoSnapFragment.snapTimeText.getText()
						.toString();

				// An empty field falls back to a two second interval and skips the range checks.
				if (snapInterval.equals("")) {
					snapInterval = "02";
					ProjectState.snapTime = snapInterval;

				} else {
					// Accepted intervals lie strictly between zero and the trim length in whole
					// seconds: start 5000 and end 15000 give 15 - 5 = 10, so 9.5 passes and 10
					// fails. A rejected value resets the field to 2.0 and the seek bar to 20, and
					// nothing is snapped.
					float userTiming = Float.parseFloat(snapInterval);
					float originalDuration = (ProjectState.endTime / 1000)
							- (ProjectState.startTime / 1000);
					Log.e("", "user timing " + userTiming);
					Log.e("", "user  duration " + originalDuration);

					if (userTiming <= 0) {
						Toast.makeText(getApplicationContext(),
								"Snap time greater than Zero..",
								Toast.LENGTH_SHORT).show();
						VideoSnapFragment.snapTimeText.setText("2.0");
						VideoSnapFragment.snapSeekBar.setProgress(20);
						return;
					}

					if (userTiming >= originalDuration) {
						Toast.makeText(getApplicationContext(),
								"Snap time value lower than cutting duration..",
								Toast.LENGTH_SHORT).show();
						VideoSnapFragment.snapTimeText.setText("2.0");
						VideoSnapFragment.snapSeekBar.setProgress(20);
						return;
					}

				}

				loadVideoMetadata();
			} else if (viewPager.getCurrentItem() == 1) {
				if (ProjectState.captureVideo.isPlaying()) {
					ProjectState.captureVideo.pause();
					ProjectState.capturePlayButton
							.setBackgroundResource(R.drawable.play);
					ProjectState.capturePlayButton.setVisibility(View.VISIBLE);
				}
				Log.e("", " array list  is null" + VideoFragment.snapPaths.size());

				// With nothing captured a dialog asks for a capture; otherwise the capture list is
				// cleared, the result screen opens for the project, and this screen finishes.
				if (VideoFragment.snapPaths.size() == 0)
					new AlertDialog.Builder(HomeTab.this)
							.setMessage("Please, Capture image..")
							.setPositiveButton(android.R.string.yes,
									new DismissListener()).show();
				else {
					VideoFragment.snapPaths.clear();
					Intent iNext = new Intent(HomeTab.this,
							ShowSnapImageActivity.class);
					iNext.putExtra("projname", ProjectState.projectName);
					iNext.putExtra("fromlist", false);
					startActivity(iNext);
					finish();
				}
			}

		}

		/**
		 * Empty handler: the positive button only closes the dialog.
		 */
		class DismissListener implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {

			}
		}
	}

	View.OnClickListener actionListener = new ActionClickListener();
	ProgressDialog progressDialog;
	/**
	 * Set by the done button and read by SnapTask for its progress message.
	 */
	String snapInterval;

	class SnapTask extends AsyncTask<Void, Object, Boolean> {

		@Override
		protected void onPreExecute() {
			// The listener loads a fresh interstitial once this one closes, ready for the next
			// snapping run.
			if (snapAd.isLoaded()) {
				snapAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						super.onAdClosed();
						loadSnapAd();
					}
				});
				snapAd.show();
			}
			progressDialog = new ProgressDialog(HomeTab.this);
			progressDialog.setMessage("Please wait...Snapping Image every "
					+ snapInterval + " Sec.");
			// Not cancelable, so the user waits until onSnapsDone dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return runSnapping(params);
		}

		@Override
		protected void onPostExecute(Boolean returnVal) {
			onSnapsDone(returnVal);
		}

	}

	/**
	 * Works in microseconds, the unit getFrameAtTime takes. With startTime 5000, endTime 15000 and
	 * snapTime "2": current starts at 5,000,000, micro1 is 15,000,000, newTime 2,000,000 and
	 * micro2 13,000,000. Each pass steps current before saving, so frames come from 7, 9, 11 and
	 * 13 seconds, four images; the start frame itself is not saved.
	 */
	protected Boolean runSnapping(Void... params) {

		Log.e("", "Snap Time is user selected " + ProjectState.snapTime);

		String videoPath = ProjectState.selectedVideoPath;
		int startTime = ProjectState.startTime / 1000;

		// frame positions are in microseconds
		long current = startTime * 1000L * 1000L;

		// The two startTime terms cancel, leaving endTime / 1000, the trim end in whole seconds.
		int endDuration = startTime + (ProjectState.endTime / 1000)
				- (ProjectState.startTime / 1000);

		Log.e("", "Video End Duration " + endDuration);

		long micro1 = endDuration * 1000L * 1000L;

		// The interval text in seconds becomes milliseconds here and microseconds in newTime:
		// "2.5" gives 2500, then 2,500,000.
		int snapTimeSel = (int) (Float.parseFloat(ProjectState.snapTime) * 1000);
		Log.e("", "Selected Time is Micro" + snapTimeSel);

		int newTime = 1000 * snapTimeSel;

		long micro2 = micro1 - newTime;

		while (current < micro2) {
			current = current + newTime;
			Log.e(" ", "current time" + current);
			Log.e(" ", "Testing time" + micro2);
			saveBitmap(getFrameAtTime(videoPath, current));

		}

		return true;
	}

	protected void onSnapsDone(Boolean returnVal) {
		progressDialog.dismiss();
		Intent iNext = new Intent(HomeTab.this, ShowSnapImageActivity.class);
		iNext.putExtra("projname", ProjectState.projectName);
		iNext.putExtra("fromlist", false);
		startActivity(iNext);
		resetProjectState();
		finish();
	}

	/**
	 * Each call writes the next IMG file at JPEG quality 90, replacing any file of that name
	 * already in the project folder.
	 */
	private void saveBitmap(Bitmap bmp) {

		String path = Environment.getExternalStorageDirectory().getPath() + "/"
				+ getResources().getString(R.string.app_name) + "/"
				+ ProjectState.projectName + "/IMG" + snapCount + ".jpg";

		snapCount++;

		File imageFile = new File(path);
		if (imageFile.exists())
			imageFile.delete();
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(imageFile);

			bmp.compress(Bitmap.CompressFormat.JPEG, 90, fout);
			fout.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// A frame that could not be written leaves no empty file in the project.
			imageFile.delete();
		} finally {
			try {
				if (fout != null)
					fout.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The broadcast lets gallery apps see the new image; before KitKat a mount broadcast for
		// the file is sent instead of a single-file scan.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			Intent scanIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(imageFile);
			scanIntent.setData(contentUri);
			sendBroadcast(scanIntent);
		} else {
			final Intent intent = new Intent(
					Intent.ACTION_MEDIA_MOUNTED,
					Uri.fromFile(imageFile));
			sendBroadcast(intent);
		}

	}

	/**
	 * SlidingTabLayout's page listener calls this on each page change: the other tab's video is
	 * stopped and its button reset to play, then the chosen tab's video is set up again.
	 */
	public static void selectTab(int index) {
		Log.e("", "calling id" + index);
		if (index == 0) {
			if (VideoFragment.videoView.isPlaying()) {
				VideoFragment.videoView.stopPlayback();
				VideoFragment.isPlaying = true;
				VideoFragment.playButton
						.setBackgroundResource(R.drawable.play);
			}
			VideoSnapFragment.setupVideo();

		} else if (index == 1) {
			if (VideoSnapFragment.videoView.isPlaying()) {
				VideoSnapFragment.videoView.stopPlayback();
				VideoSnapFragment.isPlaying = false;
				VideoSnapFragment.playButton
						.setBackgroundResource(R.drawable.play);
			}
			VideoFragment.setupVideo();
		}
	}

}
