/*
 * Lets the user pick images with the Matisse picker, shows how many were picked and asks for an
 * output name. It then writes the selection into the static ImageToPdfActivity.exportConfig, hands
 * over to ExportImageLoadingScreen and finishes itself. Opening the picker requires the CAMERA
 * permission, because the picker allows capture. A denial leads to a non-cancelable dialog that
 * sends the user to the app's settings page, and the return from there is checked in
 * onActivityResult and onResume. Static fields carry the selection and settings across the
 * activity switch, so the loading screen can read them after this one is gone.
 */
package com.pelveno.converter.maker.imagetopdf.MyActivity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.amazic.ads.util.AppOpenManager;
import com.pelveno.converter.maker.imagetopdf.R;
import com.pelveno.converter.maker.imagetopdf.MyLanguage.LanguageUtils;
import com.pelveno.converter.maker.imagetopdf.base.BasicActivity;
import com.pelveno.converter.maker.imagetopdf.fragment.AllFilesFragment;
import com.pelveno.converter.maker.imagetopdf.model.PdfSettings;
import com.pelveno.converter.maker.imagetopdf.helper.FileHelper;
import com.pelveno.converter.maker.imagetopdf.util.AppSettings;
import com.pelveno.converter.maker.imagetopdf.util.AppUtils;
import com.pelveno.converter.maker.imagetopdf.util.FileEncryptor;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.ArrayList;

public class ExportImageToPDF extends BasicActivity {
    /**
     * Read from the DefaultPageColorITP preference, -1 when unset, and passed to the export config
     * in createPdf.
     */
    private int pageColor;
    private SharedPreferences preferences;
    TextView selectButton;
    private TextView exportButton;
    /**
     * Set when the settings page is opened from the permission dialog; onResume consumes it once.
     */
    private boolean returnedFromSettings = false;
    private FileEncryptor pdfHelper;
    /**
     * Public and static, so the picked paths outlive this activity and are handed to
     * ImageToPdfActivity.exportConfig after it finishes.
     */
    public static ArrayList<String> selectedFiles = new ArrayList<>();
    /**
     * Cleared and refilled alongside selectedFiles after each pick, holding the same paths.
     */
    private static final ArrayList<String> selectedFilesBackup = new ArrayList<>();
    private TextView fileCountText;
    private ImageView backButton;
    private FrameLayout adsFrame;
    private String storageLocation = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageUtils.applyLanguage(this);
        setContentView(R.layout.activity_export_image_to_pdf);

        pdfHelper = new FileEncryptor(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        pageColor = preferences.getInt("DefaultPageColorITP", -1);
        // Written to the static field so ExportImageLoadingScreen can pass it to the export task;
        // a saved storage_location preference takes priority over the app's default PDF directory.
        ImageToPdfActivity.storageLocation = preferences.getString("storage_location", AppUtils.getInstance().getPdfDirectory());
        // A fresh PdfSettings is made each time this screen is created, so fields from an earlier
        // export are not carried over.
        ImageToPdfActivity.exportConfig = new PdfSettings();

        initViews();
    }

