/*
 * Full-screen image picker: onCreate starts a background scan of external storage for image files
 * and shows the results in a three-column grid through ImageAdapter. Picks go into the static
 * selectedImages list, which the adapter edits directly. ScanTask fills scannedImages off the main
 * thread and copies it into images, the list the adapter holds, only in onPostExecute, which then
 * hides the progress bar and refreshes the grid. The confirm button, the close icon and the back
 * press report to the GalleryListener according to the static firstLaunch flag and whether
 * anything is picked.
 */
package com.pelveno.converter.maker.imagetopdf.gallery;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazic.ads.util.n;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.pelveno.converter.maker.imagetopdf.MyActivity.ImageToPdfActivity;
import com.pelveno.converter.maker.imagetopdf.R;
import com.pelveno.converter.maker.imagetopdf.helper.AppHelper;

import d.b.b.e.c_2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryDialog extends Dialog {

    RecyclerView recyclerView;
    ImageAdapter adapter;
    /**
     * Static, so it outlives any one dialog and is the same list ImageAdapter edits; it holds file
     * paths in pick order, and a path's index plus one is the number shown on its cell.
     */
    public static List<String> selectedImages = new ArrayList<>();
    List<ImageItem> images;
    /**
     * Written only by scanDirectory on the ScanTask worker thread, so background writes never
     * touch the list the grid is drawing.
     */
    List<ImageItem> scannedImages = new ArrayList<>();
    ProgressBar progressBar;
    FrameLayout adContainer;
    GalleryListener listener;
    ImageToPdfActivity activity;


    /**
     * Set true again on every onCreate and cleared only by the ll_recently2 click; it decides
     * whether close, back and confirm still call onClose.
     */
    public static boolean firstLaunch = true;

    String pngExtension = ".png";
    String jpgExtension = ".jpg";
    String pngUpperExtension = ".PNG";
    String jpegUpperExtension = ".JPEG";
    String jpgUpperExtension = ".JPG";

    /**
     * A class with empty bodies rather than an interface, so a caller overrides only the callbacks
     * it needs.
     */
    public static class GalleryListener {
        public void onOpenSelected() {
        }

        public void onClose() {
        }
    }

    public GalleryDialog(Context context, GalleryListener listener, ImageToPdfActivity act) {
        super(context, R.style.full_screen_dialog);
        this.listener = listener;
        this.activity = act;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getContext().getResources().getColor(R.color.white));
        getWindow().setNavigationBarColor(getContext().getResources().getColor(R.color.black));
        firstLaunch = true;

        images = new ArrayList<>();
        adapter = new ImageAdapter(getContext(), images);

        progressBar = findViewById(R.id.progress_file);

        recyclerView = findViewById(R.id.rcvImage);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(images.size());

        recyclerView.setAdapter(adapter);

        // The grid stays empty and the progress bar visible until onPostExecute fills images.
        new ScanTask().execute();
        findViewById(R.id.ll_recently2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trace: with firstLaunch set, a tap with nothing picked calls onClose and a tap
                // with picks calls onOpenSelected, and either clears firstLaunch; after that, an
                // empty selection only dismisses. The dismiss after the branch runs in every case.
                if (firstLaunch) {
                    firstLaunch = false;
                    if (selectedImages.size() == 0) {
                        listener.onClose();
                    } else {
                        listener.onOpenSelected();
                    }
                } else {
                    if (selectedImages.size() == 0) {
                        dismiss();
                    } else {
                        listener.onOpenSelected();
                    }
                }
                dismiss();
            }
        });
        findViewById(R.id.imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon calls onClose only while firstLaunch holds and never calls
                // onOpenSelected, whatever is picked.
                if (firstLaunch) {
                    listener.onClose();
                }
                dismiss();
            }
        });
        getWindow().getDecorView();
        adContainer = findViewById(R.id.fr_ads);
        loadNativeAd();
    }

    private void loadNativeAd() {

        if (AppHelper.isNetworkAvailable(activity)) {
            try {
                n.p().D(activity, activity.getString(R.string.native_image_to_PDF), new c_2() {

                    @Override
                    public void a() {
                        adContainer.removeAllViews();
                    }

                    @Override
                    public void c(NativeAd nativeAd) {
                        // Inflated without a parent and added after removeAllViews, so the
                        // container holds at most one ad view; n.p().F then receives both the ad
                        // and that view.
                        NativeAdView nativeAdview = (NativeAdView) LayoutInflater.from(activity)
                                .inflate(R.layout.ads_native_language2, null);
                        adContainer.removeAllViews();
                        adContainer.addView(nativeAdview);
                        n.p().F(nativeAd, nativeAdview);
                    }
                });
                // Skips the clear below once the request was issued without throwing.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // No network or the ad request failed: leave the container empty
        adContainer.removeAllViews();
    }

    @Override
    public void show() {
        super.show();
        // Must follow super.show(): the first show runs onCreate, which creates adapter, so
        // calling notify earlier would hit a null adapter. Clearing here drops picks left in the
        // static list by an earlier session.
        selectedImages.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // With firstLaunch set and nothing picked, only onClose runs and this method does not
        // dismiss the dialog; with picks, or once firstLaunch is cleared, back behaves as the
        // default.
        if (firstLaunch) {
            if (selectedImages.size() > 0) {
                super.onBackPressed();
            } else {
                listener.onClose();
            }
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    void onScanFinished() {
        progressBar.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();

    }

    /**
     * Walks external storage from its root into a separate list, then replaces the shared image
     * list with it on the main thread.
     */
    public class ScanTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... voids) {
            // Cleared first so that running the task again does not append duplicates.
            scannedImages.clear();
            scanDirectory(Environment.getExternalStorageDirectory());
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // Refilled in place rather than reassigned, because the adapter holds this same list
            // object.
            images.clear();
            images.addAll(scannedImages);
            onScanFinished();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

    }

    /**
     * Depth-first recursion; listFiles returns null for a path it cannot list, and that path is
     * then skipped. The dot test covers the whole path, so a folder named a.b is skipped along
     * with everything under it.
     */
    public void scanDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Skip directories whose path contains a dot
                    if (!file.getPath().contains(".")) {

                        scanDirectory(file);
                    }
                } else {
                    // Matching is case-sensitive: photo.png and photo.JPG match, while photo.Jpg
                    // and photo.jpeg do not.
                    if (file.getName().endsWith(pngExtension) || file.getName().endsWith(jpgExtension) || file.getName().endsWith(pngUpperExtension) || file.getName().endsWith(jpegUpperExtension)
                            || file.getName().endsWith(jpgUpperExtension)) {
                        scannedImages.add(new ImageItem(file.getPath()));
                    }
                }
            }
        }
    }


}
