/*
 * Full-screen dialog that shows one image, loaded by Glide from imagePath, with a close control
 * that dismisses it. onCreate also passes the activity, the banner_all string and the window's
 * decor view to n.p().x.
 */
package com.pelveno.converter.maker.imagetopdf.gallery;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.amazic.ads.util.n;
import com.bumptech.glide.Glide;
import com.pelveno.converter.maker.imagetopdf.MyActivity.ImageToPdfActivity;
import com.pelveno.converter.maker.imagetopdf.R;

public class ImageViewerDialog extends Dialog {
    String imagePath;
    ImageToPdfActivity activity;
    public ImageViewerDialog(Context context,String imagePath,ImageToPdfActivity activity) {
        super(context,R.style.full_screen_dialog);
        this.imagePath=imagePath;
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_image);
        // This flag lets the status and navigation bar colors set on the next lines take effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getContext().getResources().getColor(R.color.white));
        getWindow().setNavigationBarColor(getContext().getResources().getColor(R.color.black));

        ImageView imageView = findViewById(R.id.imageShow);
        // Glide.with(activity) ties the request to the activity's lifecycle, so the load stops
        // when the activity is destroyed.
        Glide.with(activity).load(imagePath).into(imageView);
        findViewById(R.id.imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        View decorView = getWindow().getDecorView();
        n.p().x(activity,getContext().getString(R.string.banner_all), decorView);
    }
}
