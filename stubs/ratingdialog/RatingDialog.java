// Stand-in for the star-rating dialog library the app used (shipped obfuscated as d.h.a.h_2, with
// its listener d.h.a.i.a), which no public registry serves under a known name: a dialog with a
// title, a message, a row of stars and two buttons, built by RatingDialog.Builder.
package ratingdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

public class RatingDialog extends Dialog {

    /** Told what the user did with the dialog. */
    public interface RatingDialogListener {
        /** The positive button was pressed with this many stars (0 when none were chosen). */
        void onSubmit(float rating);

        /** The negative button was pressed. */
        void onNegative();

        /** The dialog was closed with back or a touch outside it. */
        void onCancel();
    }

    private final RatingBar ratingBar;

    private RatingDialog(Builder b) {
        super(b.context);
        Context context = b.context;
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        TextView title = text(context, b.title, 20, b.typeface);
        title.setPadding(padding, padding, padding, padding);
        if (b.headerStartColor != null && b.headerEndColor != null) {
            title.setTextColor(Color.WHITE);
            title.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{Color.parseColor(b.headerStartColor), Color.parseColor(b.headerEndColor)}));
        }
        root.addView(title, matchWidth());

        TextView message = text(context, b.message, 16, b.typeface);
        message.setPadding(padding, padding, padding, 0);
        root.addView(message, matchWidth());

        ratingBar = new RatingBar(context);
        ratingBar.setNumStars(b.numStars);
        ratingBar.setMax(b.numStars);
        ratingBar.setStepSize(1f);
        ratingBar.setRating(0f);
        if (b.starColor != null) {
            ratingBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor(b.starColor)));
        }
        LinearLayout.LayoutParams starParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        starParams.gravity = Gravity.CENTER_HORIZONTAL;
        starParams.topMargin = padding;
        root.addView(ratingBar, starParams);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(padding, padding, padding, padding);
        if (b.negativeText != null) {
            Button negative = button(context, b.negativeText, b.typeface);
            negative.setOnClickListener(v -> {
                dismiss();
                if (b.listener != null) {
                    b.listener.onNegative();
                }
            });
            buttons.addView(negative);
        }
        if (b.positiveText != null) {
            Button positive = button(context, b.positiveText, b.typeface);
            if (b.positiveBackgroundRes != 0) {
                positive.setBackgroundResource(b.positiveBackgroundRes);
            }
            positive.setOnClickListener(v -> {
                float rating = ratingBar.getRating();
                // With no star chosen the dialog stays up, so the user can still pick one.
                if (rating > 0) {
                    dismiss();
                }
                if (b.listener != null) {
                    b.listener.onSubmit(rating);
                }
            });
            buttons.addView(positive);
        }
        root.addView(buttons, matchWidth());

        setOnCancelListener(dialog -> {
            if (b.listener != null) {
                b.listener.onCancel();
            }
        });
        setContentView(root);
    }

    /** Stars chosen so far. */
    public float getRating() {
        return ratingBar.getRating();
    }

    private static LinearLayout.LayoutParams matchWidth() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static TextView text(Context context, String value, float sizeSp, Typeface typeface) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(sizeSp);
        if (typeface != null) {
            view.setTypeface(typeface);
        }
        return view;
    }

    private static Button button(Context context, String value, Typeface typeface) {
        Button button = new Button(context);
        button.setText(value);
        button.setAllCaps(false);
        if (typeface != null) {
            button.setTypeface(typeface);
        }
        return button;
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private String headerStartColor;
        private String headerEndColor;
        private int positiveBackgroundRes;
        private String starColor;
        private int numStars = 5;
        private Typeface typeface;
        private RatingDialogListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /** Texts of the positive and the negative button; a null text leaves that button out. */
        public Builder setButtons(String positiveText, String negativeText) {
            this.positiveText = positiveText;
            this.negativeText = negativeText;
            return this;
        }

        /** Colours ("#RRGGBB") of the title bar's gradient, left to right. */
        public Builder setHeaderGradient(String startColor, String endColor) {
            this.headerStartColor = startColor;
            this.headerEndColor = endColor;
            return this;
        }

        /** Drawable resource drawn behind the positive button. */
        public Builder setPositiveButtonBackground(int drawableRes) {
            this.positiveBackgroundRes = drawableRes;
            return this;
        }

        /** Colour ("#RRGGBB") of the chosen stars. */
        public Builder setStarColor(String color) {
            this.starColor = color;
            return this;
        }

        public Builder setNumStars(int numStars) {
            this.numStars = numStars;
            return this;
        }

        /** Typeface of every text; null keeps the default. */
        public Builder setTypeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public Builder setListener(RatingDialogListener listener) {
            this.listener = listener;
            return this;
        }

        /** Builds the dialog without showing it. */
        public RatingDialog build() {
            return new RatingDialog(this);
        }
    }
}
