/*
 * Runs a dialog that lets the user queue, start, pause or open one download, identified by its
 * URL. DownloadDao stores its state and FileDownloader runs the transfer. onCreateView looks for a
 * saved row for the URL and, if there is one, restores its progress or shows the finished-file
 * view straight away; then it wires the buttons. startDownload creates the row if none exists and
 * starts a task that carries a ProgressViewUpdater as its tag. The task's listener hands each
 * event to that updater, which redraws the views and writes progress back to the row on pause and
 * on completion. Storage permissions are requested as the view is built, and asked again after a
 * visit to the settings screen.
 */
package com.valreria.download;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.data.Post;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.valreria.download.db.DownloadDao;
import com.valreria.download.db.DownloadItem;
import com.valreria.player.Act_Video;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inputs come through a constructor with arguments rather than a Bundle, which the suppressed
 * lint check would otherwise flag.
 */
@SuppressLint("ValidFragment")
public class DownloadDialogFragment extends DialogFragment {
    /**
     * Start and pause are always toggled to opposite enabled states; queue is hidden once a row
     * exists or a download starts.
     */
    Button pauseButton, startButton , queueButton;
    LinearLayout rootLayout;
    TextView progressText;
    RelativeLayout progressLayout;
    TextView speedText;
    TextView openText;
    TextView titleText;
    ProgressBar progressBar;
    /**
     * Cast from the constructor's context and used for the DAO, the typeface settings, permission
     * checks and new intents.
     */
    Activity activity;
    String url;
    String label = "";
    /**
     * Comes from the saved row's localPath or is built from the URL; it is both the download
     * target and the path shown once the file is done.
     */
    String filePath = "";
    /**
     * Read for its "lable" entry; if that key is missing, label stays empty and the stack trace is
     * printed.
     */
    JSONObject meta;
    Post post;
    /**
     * Id returned by FileDownloader's start; it stays 0 until startDownload runs, and onDestroy
     * passes it to pause either way.
     */
    int taskId;
    /**
     * The row for this URL, set either from the lookup in onCreateView or when startDownload
     * creates it; the listener and the updater change its fields in place.
     */
    DownloadItem downloadItem;
    /**
     * Request code that onRequestPermissionsResult matches to pick out the storage request.
     */
    private final int permissionRequestCode = 124;

    /**
     * activityContext must be an Activity, or the cast throws ClassCastException.
     */
    public DownloadDialogFragment(Context activityContext, String url, JSONObject meta, Post post) {
        this.url = url;
        this.activity = (Activity) activityContext;
        this.meta = meta;
        this.post = post ;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.frg_downfile, container, false);
        // Called before the views are built; the user's answer comes back later through
        // onRequestPermissionsResult.
        requestStoragePermissions();
        // Window features must be requested before the dialog's content is set, which happens
        // after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        Typeface typeface = new AppSettings(activity).getTypeface();
        rootLayout = (LinearLayout) layout.findViewById(R.id.ln1);

        pauseButton = (Button) layout.findViewById(R.id.progress_btn_pause);
        pauseButton.setTypeface(typeface);
        // Pause stays disabled until start is pressed, so it can't pause a task that doesn't exist
        // yet.
        pauseButton.setEnabled(false);

        startButton = (Button) layout.findViewById(R.id.progress_btn_start);
        startButton.setTypeface(typeface);
        startButton.setEnabled(true);

        queueButton = (Button) layout.findViewById(R.id.progress_btn_queue);
        queueButton.setTypeface(typeface);

        progressBar = (ProgressBar) layout.findViewById(R.id.progress);
        progressText = (TextView) layout.findViewById(R.id.progressTextView_down);
        speedText = (TextView) layout.findViewById(R.id.progressTextView_speed);
        titleText = (TextView) layout.findViewById(R.id.title);
        openText = (TextView) layout.findViewById(R.id.progress_open);
        openText.setTypeface(typeface);
        progressLayout = (RelativeLayout) layout.findViewById(R.id.progress_rlprogress);

