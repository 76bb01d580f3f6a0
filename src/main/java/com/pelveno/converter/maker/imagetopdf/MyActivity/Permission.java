/*
 * Onboarding screen that asks for storage access before moving on to HomeScreen, with a switch
 * image that mirrors permissionGranted. Tapping the switch while it is off launches a permission
 * request: all-files access on API 30 and up, read and write storage below that. A denied result
 * opens a dialog that sends the user to system settings. onResume re-reads the real permission
 * state through checkPermissionState, which is how returning from settings turns the switch on.
 * The native ad container is hidden whenever a dialog or request covers the screen and shown again
 * on dismissal or grant.
 */
package com.pelveno.converter.maker.imagetopdf.MyActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.amazic.ads.util.AppOpenManager;
import com.amazic.ads.util.n;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.pelveno.converter.maker.imagetopdf.R;
import com.pelveno.converter.maker.imagetopdf.base.BasicActivity;
import com.pelveno.converter.maker.imagetopdf.helper.AppHelper;

import java.util.Map;

public class Permission extends BasicActivity {
    FrameLayout adContainer;
    Dialog permissionDialog;
    /**
     * Set only by onPermissionResult and checkPermissionState; it decides whether the switch
     * requests access and whether the start button goes straight to HomeScreen.
     */
    boolean permissionGranted = false;
    /**
     * Set by requestStoragePermission; onPermissionResult shows the settings dialog on denial only
     * when this is true.
     */
    boolean permissionRequested = false;
    /**
     * Registered during construction, because the Activity Result API requires registration before
     * the activity is started; results are passed to onPermissionResult.
     */
    private ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), map -> onPermissionResult(map));
    TextView startButton;
    ImageView switchView;

    /**
     * When offline, or when the ad call throws, the container is emptied; otherwise the method
     * returns early and the callbacks fill or clear the container later.
     */
    private void loadNativeAd() {
        if (AppHelper.isNetworkAvailable(this)) {
            try {
                n.p().D(this, getString(R.string.native_per), new d.b.b.e.c_2(){

                    @Override
                    public void a() {
                        Permission.this.adContainer.removeAllViews();
                    }

                    @Override
                    public void c(NativeAd nativeAd) {
                        // Inflated with no parent so it can be added to adContainer directly; old
                        // views are removed first so only one ad shows at a time.
                        NativeAdView nativeAdView = (NativeAdView)LayoutInflater.from(Permission.this).inflate(R.layout.ads_native_language, null);
                        Permission.this.adContainer.removeAllViews();
                        Permission.this.adContainer.addView(nativeAdView);
                        n.p().F(nativeAd, nativeAdView);
                    }
                });
                return;
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        this.adContainer.removeAllViews();
    }

    /**
     * Builds the settings dialog once in onCreate; after that it is only shown and dismissed, so
     * its click listeners stay attached.
     */
    private void setupDialog() {
        // Must be requested before setContentView, or the platform throws.
        this.permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.permissionDialog.setContentView(R.layout.dialog_permission_app);
        // Only outside touches are blocked; the back key can still cancel the dialog.
        this.permissionDialog.setCanceledOnTouchOutside(false);
        TextView notNowButton = this.permissionDialog.findViewById(R.id.btnNotNow);
        TextView settingsButton = this.permissionDialog.findViewById(R.id.btnSubmit);
        notNowButton.setOnClickListener(this::onNotNowClick);
        settingsButton.setOnClickListener(this::openSettings);
    }

    private void onNotNowClick(View view) {
        this.permissionDialog.dismiss();
    }

    private void openSettings(View view) {
        // On API 30 and up, if all-files access is already held, nothing is opened but the dialog
        // is still closed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                // AppOpenManager.G().A is called with this class before leaving for settings;
                // checkPermissionState calls G().D with it on each resume.
                AppOpenManager.G().A(Permission.class);
                Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                intent.setData(Uri.fromParts("package", this.getPackageName(), null));
                // The all-files-access screen is started only if some activity handles the intent,
                // which avoids ActivityNotFoundException on devices without it.
                if (intent.resolveActivity(this.getPackageManager()) != null) {
                    this.startActivity(intent);
                }
            }
        } else {
            AppOpenManager.G().A(Permission.class);
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", this.getApplicationContext().getPackageName(), null));
            this.startActivity(intent);
        }
        this.permissionDialog.dismiss();
    }

    private void onDialogDismissed(DialogInterface dialogInterface) {
        this.adContainer.setVisibility(View.VISIBLE);
    }

    private void onPermissionResult(Map<String, Boolean> map) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Every requested permission must be granted: for example, read granted but write
            // denied counts as denied. Below API 24 the result is ignored here, and only
            // checkPermissionState updates the state.
            if (map.entrySet().stream().allMatch(entry -> entry.getValue())) {
                this.adContainer.setVisibility(View.VISIBLE);
                this.permissionGranted = true;
                this.switchView.setImageResource(R.drawable.switch_on);
            } else {
                this.permissionGranted = false;
                this.switchView.setImageResource(R.drawable.switch_off);
                if (this.permissionRequested) {
                    this.permissionDialog.show();
                    this.adContainer.setVisibility(View.GONE);
                    // The dismiss listener shows the ad container again after it is hidden just
                    // above.
                    this.permissionDialog.setOnDismissListener(this::onDialogDismissed);
                }
            }
        }
    }

    private void requestStoragePermission() {
        // The ad container is hidden while the request is shown; onPermissionResult or
        // onDialogDismissed shows it again.
        this.adContainer.setVisibility(View.GONE);
        this.permissionRequested = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            this.permissionLauncher.launch(new String[]{"android.permission.MANAGE_EXTERNAL_STORAGE"});
        } else {
            this.permissionLauncher.launch(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"});
        }
    }

    /**
     * Only ever switches the state on; when access is missing, permissionGranted and the switch
     * keep their current values.
     */
    private void checkPermissionState() {
        // Below 30, both read and write must be held.
        boolean granted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? Environment.isExternalStorageManager() : ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            this.adContainer.setVisibility(View.VISIBLE);
            this.permissionGranted = true;
            this.switchView.setImageResource(R.drawable.switch_on);
        }
        AppOpenManager.G().D(Permission.class);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_permission);
        // The dialog is created and configured before any listener can show it.
        this.permissionDialog = new Dialog(this);
        this.setupDialog();
        this.adContainer = this.findViewById(R.id.fr_ads);
        this.loadNativeAd();
        this.switchView = this.findViewById(R.id.swStore);
        this.startButton = this.findViewById(R.id.btnGo);
        this.switchView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                if (!Permission.this.permissionGranted) {
                    Permission.this.requestStoragePermission();
                }
            }
        });
        this.startButton.setOnClickListener(new View.OnClickListener(){

            // Used by the confirm dialog's allow button, which proceeds to HomeScreen even without
            // the permission.
            private void openHome(View view) {
                Permission.this.startActivity(new Intent(Permission.this, HomeScreen.class));
                Permission.this.finish();
            }

            @Override
            public void onClick(View view) {
                if (Permission.this.permissionGranted) {
                    Permission.this.startActivity(new Intent(Permission.this, HomeScreen.class));
                    Permission.this.finish();
                } else {
                    // Without the permission, a confirm dialog lets the user continue anyway
                    // (allow) or stay (later); dismissing it either way brings the ad container
                    // back.
                    AlertDialog alertDialog = new AlertDialog.Builder(Permission.this).create();
                    alertDialog.getWindow().setBackgroundDrawableResource(R.color.white);
                    View dialogView = LayoutInflater.from(Permission.this).inflate(R.layout.dilog_confirm, null, false);
                    alertDialog.setView(dialogView);
                    dialogView.findViewById(R.id.tv_allow).setOnClickListener(this::openHome);
                    dialogView.findViewById(R.id.tv_later).setOnClickListener(v -> alertDialog.dismiss());
                    alertDialog.setOnDismissListener(Permission.this::onDialogDismissed);
                    Permission.this.adContainer.setVisibility(View.GONE);
                    alertDialog.show();
                }
            }
        });
        try {
            TextView startText = this.findViewById(R.id.tv_start);
            float textWidth = startText.getPaint().measureText(startText.getText().toString());
            // The gradient runs from the top-left corner to (text width, text size) so it spans
            // the drawn text; with null positions the three colours are spread evenly, and CLAMP
            // holds the end colours beyond that box. For example, text 200 px wide at a 40 px size
            // gets a diagonal over a 200 by 40 box.
            LinearGradient linearGradient = new LinearGradient(0.0f, 0.0f, textWidth, startText.getTextSize(), new int[]{Color.parseColor("#D2262B"), Color.parseColor("#E7373D"), Color.parseColor("#FF4A50")}, null, Shader.TileMode.CLAMP);
            startText.getPaint().setShader(linearGradient);
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checked on every resume, so a grant made in system settings shows up when the user
        // returns.
        this.checkPermissionState();
    }
}
