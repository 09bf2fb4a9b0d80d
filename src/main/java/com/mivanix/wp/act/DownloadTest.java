/*
 * Exercises the FileDownloader library with one fixed remote file and three buttons. Start creates
 * a task that saves into a SampleApp folder on external storage and attaches a DownloadViewUpdater
 * as the task tag. The listener takes that tag back out on every callback and forwards the event
 * to it; the updater updates the progress bar, speed text and file name and shows Snackbar
 * messages. taskId and filePath are shared between the buttons: start sets taskId, the connected
 * callback replaces filePath with the real target file, and pause and delete act on those values.
 */
package com.mivanix.wp.act;

import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivanix.wp.R;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class DownloadTest extends AppCompatActivity {
    Button startButton;
    Button pauseButton;
    Button deleteButton;
    TextView fileNameText;
    TextView speedText;
    ProgressBar progressBar;
    private int taskId;
    private String downloadPath;
    private String filePath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_test);
        // setPath with true treats this as a directory, so filePath starts as the folder path and
        // becomes the real file only once connected fires; until then delete acts on the directory
        // path.
        downloadPath= Environment.getExternalStorageDirectory()+"/SampleApp";
        filePath = downloadPath;
        startButton = (Button) this.findViewById(R.id.start_btn_1);
        pauseButton = (Button) this.findViewById(R.id.pause_btn_1);
        deleteButton = (Button) this.findViewById(R.id.delete_btn_1);
        fileNameText=( TextView ) this.findViewById(R.id.filename_tv_1);
        speedText=(TextView) this.findViewById(R.id.speed_tv_1);
        progressBar=(ProgressBar)this.findViewById(R.id.progressBar_1);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The updater holds the activity only weakly, so Snackbar messages are skipped
                // once the activity is gone. The id passed in is the constant 1, not the task's
                // id, so every message prints 1.
                DownloadViewUpdater downloadViewUpdater = new DownloadViewUpdater(new WeakReference<DownloadTest>(DownloadTest.this), progressBar,
                         null, speedText, 1);
                downloadViewUpdater.setFileNameView(fileNameText);
                 // setCallbackProgressTimes(300) caps progress callbacks at about 300 per
                 // download, and setMinIntervalUpdateSpeed(400) recomputes the speed at most every
                 // 400 ms. start returns the id that pause uses, and each press of start
                 // overwrites it.
                 taskId = FileDownloader.getImpl()
                        .create("https://as9.cdn.asset.aparat.com/aparat-video/ee8171a6aa16f786579706e042db0f779816891-240p__71777.mp4")
                        .setPath(downloadPath, true)
                        .setCallbackProgressTimes(300)
                        .setMinIntervalUpdateSpeed(400)
                        .setTag(downloadViewUpdater)
                        .setListener(new FileDownloadSampleListener() {

                            @Override
                            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                super.pending(task, soFarBytes, totalBytes);
                                ((DownloadViewUpdater) task.getTag()).onPending(task);
                            }

                            @Override
                            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                super.paused(task, soFarBytes, totalBytes);
                                ((DownloadViewUpdater) task.getTag()).onPaused(task.getSpeed());
                            }

                            @Override
                            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                super.progress(task, soFarBytes, totalBytes);
                                ((DownloadViewUpdater) task.getTag()).onProgress(soFarBytes, totalBytes, task.getSpeed());
                            }

                            @Override
                            protected void error(BaseDownloadTask task, Throwable e) {
                                super.error(task, e);
                                ((DownloadViewUpdater) task.getTag()).onError(e, task.getSpeed());
                            }

                            @Override
                            protected void completed(BaseDownloadTask task) {
                                super.completed(task);
                                ((DownloadViewUpdater) task.getTag()).onCompleted(task);
                            }

                            @Override
                            protected void warn(BaseDownloadTask task) {
                                super.warn(task);
                                ((DownloadViewUpdater) task.getTag()).onWarn();
                            }

                            @Override
                            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                                super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                                // connected is the first callback that knows the final target
                                // path, because the path was given as a directory and the file
                                // name comes from the response.
                                filePath = task.getTargetFilePath();
                                ((DownloadViewUpdater) task.getTag()).setFileName(etag, task.getFilename());
                            }
                        }).start();

            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the most recently started task; before any start, taskId is still 0.
                FileDownloader.getImpl().pause(taskId);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes both the target file and the temporary file that FileDownloadUtils
                // derives from it, so a partial download leaves nothing behind. File.delete
                // returns false instead of throwing when a file is missing.
                File file = new File(filePath);
                file.delete();
                file = new File(FileDownloadUtils.getTempPath(filePath));
                file.delete();

            }
        });
    }
    /**
     * Holds the views of one download and turns listener events into UI changes; the listener
     * retrieves it from the task tag on every callback.
     */
    public class DownloadViewUpdater {
        private WeakReference<DownloadTest> activityRef;
        private ProgressBar progressBar;
        private TextView sofarText;

        private TextView fileNameText;
        private TextView speedText;

        private int taskId;

        public DownloadViewUpdater(WeakReference<DownloadTest> activityRef, ProgressBar progressBar, TextView sofarText, TextView speedText, int taskId) {
            this.activityRef = activityRef;
            this.progressBar = progressBar;
            this.sofarText = sofarText;
            this.taskId = taskId;
            this.speedText = speedText;
        }
        public void setFileNameView(TextView fileNameText) {
            this.fileNameText = fileNameText;
        }
        private void updateSpeed(int speed) {
            // Speed is shown as reported, so a speed of 512 is displayed as "512KB/s".
            speedText.setText(String.format("%dKB/s", speed));
        }

        public void onProgress(int soFarBytes, int totalBytes, int speed) {
            // A totalBytes of -1 means the length is unknown, so the bar switches to
            // indeterminate. Otherwise max is set to the total and progress to the bytes so far;
            // for example, 2,500,000 of 10,000,000 fills a quarter of the bar.
            if (totalBytes == -1) {
                progressBar.setIndeterminate(true);
            } else {
                progressBar.setMax(totalBytes);
                progressBar.setProgress(soFarBytes);
            }
            updateSpeed(speed);
            // The start button passes null for sofarText, so in this activity this text is never
            // set.
            if (sofarText != null) {
                sofarText.setText(String.format("sofar: %d total: %d",
                        soFarBytes, totalBytes));
            }
        }

        public void onPending(BaseDownloadTask task) {
            if (fileNameText != null) {
                fileNameText.setText(task.getFilename());
            }
        }

        /**
         * Paused, warn and error all clear the indeterminate state, so a bar made indeterminate by
         * an unknown length stops animating.
         */
        public void onPaused(int speed) {
            showMessage(String.format("paused %d", taskId));
            updateSpeed(speed);
            progressBar.setIndeterminate(false);

        }

        public void setFileName(String etag, String filename) {
            if (fileNameText != null) {
                fileNameText.setText(filename);
            }
        }

        public void onWarn() {
            showMessage(String.format("warn %d", taskId));
            progressBar.setIndeterminate(false);
        }

        public void onError(Throwable e, int speed) {
            showMessage(String.format("error %d %s", taskId, e));
            updateSpeed(speed);
            progressBar.setIndeterminate(false);
            e.printStackTrace();

        }

        /**
         * Sets the bar and text from the task's final byte counts, so the result does not depend
         * on how many progress callbacks arrived.
         */
        public void onCompleted(BaseDownloadTask task) {
            showMessage(String.format("completed %d %s", taskId, task.getTargetFilePath()));

            if (sofarText != null) {
                sofarText.setText(String.format("sofar: %d total: %d",
                        task.getSmallFileSoFarBytes(), task.getSmallFileTotalBytes()));
            }
            updateSpeed(task.getSpeed());
            progressBar.setIndeterminate(false);
            progressBar.setMax(task.getSmallFileTotalBytes());
            progressBar.setProgress(task.getSmallFileSoFarBytes());

        }

        /**
         * Returns silently once the activity has been collected; otherwise the Snackbar is
         * anchored to the start button.
         */
        private void showMessage(String message) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }

            Snackbar.make(activityRef.get().startButton,
                    message, Snackbar.LENGTH_LONG).show();
        }
    }
}
