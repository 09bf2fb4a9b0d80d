/*
 * Lists download records in a RecyclerView, one row per item, with a title, byte counts, a
 * progress bar, start and pause buttons, an open/play label and a delete icon. Each bind gives the
 * start and pause buttons a DownloadRowTag for that item. Start creates a FileDownloader task that
 * carries the tag, and every listener callback goes through the tag. The tag finds the row now
 * showing its item through the attached RecyclerView before it touches any view. Progress reaches
 * the database through DownloadDao on pause and on completion, and delete removes the files, the
 * record and the list entry.
 */
package com.valreria.download.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppSettings;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.valreria.download.db.DownloadDao;
import com.valreria.download.db.DownloadItem;
import com.valreria.player.Act_Video;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {
    /**
     * Stored as passed in, so the caller and the adapter share one list; the delete action removes
     * entries from it and start, complete and pause change fields on its item objects.
     */
    private List<DownloadItem> items;
    Context context;
    int layoutResId;
    /**
     * Static so the static holder class can read it; each adapter constructor overwrites it, and
     * holders read it when they are built, which is always after the adapter exists.
     */
    static Typeface typeface;
    AppSettings settings;
    /**
     * Null until onAttachedToRecyclerView runs; the row lookup in DownloadRowTag needs it, so a
     * download callback before attachment would have no view to search.
     */
    RecyclerView recyclerView;

    public DownloadAdapter(Context context, int layoutResId,
                           List<DownloadItem> items) {

        this.items = items;
        this.context = context;
        settings = new AppSettings(context);
        // The settings object is created here only to supply the shared typeface.
        typeface = settings.getTypeface();
        this.layoutResId = layoutResId;
    }

    @Override
    public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the row the parent's layout params;
        // the RecyclerView adds the view itself.
        View view = LayoutInflater.from(this.context).inflate(layoutResId, parent, false);
        return new DownloadViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DownloadViewHolder holder, final int position) {

        // Start and pause each get their own tag object with the same views, item and position;
        // each click handler reads the tag of the button that was clicked.
        holder.startButton.setTag(new DownloadRowTag(new WeakReference<DownloadViewHolder>(holder), holder.progressBar, holder.downloadedText
                , holder.speedText, holder.openText, holder.startButton, holder.pauseButton, items.get(position), position));
        holder.pauseButton.setTag(new DownloadRowTag(new WeakReference<DownloadViewHolder>(holder), holder.progressBar, holder.downloadedText
                , holder.speedText, holder.openText, holder.startButton, holder.pauseButton, items.get(position), position));

        // Pause starts disabled and is re-enabled below only when the item has a download id.
        holder.pauseButton.setEnabled(false);
        // The bind-time position is boxed into the tag; the open and delete handlers unbox it to
        // index the list.
        holder.deleteImage.setTag(position);
        holder.openText.setTag(position);
        holder.titleText.setText(String.format("%s : %s", items.get(position).namePost, items.get(position).label));
        holder.downloadedText.setText(String.format("sofar: %s total: %s", DownloadItem.formatSize(items.get(position).sofar), DownloadItem.formatSize(items.get(position).total)));
        // The bar is scaled to the stored total so a paused item reopens at its saved fraction,
        // e.g. total 1000 and sofar 250 shows a quarter-full bar.
        holder.progressBar.setMax(items.get(position).total);
        holder.progressBar.setProgress(items.get(position).sofar);

        // isDown of 1 marks a finished item: buttons and bar are hidden and the open label is
        // shown. Any other value shows the download controls.
        if (items.get(position).isDown == 1) {
            holder.buttonsLayout.setVisibility(View.GONE);
            holder.openText.setVisibility(View.VISIBLE);
            // Playability is judged here from the local path; a non-playable file gets a text
            // label with its path and no icon.
            if (!DownloadItem.isPlayableMedia(items.get(position).localPath)) {
                holder.openText.setText(String.format("%s\n%s", "مسیر فایل", items.get(position).localPath));
                // Clearing the drawables removes a play icon that a reused row may still carry
                // from a playable item.
                holder.openText.setCompoundDrawables(null,null,null,null);

            } else {
                holder.openText.setText(String.format("%s", "پخش"));
                Drawable playIcon = context.getResources().getDrawable(R.drawable.ic_play_circle);
                // The intrinsic-bounds variant is needed because a drawable fresh from resources
                // has no bounds, and plain setCompoundDrawables would not draw it.
                holder.openText.setCompoundDrawablesWithIntrinsicBounds(playIcon,null,null,null);

            }
            holder.progressBar.setVisibility(View.GONE);
        } else {
            // Unfinished items must undo the hidden state a reused row may keep from a finished
            // item.
            holder.buttonsLayout.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.openText.setVisibility(View.GONE);
        }

        // A downloadId of -1 means no id has been recorded for this item; pause is enabled only once a
        // start click has stored one.
        if (items.get(position).downloadId != -1)
            holder.pauseButton.setEnabled(true);
        else {
            holder.pauseButton.setEnabled(false);
            // A reused row may still have start disabled by another item's start.
            holder.startButton.setEnabled(true);
        }

        // The listener is rebuilt on every bind, so it always closes over this bind's adapter
        // state; the item itself is read from the clicked view's tag.
        holder.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final DownloadRowTag tag = (DownloadRowTag) v.getTag();
                tag.pauseButton.setEnabled(true);
                // Swapping the buttons at once blocks a second start before the rebind runs.
                tag.startButton.setEnabled(false);

                // The tag set on the task is what each callback gets back through task.getTag().
                // The false flag makes localPath a file path, not a directory. The other two
                // settings limit how often progress and speed are reported.
                final int id = FileDownloader.getImpl()
                        .create(tag.item.url)
                        .setPath(tag.item.localPath, false).setCallbackProgressTimes(300).setMinIntervalUpdateSpeed(400)
                        .setTag(tag)
                        .setListener(new FileDownloadSampleListener() {
                            @Override
                            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                super.pending(task, soFarBytes, totalBytes);
                                ((DownloadRowTag) task.getTag()).showFileName(task);
                            }

                            @Override
                            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                super.progress(task, soFarBytes, totalBytes);
                                ((DownloadRowTag) task.getTag()).updateProgress(soFarBytes, totalBytes, task.getSpeed());
                            }

                            @Override
                            protected void error(BaseDownloadTask task, Throwable e) {
                                super.error(task, e);
                                ((DownloadRowTag) task.getTag()).showError(e, task.getSpeed());
                            }

                            @Override
                            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                                super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                                ((DownloadRowTag) task.getTag()).showName(etag, task.getFilename());
                            }

                            @Override
                            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                super.paused(task, soFarBytes, totalBytes);
                                ((DownloadRowTag) task.getTag()).saveProgress(task.getSpeed());
                            }

                            @Override
                            protected void completed(BaseDownloadTask task) {
                                super.completed(task);
                                // isDown is set on the list's own item object, so the next bind of
                                // this position shows the finished layout.
                                tag.item.isDown = 1;
                                ((DownloadRowTag) task.getTag()).onCompleted(task, tag.item);
                            }

                            @Override
                            protected void warn(BaseDownloadTask task) {
                                super.warn(task);
                                ((DownloadRowTag) task.getTag()).stopIndeterminate();
                            }
                        }).start();

                // The returned id is stored on the same item object the list holds, so the rebind
                // below sees downloadId != -1 and enables pause for this row.
                tag.item.downloadId = id;

                // A full rebind rebuilds every row's tags and reapplies the downloadId check above.
                notifyDataSetChanged();
            }
        });

        holder.pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DownloadRowTag tag = (DownloadRowTag) v.getTag();
                tag.pauseButton.setEnabled(false);
                tag.startButton.setEnabled(true);
                // The id comes from the list item at the bind-time position, the same object whose
                // downloadId the start handler set.
                FileDownloader.getImpl().pause(items.get(tag.position).downloadId);
            }
        });


        holder.openText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The position is the one recorded at bind time.
                int pos = (int) view.getTag();

                // Here playability is judged from the remote URL, and the video screen is given
                // the URL, label and post name as extras rather than the local file.
                if (DownloadItem.isPlayableMedia(items.get(pos).url)) {
                    Intent intent = new Intent(context, Act_Video.class);
                    intent.putExtra("ext_url", items.get(pos).url);
                    intent.putExtra("ext_lable", items.get(pos).label);
                    intent.putExtra("ext_namepost", items.get(pos).namePost);
                    context.startActivity(intent);
                } else {

                    // A file URI for the downloaded copy is what the viewing intent receives.
                    Uri uri = Uri.fromFile(new File(items.get(pos).localPath));
                    String mimeType = DownloadItem.getMimeType(items.get(pos).url);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // setType alone would clear the data URI, so both are set together
                    intent.setDataAndType(uri, mimeType);
                    // The chooser lets the user pick among the apps that accept this URI and MIME
                    // type.
                    context.startActivity(Intent.createChooser(intent,"Open file with"));
                }

            }
        });


        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured from the tag when the icon is clicked and used inside
                // the dialog callback, so both refer to the same bind-time index.
                final int position = (int) v.getTag();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(String.format("%s %s", items.get(position).label, "حذف گردد؟"));
                builder.setPositiveButton("حذف", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
//                      delete from sdcard and db
                        File file = new File(items.get(position).localPath);
                        // The downloader keeps an unfinished file beside the target with a ".temp"
                        // suffix; both are removed so neither a finished nor a partial copy
                        // remains.
                        File tempFile = new File(items.get(position).localPath + ".temp");
                        if (file.exists()) {
                            file.delete();
                        }
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }

                        // Every DAO use in this class opens and closes its own connection around a
                        // single operation.
                        DownloadDao dao = new DownloadDao(context);
                        dao.open();
                        dao.deleteDownload(items.get(position));
                        dao.close();
                        Toast.makeText(context, String.format("%s %s", items.get(position).label, "حذف شد."),
                                Toast.LENGTH_SHORT).show();
                        // remove(Object) drops the first element equal to this item; the full
                        // rebind then renumbers every row's position tags.
                        items.remove(items.get(position));
                        notifyDataSetChanged();
                    }
                });
                // The negative button has an empty handler, so it only dismisses the dialog.
                builder.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                builder.create().show();
            }
        });


    }

    public static class DownloadViewHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;
        TextView titleText;
        TextView downloadedText;
        TextView speedText;
        TextView openText;
        Button startButton;
        Button pauseButton;
        LinearLayout buttonsLayout;
        ImageView deleteImage;

        /**
         * Looks up every row view once; all text views except the delete icon receive the
         * adapter's static typeface.
         */
        DownloadViewHolder(View view) {
            super(view);

            progressBar = (ProgressBar) view.findViewById(R.id.cell_adp_progress);
            titleText = (TextView) view.findViewById(R.id.cell_adp_title);
            titleText.setTypeface(DownloadAdapter.typeface);
            downloadedText = (TextView) view.findViewById(R.id.cell_adp_TextView_down);
            downloadedText.setTypeface(DownloadAdapter.typeface);
            speedText = (TextView) view.findViewById(R.id.cell_adp_TextView_speed);
            speedText.setTypeface(DownloadAdapter.typeface);
            startButton = (Button) view.findViewById(R.id.cell_adp_btn_start);
            startButton.setTypeface(DownloadAdapter.typeface);
            pauseButton = (Button) view.findViewById(R.id.cell_adp_btn_pause);
            pauseButton.setTypeface(DownloadAdapter.typeface);
            deleteImage = (ImageView) view.findViewById(R.id.cell_adp_img_del);
            openText = (TextView) view.findViewById(R.id.cell_adp_open);
            openText.setTypeface(DownloadAdapter.typeface);
            buttonsLayout = (LinearLayout) view.findViewById(R.id.cell_adp_ln1);
        }
    }


    /**
     * This is an inner class so it can use the adapter's context for the DAO and resources; it
     * keeps references to the row views plus a weak reference to the holder, and points them at
     * the row that shows its item when a callback comes.
     */
    public class DownloadRowTag {
        private ProgressBar progressBar;
        private TextView fileNameText;
        private TextView sizeText;
        private TextView speedText;
        private TextView openText;
        private Button startButton;
        private Button pauseButton;
        private DownloadItem item;
        private WeakReference<DownloadViewHolder> holderRef;
        /**
         * Bind-time index, read by the pause handler to find the item's download id.
         */
        private int position;

        /**
         * These fields cache the last values passed to updateProgress; saveProgress copies them
         * into the item.
         */
        private int totalBytes = 0;
        /**
         * Both counters stay 0 until the first progress callback, so a pause before any progress
         * saves 0 and 0.
         */
        private int soFarBytes = 0;

        /**
         * No constructor argument fills the file-name view; only the holder reference, row views,
         * item and position are stored.
         */
        public DownloadRowTag(WeakReference<DownloadViewHolder> holderRef, ProgressBar progressBar
                , TextView sizeText, TextView speedText, TextView openText, Button startButton, Button pauseButton, DownloadItem item, int position) {
            this.holderRef = holderRef;
            this.progressBar = progressBar;
            this.sizeText = sizeText;
            this.speedText = speedText;
            this.openText = openText;
            this.item = item;
            this.startButton = startButton;
            this.pauseButton = pauseButton;
            this.position = position;
        }

        /**
         * The speed value is shown as a whole number with a KB/s unit, e.g. 120 shows "120KB/s".
         */
        private void showSpeed(int speed) {
            speedText.setText(String.format("%dKB/s", speed));
        }

        /**
         * Rows are reused for other items as the list scrolls: this points the views at the row
         * now showing the item, and is false when none does.
         */
        private boolean findRow() {
            // indexOf uses equals, so the item is found wherever it now sits even after deletions
            // have shifted positions; a removed item gives -1 and no row.
            int at = items.indexOf(item);
            // findViewHolderForAdapterPosition returns null for an off-screen position, which ends
            // the lookup.
            DownloadViewHolder holder = at < 0 ? null : (DownloadViewHolder) recyclerView.findViewHolderForAdapterPosition(at);
            if (holder == null)
                return false;
            holderRef = new WeakReference<DownloadViewHolder>(holder);
            progressBar = holder.progressBar;
            sizeText = holder.downloadedText;
            speedText = holder.speedText;
            openText = holder.openText;
            return true;
        }

        public void updateProgress(int soFar, int total, int speed) {
            // The counters are cached before the row lookup so saveProgress has the latest figures
            // even while the row is off-screen.
            totalBytes = total;
            soFarBytes = soFar;
            if (!findRow())
                return;

            // A total of -1 means the size is unknown: e.g. updateProgress(2048, -1, 50) turns the
            // bar indeterminate, shows "50KB/s" and leaves the max unchanged.
            if (total == -1) {
                progressBar.setIndeterminate(true);
            } else {
                progressBar.setMax(total);
                progressBar.setProgress(soFar);
            }

            showSpeed(speed);
            if (sizeText != null) {
                sizeText.setText(String.format("sofar: %s total: %s", DownloadItem.formatSize(soFar), DownloadItem.formatSize(total)));
            }
        }

        public void showFileName(BaseDownloadTask task) {
            if (fileNameText != null)
                fileNameText.setText(task.getFilename());
        }

        /**
         * This persists the cached progress, not the arguments, then shows the given speed and
         * ends indeterminate mode.
         */
        public void saveProgress(int speed) {
            // The database write happens before the row lookup, so progress is saved even when no
            // row shows the item.
            item.total = totalBytes;
            item.sofar = soFarBytes;
            DownloadDao dao = new DownloadDao(context);
            dao.open();
            dao.updateProgress(item);
            dao.close();

            if (!findRow())
                return;
            showSpeed(speed);
            progressBar.setIndeterminate(false);
        }

        public void showName(String etag, String fileName) {
            if (fileNameText != null)
                fileNameText.setText(fileName);
        }

        /**
         * Only the visible row is changed; nothing is saved.
         */
        public void stopIndeterminate() {
            if (findRow())
                progressBar.setIndeterminate(false);
        }

        /**
         * The stack trace is printed whether or not a row shows the item; no progress is saved on
         * error.
         */
        public void showError(Throwable e, int speed) {
            if (findRow()) {
                showSpeed(speed);
                progressBar.setIndeterminate(false);
            }
            e.printStackTrace();
        }

        /**
         * The item passed in is the start tag's item, the same object the list holds, with isDown
         * already set to 1 by the listener.
         */
        public void onCompleted(BaseDownloadTask task, DownloadItem item) {
            if (findRow()) {
                if (sizeText != null) {
                    // The row text and bar here use the task's own figures, as does the record
                    // saved below.
                    sizeText.setText(String.format("sofar: %s total: %s", DownloadItem.formatSize(task.getSmallFileSoFarBytes()), DownloadItem.formatSize(task.getSmallFileTotalBytes())));
                }
                showSpeed(task.getSpeed());
                progressBar.setIndeterminate(false);
                progressBar.setMax(task.getSmallFileTotalBytes());
                progressBar.setProgress(task.getSmallFileSoFarBytes());
                // The label is chosen from the local path, as in onBindViewHolder, so the finished
                // row matches what a later bind shows.
                openText.setVisibility(View.VISIBLE);

                    if (!DownloadItem.isPlayableMedia(item.localPath)) {
                        openText.setText(String.format("%s\n%s", "مسیر فایل", item.localPath));
                        openText.setCompoundDrawables(null,null,null,null);

                    } else {
                        openText.setText(String.format("%s", "پخش"));
                        Drawable playIcon = context.getResources().getDrawable(R.drawable.ic_play_circle);
                        openText.setCompoundDrawablesWithIntrinsicBounds(playIcon,null,null,null);

                    }
                // holderRef here is the holder findRow just stored, the one now showing this item.
                holderRef.get().buttonsLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
            // The record is updated even when no row shows the item; isDown, set before this call,
            // is part of the item handed to the DAO.
            item.total = task.getSmallFileTotalBytes();
            // Both fields take the task's total, the finished file's size, so the stored record
            // reads as fully downloaded; e.g. a 5000-byte file stores sofar 5000 and total 5000.
            item.sofar = task.getSmallFileTotalBytes();

            DownloadDao dao = new DownloadDao(context);
            dao.open();
            dao.updateProgress(item);
            dao.close();


        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The reference is kept so DownloadRowTag callbacks can find rows by adapter position.
        this.recyclerView = recyclerView;
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // Reads the shared list's size each time, so removals by the delete action change the
        // count at once.
        return items.size();
    }
}
