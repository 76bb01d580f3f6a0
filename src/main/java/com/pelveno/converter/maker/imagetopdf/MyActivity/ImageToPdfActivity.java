/*
 * Lets the user build an ordered set of images and export them as a PDF. The images are shown two
 * ways: a horizontal thumbnail strip (RecyclerView) and a paged preview (ViewPager2). Both
 * adapters read the same imageItems list, and SelectImageAdapter.selectedPosition, together with
 * each item's selected flag, marks the current page. Every add, delete, undo, drag or swipe
 * updates those values and then notifies the adapters. Images arrive from GalleryDialog or through
 * onActivityResult for request code 2134. Deleted items are stacked in removedImages so that undo
 * can reinsert them. Done asks for a file name, and then startExport fills the static export
 * fields and hands off to ExportImageLoadingScreen.
 */
package com.pelveno.converter.maker.imagetopdf.MyActivity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.amazic.ads.util.AdManager;
import com.pelveno.converter.maker.imagetopdf.R;
import com.pelveno.converter.maker.imagetopdf.adapter.ItemTouchCallback;
import com.pelveno.converter.maker.imagetopdf.adapter.SelectImageAdapter;
import com.pelveno.converter.maker.imagetopdf.adapter.ViewImageAdapter;
import com.pelveno.converter.maker.imagetopdf.base.BasicActivity;
import com.pelveno.converter.maker.imagetopdf.gallery.GalleryDialog;
import com.pelveno.converter.maker.imagetopdf.gallery.ImageViewerDialog;
import com.pelveno.converter.maker.imagetopdf.fragment.AllFilesFragment;
import com.pelveno.converter.maker.imagetopdf.helper.FileHelper;
import com.pelveno.converter.maker.imagetopdf.helper.FilePathResolver;
import com.pelveno.converter.maker.imagetopdf.gallery.ImageItem;
import com.pelveno.converter.maker.imagetopdf.model.RemovedImage;
import com.pelveno.converter.maker.imagetopdf.model.PdfSettings;
import com.pelveno.converter.maker.imagetopdf.util.AppSettings;
import com.pelveno.converter.maker.imagetopdf.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageToPdfActivity extends BasicActivity {

    /**
     * Backing list shared by both adapters, so the thumbnail strip and the pager always show the
     * same order. Any change to it must be followed by a notify on both adapters, or one view will
     * go stale.
     */
    List<ImageItem> imageItems;
    SelectImageAdapter imageAdapter;
    ViewImageAdapter pagerAdapter;

    RecyclerView selectRecyclerView;
    ViewPager2 viewPager;

    GalleryDialog imagePickerDialog;

    /**
     * Undo stack of deleted images, each stored with the index it had when removed. The undo
     * button reinserts the most recent entry and pops it.
     */
    List<RemovedImage> removedImages;

    TextView pageCounterText;
    CardView recentCard;
    LinearLayout recentLayout;
    private int pageColor;
    private SharedPreferences preferences;
    /**
     * Private and not reassigned in this class, so startExport always passes the empty string as
     * the user password.
     */
    private String password = "";
    /**
     * Builds the file-name dialog shown by Done. Cancel just dismisses it. Confirm exports only
     * when FileHelper.validateName accepts the typed name against AllFilesFragment.allFiles. When
     * the name is rejected, the dialog stays open so the user can edit it.
     */
    private void showRenameDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_pdf_to_doc_image);
        // A transparent window background lets the layout's own shape show through. Full width
        // with wrapped height sizes the dialog to its content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView btn_cancel = dialog.findViewById(R.id.btn_cancel);
        TextView btn_confirm = dialog.findViewById(R.id.btn_confirm);
        EditText fileNameEdit = dialog.findViewById(R.id.edt_name_file);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation checks the raw text, but the export below uses the trimmed text. A
                // name with leading or trailing spaces is therefore checked in a different form
                // from the one actually used.
                if(FileHelper.validateName(ImageToPdfActivity.this, fileNameEdit.getText().toString(), AllFilesFragment.allFiles)){
                    String path = fileNameEdit.getText().toString().trim();
                    startExport(false, path);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Gathers everything the export needs into the static exportConfig, imagePaths and
     * storageLocation fields, then replaces this screen with ExportImageLoadingScreen. The page
     * colour and storage location are reread from the default SharedPreferences on every call. The
     * isLock argument is not read here.
     */
    private  void startExport(boolean isLock, String path){
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        pageColor = preferences.getInt("DefaultPageColorITP", Color.WHITE);
        // Falls back to AppUtils' PDF directory when no storage location has been saved.
        storageLocation = preferences.getString("storage_location", AppUtils.getInstance().getPdfDirectory());
        exportConfig = new PdfSettings();
        // imagePaths is static and outlives this activity. Without this clear, a second export
        // would also carry the paths from the earlier one.
        imagePaths.clear();
        // Copies paths in the current list order, so a drag in the thumbnail strip changes the
        // page order of the output.
        for (ImageItem image : imageItems) {
            imagePaths.add(image.path);
        }

        exportConfig.setImagePaths(imagePaths);
        exportConfig.setOutputName("A4");
        exportConfig.setOwnerPassword(AppSettings.getInstance().ownerPassword);
        exportConfig.setUserPassword(password);
        exportConfig.setAuthor("PDF Converter");
        exportConfig.setOrientation(pageColor);
        exportConfig.setPath(path);

        startActivity(new Intent(this, ExportImageLoadingScreen.class));
        // Finishing means Back from the loading screen does not return to this editor.
        finish();
    }

    /**
     * Handles picker results for request code 2134. If ClipData is present, it appends every clip
     * item. If not and the result is not RESULT_OK, it appends the single getData URI. When
     * neither branch returns, the second block tries getData again. Any exception is printed and
     * swallowed, and the activity closes if the list is still empty afterwards.
     */
    @SuppressLint("NotifyDataSetChanged")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 2134) {
                if (data != null) {
                    if (resultCode == RESULT_OK) {
                        if (data.getClipData() != null) {
                            int itemCount = data.getClipData().getItemCount();
                            for (int i = 0; i < itemCount; i++) {
                                // FilePathResolver turns each content URI into a file path, which
                                // is what ImageItem and the export store.
                                String imagePath = FilePathResolver.getPath(getBaseContext(), data.getClipData().getItemAt(i).getUri());
                                ImageItem singleImage = new ImageItem(imagePath, false);
                                imageItems.add(singleImage);
                            }
                            // selectedPosition -1 means the list had no selection before this
                            // batch. Example: empty list, three images picked, so selection
                            // becomes 0, item 0 is flagged, and the counter reads "1 of 3".
                            if (imageAdapter.selectedPosition == -1) {
                                imageAdapter.selectedPosition = 0;
                                if (imageItems.size() > 0) {
                                    imageItems.get(0).selected = true;
                                    pageCounterText.setText("1" + " " + getString(R.string.of) + " " + imageItems.size());
                                    recentCard.setVisibility(View.VISIBLE);
                                    recentLayout.setVisibility(View.VISIBLE);
                                }
                            }
                            imageAdapter.notifyDataSetChanged();
                            pagerAdapter.notifyDataSetChanged();
                            // Returning here skips both the fallback block and the empty-list
                            // finish check.
                            return;
                        }
                    } else if (data.getData() != null) {
                        String imagePath = FilePathResolver.getPath(getBaseContext(), data.getData());
                        ImageItem singleImage = new ImageItem(imagePath, false);
                        imageItems.add(singleImage);
                        if (imageAdapter.selectedPosition == -1) {
                            imageAdapter.selectedPosition = 0;
                            if (imageItems.size() > 0) {
                                imageItems.get(0).selected = true;
                                pageCounterText.setText("1" + " " + getString(R.string.of) + " " + imageItems.size());
                                recentCard.setVisibility(View.VISIBLE);
                                recentLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        imageAdapter.notifyDataSetChanged();
                        pagerAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
            // Reached when the first block did not return, for example RESULT_OK with a single
            // getData URI and no ClipData.
            if (requestCode == 2134) {
                if (data != null) {
                    String imagePath = FilePathResolver.getPath(getBaseContext(), data.getData());
                    ImageItem singleImage = new ImageItem(imagePath, false);
                    imageItems.add(singleImage);
                    if (imageAdapter.selectedPosition == -1) {
                        imageAdapter.selectedPosition = 0;
                        if (imageItems.size() > 0) {
                            imageItems.get(0).selected = true;
                            pageCounterText.setText("1" + " " + getString(R.string.of) + " " + imageItems.size());
                            recentCard.setVisibility(View.VISIBLE);
                            recentLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    imageAdapter.notifyDataSetChanged();
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty list after a cancelled or failed pick leaves nothing to edit, so the screen
        // closes.
        if (imageItems.size() == 0) {
            finish();
        }
    }

    /**
     * Static so the export screen can read it after this activity finishes. It is rebuilt by
     * startExport on every export.
     */
    public static ArrayList<String> imagePaths = new ArrayList<>();

    public static PdfSettings exportConfig;
    public static String storageLocation;

    /**
     * Wires the views, both adapters, drag-to-reorder, the page transformer, page-change syncing
     * and the button handlers. The gallery picker opens as the last step, so the user starts by
     * choosing images.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_to_pdf);
        AdManager.getInstance().loadBanner(this, getString(R.string.banner_all));
        pageCounterText = findViewById(R.id.tvNumber);
        recentCard = findViewById(R.id.cardView);
        recentLayout = findViewById(R.id.ll_recently);
        findViewById(R.id.back_export).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        removedImages = new ArrayList<>();
        imageItems = new ArrayList<>();
        // After a drag, only the two affected pages are refreshed, and the pager jumps to where
        // the item landed. enabled is set back to true on the adapter.
        imageAdapter = new SelectImageAdapter(this, imageItems, new SelectImageAdapter.ImageSelectListener() {
            @Override
            public void onItemMoved(int fromPosition, int toPosition) {

                pagerAdapter.notifyItemChanged(fromPosition);
                pagerAdapter.notifyItemChanged(toPosition);
                viewPager.setCurrentItem(toPosition, true);
                imageAdapter.enabled = true;
            }

            @Override
            public void onItemSelected(int position) {
                viewPager.setCurrentItem(position, true);
            }
        });
        selectRecyclerView = findViewById(R.id.rcvSelect);

        selectRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // A view cache of 100 here and an offscreen limit of 100 on the pager keep up to that many
        // items bound, instead of rebinding them while scrolling.
        selectRecyclerView.setItemViewCacheSize(100);
        selectRecyclerView.setHasFixedSize(true);
        selectRecyclerView.setAdapter(imageAdapter);

        // ItemTouchCallback turns drags on the thumbnail strip into moves handled by imageAdapter,
        // which reports back through onItemMoved.
        ItemTouchCallback callback = new ItemTouchCallback(imageAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(selectRecyclerView);

        pagerAdapter = new ViewImageAdapter(this, imageItems, new ViewImageAdapter.ImageClickListener() {
            @Override
            public void onImageClick(String image) {
                new ImageViewerDialog(ImageToPdfActivity.this, image, ImageToPdfActivity.this).show();
            }
        });
        viewPager = findViewById(R.id.viewPager2);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setClipToPadding(false);
        viewPager.setClipChildren(false);
        viewPager.setOffscreenPageLimit(100);
        // Child 0 of a ViewPager2 is its internal RecyclerView. Turning off overscroll there
        // removes the edge glow.
        viewPager.getChildAt(0).setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Pages are separated by a 40-pixel margin and shrink vertically as they move off centre.
        // Example: position 0 gives scale 1.0, position 0.5 gives 0.925, and position ±1 gives
        // 0.85.
        CompositePageTransformer compositePageTransformer = new CompositePageTransformer();
        compositePageTransformer.addTransformer(new MarginPageTransformer(40));
        compositePageTransformer.addTransformer(new ViewPager2.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                float r = 1 - Math.abs(position);
                page.setScaleY(0.85f + r * 0.15f);
            }
        });
        viewPager.setPageTransformer(compositePageTransformer);


        ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            // Keeps the thumbnail selection in step with the pager. It clears the old item's flag,
            // sets the new one, notifies both thumbnails, stores the new index, scrolls the strip
            // and updates the counter. Example: swiping to index 2 of 5 shows "3 of 5". With no
            // selection (-1), it hides the card and the recent-files row instead.
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (imageAdapter.selectedPosition >= 0) {
                    // With a single item left, index 0 is forced so the lookup below stays within
                    // the list.
                    if (imageItems.size() == 1) {
                        imageAdapter.selectedPosition = 0;
                    }
                    imageItems.get(imageAdapter.selectedPosition).selected = false;
                    imageItems.get(position).selected = true;
                    imageAdapter.notifyItemChanged(imageAdapter.selectedPosition);
                    imageAdapter.notifyItemChanged(position);
                    imageAdapter.selectedPosition = position;

                    selectRecyclerView.smoothScrollToPosition(position);
                    pageCounterText.setText((position + 1)+ " " + getString(R.string.of) + " " + imageItems.size());


                } else {
                    recentCard.setVisibility(View.INVISIBLE);
                    recentLayout.setVisibility(View.INVISIBLE);
                }

            }
        };
        viewPager.registerOnPageChangeCallback(pageChangeCallback);

        findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagePickerDialog.show();
            }
        });

        // Deletes the selected image and pushes its index and path onto the undo stack. Selection
        // moves to the previous item, or stays at 0 when the first item was deleted. Example: four
        // items with index 2 deleted leaves selection 1 and three items. The counter is reset to
        // "1 of n" regardless of the new selection.
        findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onClick(View v) {
                int index = imageAdapter.selectedPosition;
                if (index != -1) {
                    removedImages.add(new RemovedImage(index, imageItems.get(index).path));
                    imageItems.remove(imageAdapter.selectedPosition);
                    if (imageAdapter.selectedPosition > 0) {
                        imageAdapter.selectedPosition = imageAdapter.selectedPosition - 1;
                        imageItems.get(imageAdapter.selectedPosition).selected = true;
                        viewPager.setCurrentItem(imageAdapter.selectedPosition, true);
                    } else {
                        if (imageItems.size() >= 1) {
                            viewPager.setCurrentItem(0, true);
                            imageItems.get(0).selected = true;
                        }
                    }
                    pageCounterText.setText("1" + " " + getString(R.string.of) + " " + imageItems.size());

                    // An empty list returns selection to -1, the same "nothing selected" state
                    // used when adding images.
                    if (imageItems.size() == 0) {
                        imageAdapter.selectedPosition = -1;
                    }
                    imageAdapter.notifyDataSetChanged();
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        });

        // Undo: reinserts the last removed image at its recorded index, then fixes up the
        // selection. If the insert is at or before the selection, the selection moves right by
        // one, clamped to the last item. Otherwise it moves left by one, clamped to 0. Example:
        // selection 1 with an image restored at index 0 gives selection 2. A restore into an empty
        // list selects index 0.
        findViewById(R.id.imageView).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onClick(View v) {
                if (removedImages.size() > 0) {
                    imageItems.add(removedImages.get(removedImages.size() - 1).position, new ImageItem(removedImages.get(removedImages.size() - 1).path, false));
                    // When the list was empty, this restore created its only item, so selection is
                    // set to 0 before the index comparison below.
                    if (imageItems.size() == 1) {
                        imageAdapter.selectedPosition = 0;
                    }
                    imageAdapter.notifyDataSetChanged();
                    if (removedImages.get(removedImages.size() - 1).position <= imageAdapter.selectedPosition) {
                        imageItems.get(imageAdapter.selectedPosition).selected = false;
                        imageAdapter.notifyItemChanged(imageAdapter.selectedPosition);
                        imageAdapter.selectedPosition = imageAdapter.selectedPosition + 1;
                        if (imageItems.size() == 1) {
                            imageAdapter.selectedPosition = 0;
                            imageItems.get(0).selected = true;
                        } else {
                            if (imageAdapter.selectedPosition >= imageItems.size()) {
                                imageAdapter.selectedPosition = imageItems.size() - 1;
                            }
                            imageItems.get(imageAdapter.selectedPosition).selected = true;
                        }
                    } else {
                        imageItems.get(imageAdapter.selectedPosition).selected = false;
                        imageAdapter.notifyItemChanged(imageAdapter.selectedPosition);
                        imageAdapter.selectedPosition = imageAdapter.selectedPosition - 1;
                        if (imageAdapter.selectedPosition == -1) {
                            imageAdapter.selectedPosition = 0;
                        }
                        imageItems.get(imageAdapter.selectedPosition).selected = true;
                    }
                    imageAdapter.notifyItemChanged(imageAdapter.selectedPosition);
                    // The entry is popped only after the reinsert and selection fixes, so repeated
                    // undos restore deletions in reverse order.
                    removedImages.remove(removedImages.size() - 1);
                    imageAdapter.notifyDataSetChanged();
                    pagerAdapter.notifyDataSetChanged();
                    recentCard.setVisibility(View.VISIBLE);
                    recentLayout.setVisibility(View.VISIBLE);
                    pageCounterText.setText("1" + " " + getString(R.string.of) + " " + imageItems.size());
                }
            }
        });

        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameDialog();
            }
        });

        // Picker callbacks. Closing the gallery ends this screen entirely. Confirming appends the
        // paths in the static GalleryDialog.selectedImages and selects the first item if nothing
        // was selected before.
        imagePickerDialog = new GalleryDialog(this, new GalleryDialog.GalleryListener() {
            @Override
            public void onClose() {
                super.onClose();
                finish();
            }

            @Override
            public void onOpenSelected() {
                super.onOpenSelected();
                for (int i = 0; i < GalleryDialog.selectedImages.size(); i++) {
                    ImageItem singleImage = new ImageItem(GalleryDialog.selectedImages.get(i), false);
                    imageItems.add(singleImage);
                }
                if (imageAdapter.selectedPosition == -1) {
                    imageAdapter.selectedPosition = 0;
                    if (imageItems.size() > 0) {
                        imageItems.get(0).selected = true;
                        pageCounterText.setText("1" + " " + getString(R.string.of) + " " + imageItems.size());
                        recentCard.setVisibility(View.VISIBLE);
                        recentLayout.setVisibility(View.VISIBLE);
                    }
                }
                imageAdapter.notifyDataSetChanged();
                pagerAdapter.notifyDataSetChanged();
            }
        }, this);
        imagePickerDialog.show();

    }


}
