/*
 * Plays one audio or video item full screen, chosen by the url in the launching intent. onCreate
 * looks the url up in the download table and plays the saved file when that download is finished.
 * Otherwise it streams through the app-wide HttpProxyCacheServer and registers itself as a cache
 * listener, so buffered progress shows on the media controller. In both cases it records the play
 * in the play table under the intent's url and the current time. The playback position survives
 * recreation through saved instance state, and onDestroy unregisters the listener.
 */
package com.valreria.player;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.mivanix.wp.R;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.api.WpApplication;
import com.mivanix.wp.custome.LocaleHelper;
import com.valreria.download.db.DownloadDao;
import com.valreria.download.db.DownloadItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Act_Video extends AppCompatActivity implements CacheListener {
    List<DownloadItem> items = new ArrayList<>();
    Context context;
    AppSettings settings;
    private VideoView videoView;
    private MediaController mediaController;
    /**
     * Milliseconds into the media. It is set from saved state in onRestoreInstanceState.
     */
    private int resumePosition = 0;
    ImageView closeButton;
    ProgressBar progressBar;
    String url;
    String label;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Gaining focus hides the system bars and the close button, and losing focus shows them
        // again.
        if (hasFocus) {
            hideSystemUi();
        } else {
            showSystemUi();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        url = getIntent().getExtras().getString("ext_url");
        label = getIntent().getExtras().getString("ext_lable");


        // Any url that contains mp3, in any case and at any point, is treated as audio and kept in
        // portrait. Everything else plays in landscape.
        if (url.toLowerCase().contains("mp3")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        context = this;
        LocaleHelper localeHelper = new LocaleHelper(context);
        context = localeHelper.getLocalizedContext();
        settings = new AppSettings(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(settings.getActionBgColor()));
            getWindow().getDecorView().setLayoutDirection(localeHelper.getLayoutDirection());
        }

        setContentView(R.layout.act_video);

        DownloadDao dao = new DownloadDao(this);
        dao.open();
        // Builds the same escaped url selection as DownloadDao's private helper, so a url with an
        // apostrophe still matches.
        items = dao.queryDownloads("url = '" + url.replace("'", "''") + "'");
        dao.close();

        Boolean isDown = false;

        // The local file replaces url only when a row exists with a non-empty local path and
        // isDown equal to 1. A partly downloaded file is still streamed.
        if (items.size() > 0 && !items.get(0).localPath.equals("")) {
            if (items.get(0).isDown == 1) {
                isDown = true;
                url = items.get(0).localPath;
            }
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        videoView = (VideoView) findViewById(R.id.videoView);
        closeButton = (ImageView) findViewById(R.id.img_close);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This call must come after closeButton is found, because hideSystemUi changes its
        // visibility.
        hideSystemUi();

        ImageView musicImage = (ImageView) findViewById(R.id.img_music);
        // This check uses url after any swap to the local path, unlike the orientation check
        // above.
        if (url.toLowerCase().contains("mp3")) {
            musicImage.setVisibility(View.VISIBLE);
        }

        // Created once and anchored to the video view so its controls sit over the player.
        if (mediaController == null) {
            mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
        }

        if (!isDown) {
            try {
                HttpProxyCacheServer proxy = WpApplication.getProxy(this);
                // Registering for this url is what drives onCacheAvailable. The proxy URL is a
                // local address that serves the remote file and caches it.
                proxy.registerCacheListener(this, url);
                String proxyUrl = proxy.getProxyUrl(url);
                videoView.setVideoPath(proxyUrl);
                videoView.start();
            } catch (Exception ex) {
                // On failure the spinner is hidden and no path is set to play.
                Log.e("Error", String.valueOf(ex.getMessage()));
                progressBar.setVisibility(View.GONE);
                ex.printStackTrace();
            }
        } else {
            videoView.setVideoPath(url);
            videoView.start();
        }

        DownloadDao daoPlay = new DownloadDao(getBaseContext());
        daoPlay.open();
        // Saves the intent's url rather than a local path, so the history entry keeps pointing at
        // the remote item.
        daoPlay.savePlay(new DownloadItem(
                getIntent().getExtras().getString("ext_url"),
                "",
                label,
                System.currentTimeMillis(),
                getIntent().getExtras().getString("ext_namepost"),
                0,
                0,
                0)
        );
        daoPlay.close();

        videoView.requestFocus();

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mediaPlayer) {
                progressBar.setVisibility(View.GONE);

                // Runs once the media is ready. The spinner is hidden and playback seeks to
                // resumePosition, with an explicit start only when that position is 0.
                videoView.seekTo(resumePosition);
                if (resumePosition == 0) {
                    videoView.start();
                }

                mediaPlayer.setOnVideoSizeChangedListener(
                        new MediaPlayer.OnVideoSizeChangedListener() {
                            public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
                                // Re-anchoring on a size change keeps the controller placed
                                // against the resized video view.
                                mediaController.setAnchorView(videoView);
                            }
                        }
                );
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current position and pauses. onRestoreInstanceState reads the same key back.
        outState.putInt("CurrentPosition", videoView.getCurrentPosition());
        videoView.pause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        resumePosition = savedInstanceState.getInt("CurrentPosition");
        videoView.seekTo(resumePosition);
    }

    @Override
    protected void onDestroy() {
        // The proxy is app-wide, so it would keep calling this closed activity.
        WpApplication.getProxy(this).unregisterCacheListener(this);
        super.onDestroy();
    }

    @Override
    public void onCacheAvailable(File file, String cachedUrl, int percentsAvailable) {
        Log.i(WpApplication.logTag, "percentsAvailable<>" + percentsAvailable);
        // Looks up the seek bar of the platform MediaController by its internal android id.
        int progressId =
                getResources().getIdentifier("mediacontroller_progress", "id", "android");
        SeekBar progressSeekBar = (SeekBar) mediaController.findViewById(progressId);
        // Multiplying before dividing keeps integer precision: 40 percent with a max of 1000 gives
        // 400, whereas 40 / 100 first would give 0.
        progressSeekBar.setSecondaryProgress(percentsAvailable * progressSeekBar.getMax() / 100);
    }

    private void hideSystemUi() {
        closeButton.setVisibility(View.GONE);
        // Hides the status and navigation bars while laying out the content as if they were
        // absent, so the video does not jump when they return.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    private void showSystemUi() {
        closeButton.setVisibility(View.VISIBLE);
        // Keeps the same layout flags as hideSystemUi, so showing the bars does not resize the
        // content.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        // Shows the new pointer-capture state as a short toast.
        if (hasCapture) {
            Toast.makeText(this, "true", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "false", Toast.LENGTH_SHORT).show();
        }
    }
}