        try {
            label = this.meta.getString("lable");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DownloadDao db = new DownloadDao(activity);
        db.open();
        // Looks up rows by exact URL; each single quote is doubled so the URL stays inside the SQL
        // literal, e.g. a'b becomes 'a''b'.
        List<DownloadItem> list = db.queryDownloads("url = '" + url.replace("'", "''") + "'");
        // If several rows match, only the first is used: its path, its progress counts and its
        // finished flag.
        if (list.size() > 0) {
            filePath = list.get(0).localPath ;
            queueButton.setVisibility(View.GONE);
            downloadItem = list.get(0);
            progressBar.setMax(downloadItem.total);
            progressBar.setProgress(downloadItem.sofar);
            // Shows bytes so far, then total bytes, each run through DownloadItem.formatSize.
            progressText.setText(String.format("MB/%s  MB/%s", DownloadItem.formatSize(downloadItem.sofar), DownloadItem.formatSize(downloadItem.total)));
            // isDown == 1 marks a finished file: the controls are hidden and only the open text is
            // shown. For media that can't be played, that text shows a label and the local path,
            // with its icons removed.
            if (list.get(0).isDown == 1)
            {
                rootLayout.setVisibility(View.GONE);
                openText.setVisibility(View.VISIBLE);
                if (!DownloadItem.isPlayableMedia(url))
                {
                    openText.setText(String.format("%s\n%s" ,"مسیر فایل",filePath));
                    openText.setCompoundDrawables(null, null, null, null);
                }

            }

        } else {
            // No row yet: the path is built from the URL, but nothing is saved until queue or
            // start is pressed.
            filePath = DownloadItem.buildLocalPath(activity, url);
        }
        db.close();

        // Saves a row with zero counts and closes the dialog without starting a transfer.
        queueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadDao db = new DownloadDao(activity);
                db.open();
                db.saveDownload(new DownloadItem(url, DownloadItem.buildLocalPath(activity, url), label, System.currentTimeMillis(),
                        post.getTitle(), 0, 0, 0));
                db.close();
                getDialog().dismiss();

            }
        });
        // Flips the buttons before starting so a second tap can't start a second task.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseButton.setEnabled(true);
                startButton.setEnabled(false);
                queueButton.setVisibility(View.GONE);
                startDownload();


            }
        });

        // Pausing the task makes the listener's paused callback run, and that callback saves the
        // current progress to the row.
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseButton.setEnabled(false);
                startButton.setEnabled(true);
                FileDownloader.getImpl().pause(taskId);
            }
        });

        // Queries again because the row may have been created after the dialog opened, for example
        // by startDownload.
        openText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DownloadDao db = new DownloadDao(activity);
                db.open();
                List<DownloadItem> list = db.queryDownloads("url = '" + url.replace("'", "''") + "'");
                db.close();

                String videoLabel = "";
                try {
                    videoLabel = meta.getString("lable");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Playable media goes to Act_Video with the remote URL and the post title, not the
                // local file.
                if (DownloadItem.isPlayableMedia(url))
                {
                    Intent videoIntent = new Intent(activity , Act_Video.class);
                    videoIntent.putExtra("ext_url" , url);
                    videoIntent.putExtra("ext_lable" , videoLabel);
                    videoIntent.putExtra("ext_namepost" , post.getTitle());
                    startActivity(videoIntent);

                } else {

                    // Other files open through a chooser on the local path, with a MIME type
                    // derived from that path; with no saved row nothing is opened, but the dialog
                    // still closes.
                    if (list.size() > 0) {

                        Uri path = Uri.fromFile(new File(list.get(0).localPath));
                        String mimeType = DownloadItem.getMimeType(list.get(0).localPath);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(path, mimeType);
                        DownloadDialogFragment.this.startActivityForResult(Intent.createChooser(intent, "Open File With"), 500);

                    }
                }

                // Reached on every path, so tapping the open text always closes the dialog.
                DownloadDialogFragment.this.getDialog().dismiss();

            }
        });


        return layout;
    }

    /**
     * Creates the row if needed, then builds and starts a FileDownloader task whose id is kept in
     * taskId for pausing.
     */
    private void startDownload() {
        // The updater holds the fragment through a WeakReference and receives the views to redraw.
        ProgressViewUpdater viewUpdater = new ProgressViewUpdater(new WeakReference<DownloadDialogFragment>(this), progressBar, progressText, speedText, openText);
        DownloadDao db = new DownloadDao(activity);
        db.open();
        List<DownloadItem> list = db.queryDownloads("url = '"+url.replace("'", "''")+"'");
        // When a row already exists, downloadItem keeps the object loaded in onCreateView, so
        // later updates go to that row.
        if (list.size()==0){
            downloadItem = new DownloadItem(url, filePath, label, System.currentTimeMillis(),
                    post.getTitle(), 0, 0, 0);
            db.saveDownload(downloadItem);
        }
        db.close();
        // setPath's false argument means filePath names the file itself, not a directory. Progress
        // callbacks are capped at 300 for the whole transfer, and the speed is recomputed at most
        // every 400 ms. The tag carries the updater so each callback can get it back with getTag.
        taskId = FileDownloader.getImpl().create(url)
                .setPath(filePath, false)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .setTag(viewUpdater)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.pending(task, soFarBytes, totalBytes);
                        ProgressViewUpdater viewUpdater = (ProgressViewUpdater) task.getTag();
                        // Pending comes before any bytes arrive, so only the title is set here.
                        viewUpdater.updateTitle(task);
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                        ProgressViewUpdater viewUpdater = (ProgressViewUpdater) task.getTag();
                        viewUpdater.updateProgress(soFarBytes, totalBytes, task.getSpeed());
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        ProgressViewUpdater viewUpdater = (ProgressViewUpdater) task.getTag();
                        viewUpdater.onError(e, task.getSpeed());
                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                        ProgressViewUpdater viewUpdater = (ProgressViewUpdater) task.getTag();
                        // The etag is passed on but only the file name is shown.
                        viewUpdater.showFileName(etag, task.getFilename());
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.paused(task, soFarBytes, totalBytes);
                        ProgressViewUpdater viewUpdater = (ProgressViewUpdater) task.getTag();
                        viewUpdater.onPaused(task.getSpeed());
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        // Marked finished on the shared downloadItem before onCompleted hands that
                        // object to DownloadDao.updateProgress.
                        downloadItem.isDown = 1 ;
                        ProgressViewUpdater viewUpdater = (ProgressViewUpdater) task.getTag();
                        viewUpdater.onCompleted(task, downloadItem);
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        super.warn(task);
                        ProgressViewUpdater viewUpdater = (ProgressViewUpdater) task.getTag();
                        // A warn callback only clears the indeterminate state of the bar.
                        viewUpdater.resetIndeterminate();
                    }
                })
                .start();
    }

    @Override
    public void onDestroy() {
        // Pauses the task so it doesn't keep running after the dialog is gone; the paused callback
        // then saves the progress.
        FileDownloader.getImpl().pause(taskId);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode: {
                // Both storage permissions start as granted, so any that aren't in the result
                // arrays aren't counted as denied; the real results then overwrite them.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // The explanation dialog appears only when both are denied; for example, write
                // denied but read granted shows nothing.
                if ((perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        showStoragePermissionDialog();

                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    /**
     * On API 23 or later asks for any storage permission not yet granted, and keeps this
     * dialog open; the answer arrives in onRequestPermissionsResult.
     */
    private void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // checkPermission adds every permission not yet granted to permissionsName, and that
            // list alone decides what is requested.
            List<String> listPermissionsNeeded = new ArrayList<>();
            List<String> permissionsName = new ArrayList<>();
            if (!checkPermission(permissionsName, Manifest.permission.READ_EXTERNAL_STORAGE))
                listPermissionsNeeded.add("READ_EXTERNAL_STORAGE");

            if (!checkPermission(permissionsName, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                listPermissionsNeeded.add("WRITE_EXTERNAL_STORAGE");

            if (permissionsName.size() > 0) {
                String[] permissionsArray = new String[permissionsName.size()];
                permissionsName.toArray(permissionsArray);
                requestPermissions(permissionsArray, permissionRequestCode);
            }


        }
    }

    /**
     * Adds the permission to permissionsName whenever it isn't granted. Returns false only when it
     * isn't granted and no rationale should be shown; below API 23, when granted, or when a
     * rationale is due it returns true.
     */
    private boolean checkPermission(List<String> permissionsName, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsName.add(permission);
                if (!shouldShowRequestPermissionRationale(permission))
                    return false;
            }

        }
        return true;
    }

    /**
     * Builds a dialog that can't be cancelled, with a bold right-aligned title; its exit button
     * closes this fragment and its positive button opens the app's details screen in system
     * settings.
     */
    private void showStoragePermissionDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setCancelable(false);
        TextView title = new TextView(activity);
        title.setText(activity.getResources().getString(R.string.alert_access_sdcart_subject));
        title.setPadding(0, 5, 30, 0);
        title.setTextSize(20);
        title.setTypeface(null, Typeface.BOLD);
        title.setGravity(Gravity.RIGHT);
        dialog.setCustomTitle(title);

        dialog.setMessage(activity.getResources().getString(R.string.alert_access_sdcart_msg));

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getResources().getString(R.string.exit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DownloadDialogFragment.this.getDialog().dismiss();
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.goToInfoApp), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package: scheme tells the settings screen which app's details to show.
                Uri uri = Uri.parse("package:" + activity.getPackageName());
                intent.setData(uri);
                // Request code 10 is what onActivityResult waits for to ask for the permissions
                // again.
                startActivityForResult(intent, 10);
            }
        });
        dialog.show();

    }

    /**
     * Only code 10, the return from settings, triggers another request; the chooser's code 500 is
     * ignored here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            requestStoragePermissions();
        }
    }

    /**
     * As an inner class it also reads and writes the fragment's own fields, such as downloadItem,
     * activity, url and filePath, besides the views it receives.
     */
    public class ProgressViewUpdater {
        private WeakReference<DownloadDialogFragment> fragmentRef;
        private ProgressBar progressBar;
        private TextView progressText;
        private TextView speedText;
        private TextView openText;
        private TextView titleText;

        /**
         * The last values seen in updateProgress; onPaused saves these, not the task's own
         * counts.
         */
        private int total = 0;
        private int progress = 0;

        public ProgressViewUpdater(WeakReference<DownloadDialogFragment> fragmentRef, ProgressBar progressBar, TextView progressText, TextView speedText, TextView openText) {
            this.fragmentRef = fragmentRef;
            this.progressBar = progressBar;
            this.progressText = progressText;
            this.speedText = speedText;
            this.openText = openText;
            // The title view comes from the enclosing fragment, not from a constructor argument.
            this.titleText = DownloadDialogFragment.this.titleText;
        }

        /**
         * The speed is shown as given by the task's getSpeed, with a KB/s suffix.
         */
        private void showSpeed(int speed) {
            speedText.setText(String.format("%dKB/s", speed));
        }

        /**
         * A total of -1 means the length is unknown: the bar goes indeterminate, but -1 is still
         * stored and formatted as the total.
         */
        public void updateProgress(int sofar, int total, int speed) {
            if (total == -1) {
                progressBar.setIndeterminate(true);
            } else {
                progressBar.setMax(total);
                progressBar.setProgress(sofar);
            }
            this.total = total;
            this.progress = sofar;
            showSpeed(speed);
            if (progressText != null)
                progressText.setText(String.format("MB/%s  MB/%s", DownloadItem.formatSize(sofar), DownloadItem.formatSize(total)));
        }

        public void updateTitle(BaseDownloadTask task) {
            if (titleText != null)
                titleText.setText(task.getFilename());
        }

        /**
         * Copies the last counts into downloadItem and writes them to the database, so a later
         * start shows the saved progress.
         */
        public void onPaused(int speed) {
            downloadItem.total = this.total ;
            downloadItem.sofar = this.progress;
            DownloadDao db = new DownloadDao(activity);
            db.open();
            db.updateProgress(downloadItem);
            db.close();
            showSpeed(speed);
            progressBar.setIndeterminate(false);

        }

        public void showFileName(String etag, String filename) {
            if (titleText != null)
                titleText.setText(filename);
        }

        public void resetIndeterminate() {
            progressBar.setIndeterminate(false);
        }

        /**
         * Only the speed and the bar are reset; the error isn't shown to the user.
         */
        public void onError(Throwable e, int speed) {
            showSpeed(speed);
            progressBar.setIndeterminate(false);
            e.printStackTrace();
        }

        /**
         * Shows the task's final counts, and the row gets the task's total, the finished file's
         * size, for both fields.
         */
        public void onCompleted(BaseDownloadTask task, DownloadItem downloadItem) {
            if (progressText != null)
                progressText.setText(String.format("MB/%s  MB/%s", DownloadItem.formatSize(task.getSmallFileSoFarBytes()),
                        DownloadItem.formatSize(task.getSmallFileTotalBytes())));
            showSpeed(task.getSpeed());
            progressBar.setIndeterminate(false);
            progressBar.setMax(task.getSmallFileTotalBytes());
            progressBar.setProgress(task.getSmallFileSoFarBytes());
            // Switches to the same finished view that onCreateView shows for a row with isDown ==
            // 1.
            openText.setVisibility(View.VISIBLE);
            if (!DownloadItem.isPlayableMedia(DownloadDialogFragment.this.url))
            {
                openText.setText(String.format("%s\n%s" ,"مسیر فایل",DownloadDialogFragment.this.filePath));
                openText.setCompoundDrawables(null, null, null, null);
            }
            fragmentRef.get().rootLayout.setVisibility(View.GONE);
            downloadItem.total = task.getSmallFileTotalBytes();
            downloadItem.sofar = task.getSmallFileTotalBytes();
            DownloadDao db = new DownloadDao(activity);
            db.open();
            db.updateProgress(downloadItem);
            db.close();

        }


    }
}