    private void showFileNameDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_pdf_to_doc_image);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView cancelBtn = dialog.findViewById(R.id.btn_cancel);
        TextView confirmBtn = dialog.findViewById(R.id.btn_confirm);
        EditText fileNameInput = dialog.findViewById(R.id.edt_name_file);
        cancelBtn.setOnClickListener(v -> dialog.dismiss());
        // The dialog stays open while validateName rejects the text, which is checked against
        // AllFilesFragment.allFiles; an accepted name is trimmed before it reaches createPdf.
        confirmBtn.setOnClickListener(v -> {
            if (FileHelper.validateName(this, fileNameInput.getText().toString(), AllFilesFragment.allFiles)) {
                String filename = fileNameInput.getText().toString().trim();
                createPdf(false, filename);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void setupEmptyView() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both request codes are handled the same way, and a single denied entry is enough to show
        // the permission dialog. An empty grantResults array counts as no denial, so the picker
        // opens.
        if (requestCode == 1111 || requestCode == 1112) {
            int denyCount = 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED)
                    denyCount++;
            }
            if (denyCount > 0) {
                // The ad frame is hidden while the permission dialog is up and shown again once
                // access is granted.
                adsFrame.setVisibility(View.GONE);
               this. showPermissionDialog();
            } else {
                adsFrame.setVisibility(View.VISIBLE);
                openFilePicker(this,13);
            }
        }

    }

    private void showPermissionDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_permission);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // The dialog cannot be cancelled and has only an Allow button, so it closes only by going
        // to settings.
        dialog.setCancelable(false);
        TextView btnAllow = dialog.findViewById(R.id.tv_allow);
        btnAllow.setOnClickListener(v -> {
            returnedFromSettings = true;
            AppOpenManager.G().A(ExportImageToPDF.class);
            Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            myAppSettings.setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
            // Request code 1117 is checked again in onActivityResult when the user comes back.
            startActivityForResult(myAppSettings, 1117);
            dialog.dismiss();
        });
        dialog.show();
    }

    private void prepareExport(boolean isEncrypted) {
        // Passes selectedFiles through pdfHelper.removeUnreadableFiles before the name dialog
        // opens; the export itself starts only from that dialog's confirm button.
        pdfHelper.removeUnreadableFiles(selectedFiles);
        String title = getString(R.string.pdf_ext);
        showFileNameDialog();
    }

    private void initViews() {
        selectButton = findViewById(R.id.btn_select);
        exportButton = findViewById(R.id.btn_export);
        fileCountText = findViewById(R.id.tv_number_file);
        backButton = findViewById(R.id.back_export);
        adsFrame=findViewById(R.id.fr_ads_img_pdf);
        backButton.setOnClickListener(v -> finish());
        selectButton.setOnClickListener(v -> {
            // The picker opens only once CAMERA is granted; otherwise the permission request goes
            // out with code 1111 and onRequestPermissionsResult continues from there.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                openFilePicker(this,13);
            } else {
                adsFrame.setVisibility(View.GONE);
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1111);
            }
        });
        exportButton.setOnClickListener(v -> prepareExport(false));
        setupEmptyView();
    }

    /**
     * ImageToPdfActivity.exportConfig (with storageLocation, set in onCreate) is static and is
     * filled before this activity finishes, so ExportImageLoadingScreen reads these values.
     */
    private void createPdf(boolean isEncrypted, String title) {
        ImageToPdfActivity.exportConfig.setImagePaths(selectedFiles);
        ImageToPdfActivity.exportConfig.setOutputName("A4");
        ImageToPdfActivity.exportConfig.setOwnerPassword(AppSettings.getInstance().ownerPassword);
        ImageToPdfActivity.exportConfig.setUserPassword(storageLocation);
        ImageToPdfActivity.exportConfig.setAuthor("PDF Converter");
        ImageToPdfActivity.exportConfig.setOrientation(pageColor);
        // The user's chosen name goes into setPath, while setOutputName gets the fixed text A4.
        ImageToPdfActivity.exportConfig.setPath(title);
        // The loading screen starts before this one finishes and reads the config from the static
        // field when its timer runs out.
        startActivity(new Intent(this,ExportImageLoadingScreen.class));
        finish();
    }
    /**
     * Public and static so any activity can open the same picker. It allows images only, multiple
     * selection with numbered badges, camera capture with the given authority, up to 1000 items,
     * and loads through Glide. The result arrives in onActivityResult under requestCode, which
     * this class passes as 13.
     */
    public static void openFilePicker(Activity activity,int requestCode) {
        SelectionCreator filePicker = Matisse.from(activity)
                .choose(MimeType.ofImage(), true);
        filePicker.countable(true);
        filePicker.capture(true);
        filePicker.captureStrategy(new CaptureStrategy(true,"com.example.shareFile"));
        filePicker.maxSelectable(1000);
        filePicker.imageEngine(new GlideEngine());
        filePicker.forResult(requestCode);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the settings page: the ad frame shows if CAMERA is now granted; otherwise the
        // permission dialog appears again.
        if (requestCode == 1117) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                adsFrame.setVisibility(View.VISIBLE);
            } else {
                adsFrame.setVisibility(View.GONE);
                showPermissionDialog();
            }}
        // A result without data leaves the earlier selection untouched.
        if (requestCode == 13 && data!= null) {
            // Both lists are cleared before refilling, so they hold exactly the latest pick and
            // not the union with earlier ones.
            selectedFiles.clear();
            selectedFilesBackup.clear();
            selectedFiles.addAll(Matisse.obtainPathResult(data));
			selectedFilesBackup.addAll(selectedFiles);
            if (selectedFiles.size() > 0) {
                // For example, picking 3 images shows 3 followed by the files_select text.
                fileCountText.setText( selectedFiles.size()+" "+getString(R.string.files_select));
                fileCountText.setVisibility(View.VISIBLE);
                exportButton.setVisibility(View.VISIBLE);
                exportButton.setEnabled(true);
            } else {
                // With an empty pick the export button is hidden.
                exportButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs once after the trip to the settings page, then clears the flag so later resumes
        // skip it.
        if (returnedFromSettings) {
            returnedFromSettings = false;
            AppOpenManager.G().D(ExportImageToPDF.class);
        }
    }
}
