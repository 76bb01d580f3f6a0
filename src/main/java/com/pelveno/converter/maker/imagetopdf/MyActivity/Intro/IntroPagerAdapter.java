/*
 * Supplies the intro ViewPager with one page per list entry, each inflated from item_intro with a
 * drawable chosen by position and loaded through Glide. A page's view is also its key:
 * instantiateItem adds it to the pager and returns it, isViewFromObject compares by identity, and
 * destroyItem removes it.
 */
package com.pelveno.converter.maker.imagetopdf.MyActivity.Intro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.pelveno.converter.maker.imagetopdf.R;

import java.util.List;

public class IntroPagerAdapter extends PagerAdapter {

    List<Integer> items;
    Context context;

    public IntroPagerAdapter(Context context, List<Integer> items) {
        super();
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // Only the list's size is read, so the page count equals the number of entries.
        return items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.item_intro, null);

        ImageView introImg = view.findViewById(R.id.img_view);

        // Positions 0 to 2 map to the three intro drawables; a higher position loads nothing into
        // the image view.
        if (position == 0) {
            Glide.with(context).load(R.drawable.bg_intro_1).into(introImg);
        } else if (position == 1) {
            Glide.with(context).load(R.drawable.bg_intro_2).into(introImg);
        } else if (position == 2) {
            Glide.with(context).load(R.drawable.bg_intro_3).into(introImg);
        }

        ViewPager vp = (ViewPager) container;
        // The returned view is the key that destroyItem later removes from the same container.
        vp.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        ((ViewPager) container).removeView((View) object);
    }
}
