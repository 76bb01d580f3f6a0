/*
 * Runs the settings screen, where each row opens the language screen, the privacy policy, the
 * share sheet, a feedback dialog or a star-rating dialog. initViews wires every row and builds the
 * feedback dialog once, from onCreate. Before handing off to another app through share or the mail
 * chooser, the screen sets skipAppOpenAd and calls AppOpenManager.G().A with this class. onResume
 * calls D when that flag is set, clears shareInProgress and recomputes the rate row. Ratings from
 * one to four stars go to a prefilled mail, five stars go to the Play in-app review flow, and both
 * paths mark the app rated through RatePrefs, which hides the rate row on the next resume.
 */
package com.pelveno.converter.maker.imagetopdf.MyActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.amazic.ads.util.AppOpenManager;
import com.amazic.ads.util.n;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.pelveno.converter.maker.imagetopdf.MyLanguage.LanguageActivity;
import com.pelveno.converter.maker.imagetopdf.MyLanguage.LanguageUtils;
import com.pelveno.converter.maker.imagetopdf.R;
import com.pelveno.converter.maker.imagetopdf.base.BasicActivity;
import com.pelveno.converter.maker.imagetopdf.helper.AdConfig;
import com.pelveno.converter.maker.imagetopdf.helper.AppHelper;
import com.pelveno.converter.maker.imagetopdf.helper.RatePrefs;

import ratingdialog.RatingDialog;

public class SettingScreen extends BasicActivity {

    private LinearLayout rateLayout, shareLayout, feedbackLayout, policyLayout, languageLayout;
    private ImageView backButton;
    private Dialog feedbackDialog;
    private TextView cancelFeedbackView, sendFeedbackView;
    private EditText feedbackEditText;
    // Set while an external app is opened, so the app-open ad is re-enabled on return
    private boolean skipAppOpenAd = false;
    /**
     * Blocks a second tap on the share row until onResume clears it, so only one share hand-off
     * runs per visit.
     */
    boolean shareInProgress = false;

    private void initViews() {
        backButton = findViewById(R.id.back_setting);
        languageLayout = findViewById(R.id.ll_language);
        rateLayout = findViewById(R.id.ll_rate);
        shareLayout = findViewById(R.id.ll_share);
        feedbackLayout = findViewById(R.id.ll_feedback);
        policyLayout = findViewById(R.id.ll_policy);
        // This only sets the first visibility, from the ACTION_RATE_FIVE_START pref. onResume
        // overwrites it from RatePrefs.isRated, so the resumed value is what the user sees.
        rateLayout.setVisibility(AppHelper.getBooleanPref("ACTION_RATE_FIVE_START", false) ? View.GONE : View.VISIBLE);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingScreen.this, LanguageActivity.class);
                startActivity(i);
            }
        });

        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pref is read again at click time, so a tap does nothing once it is true.
                if (!AppHelper.getBooleanPref("ACTION_RATE_FIVE_START", false)) {
                    showRateDialog();
                }
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before AppHelper.shareApp leaves the screen, and onResume
                // resets them when the user comes back.
                if (!shareInProgress){
                    skipAppOpenAd = true;
                    shareInProgress = true;
                    AppOpenManager.G().A(SettingScreen.class);
                    AppHelper.shareApp(SettingScreen.this);
                }


            }
        });

        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog exists by now because initFeedbackDialog runs at the end of
                // initViews, before any click can arrive.
                feedbackDialog.show();
            }
        });

        policyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingScreen.this, PrivacyPolicyScreen.class);
                startActivity(i);
            }
        });

        initFeedbackDialog();

        n.p().y(this, AdConfig.collapseBannerIds, "bottom");

    }

    private void initFeedbackDialog() {
        feedbackDialog = new Dialog(SettingScreen.this);
        feedbackDialog.setContentView(R.layout.dialog_feedback);
        // The window is sized after setContentView to full width and content height, over a
        // transparent background.
        feedbackDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        feedbackDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        cancelFeedbackView = feedbackDialog.findViewById(R.id.cancel_feedback);
        sendFeedbackView = feedbackDialog.findViewById(R.id.send_feedback);
        feedbackEditText = feedbackDialog.findViewById(R.id.edt_feedback);

        cancelFeedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedbackEditText.setText("");
                feedbackDialog.dismiss();
            }
        });
        // Cancelling with back or an outside touch clears the text just like the Cancel button, so
        // the dialog opens empty next time.
        feedbackDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                feedbackEditText.setText("");
            }
        });
        sendFeedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Text that is empty after trimming shows a toast instead of opening mail; for
                // example "   " trims to length 0.
                if (feedbackEditText.getText().toString().trim().length() > 0) {
                    // Set before the chooser opens, so that onResume calls AppOpenManager.G().D on
                    // return.
                    skipAppOpenAd = true;
                    AppOpenManager.G().A(SettingScreen.class);
                    // The typed text goes into the mailto URI encoded, after a subject built from
                    // the app name.
                    String uriText = "mailto:" + "support@app.example" +
                            "?subject=" + ("Feedback " + getString(R.string.app_name)) +
                            "&body=" + Uri.encode(feedbackEditText.getText().toString());
                    Uri uri = Uri.parse(uriText);
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                    sendIntent.setData(uri);
                    // ACTION_SENDTO with a mailto URI offers mail apps in the chooser. dismiss
                    // does not fire the cancel listener, so the typed text stays in the field.
                    startActivity(Intent.createChooser(sendIntent, "Send Email"));
                    feedbackDialog.dismiss();
                } else {
                    Toast.makeText(SettingScreen.this, getString(R.string.feedback_emty), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds and shows a five-star RatingDialog with localized texts. Only onSubmit acts; the
     * negative button and cancel do nothing.
     */
    private void showRateDialog() {
        final RatingDialog.Builder builder = new RatingDialog.Builder(this);

        builder.setTitle(getString(R.string.title_rate));
        builder.setMessage(getString(R.string.content_rate_1_1) + " " + getString(R.string.app_name) + ", " + getString(R.string.content_rate_1_2));
        builder.setButtons(getString(R.string.Rate_us), getString(R.string.Not_now));
        builder.setHeaderGradient("#D2262B", "#FF4A50");
        builder.setPositiveButtonBackground(R.drawable.bg_btn_confirm);
        builder.setStarColor("#FFF732");
        builder.setNumStars(5);
        builder.setTypeface(ResourcesCompat.getFont(this, R.font.montserrat_bold));
        builder.setListener(new RatingDialog.RatingDialogListener() {
            @Override
            public void onSubmit(float rating) {
                // A rating of zero or less only shows a toast, and nothing is marked rated.
                if (rating <= 0) {
                    Toast.makeText(SettingScreen.this, getText(R.string.Please_feedback), Toast.LENGTH_SHORT).show();
                } else if (rating < 5) {
                    // Low ratings are sent as feedback mail instead of going to the store
                    skipAppOpenAd = true;
                    // Marking rated here lets onResume hide the rate row after the mail app
                    // returns. For example, 3 stars gives a body with the app name, "Rate : 3.0"
                    // and an empty "Content: " line.
                    RatePrefs.markRated(SettingScreen.this);
                    AppOpenManager.G().A(SettingScreen.class);
                    String uriText = "mailto:" + "support@app.example" +
                            "?subject=" + ("Review for " + getString(R.string.app_name)) +
                            "&body=" + getString(R.string.app_name) + "\n" +
                            "Rate : " + rating + "\n" +
                            "Content: ";
                    Uri uri = Uri.parse(uriText);
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                    sendIntent.setData(uri);
                    startActivity(Intent.createChooser(sendIntent, "Send Email"));
                } else {
                    // Exactly five stars marks the app rated and starts the in-app review. No
                    // skipAppOpenAd flag is set on this path.
                    RatePrefs.markRated(SettingScreen.this);
                    requestInAppReview(SettingScreen.this);
                }
            }

            @Override
            public void onNegative() {

            }

            @Override
            public void onCancel() {

            }
        });

        builder.build().show();
    }

    /**
     * Asks for a ReviewInfo and, only when that task succeeds, launches the review flow on the
     * same context, which is cast to Activity. A failed request and the result of the flow are
     * both left unhandled.
     */
    private void requestInAppReview(Context context) {
        ReviewManager manager;
        manager = ReviewManagerFactory.create(context);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    Log.e("ReviewInfo", "" + reviewInfo.toString());
                    Task<Void> flow = manager.launchReviewFlow((Activity) context, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {

                        }
                    });
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language is applied before the layout is inflated and before initViews reads any
        // strings.
        LanguageUtils.applyLanguage(this);
        setContentView(R.layout.activity_setting_screen);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before D is called, so D runs once per hand-off rather than on every
        // resume.
        if (skipAppOpenAd) {
            skipAppOpenAd = false;
            AppOpenManager.G().D(SettingScreen.class);
        }
        // This is reset on every resume, so the share row works again after the share sheet
        // closes.
        shareInProgress = false;
        // The rate row follows RatePrefs here, so a rating submitted in the dialog hides it on the
        // next resume.
        rateLayout.setVisibility(RatePrefs.isRated(SettingScreen.this) ? View.GONE : View.VISIBLE);
    }
}
