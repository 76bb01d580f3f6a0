/*
 * Start-screen variant of the language list. It binds rows into item_language_start and marks the
 * chosen one with a check view instead of a radio button. Like LanguageAdapter, it keeps selection
 * in the LanguageItem objects of the list shared with its activity, and selectLanguage redraws
 * every row. A tapped code is reported through LanguageSelectListener after the selection has
 * moved. Flags are loaded with Glide by code.
 */
package com.pelveno.converter.maker.imagetopdf.MyLanguage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelveno.converter.maker.imagetopdf.R;

import java.util.List;

public class LanguageStartAdapter extends RecyclerView.Adapter<LanguageStartAdapter.StartViewHolder> {
    private List<LanguageItem> languages;
    private LanguageSelectListener listener;
    private Context context;

    public LanguageStartAdapter(List<LanguageItem> languages, LanguageSelectListener listener, Context context) {
        this.languages = languages;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(StartViewHolder holder, int position) {
        LanguageItem item = languages.get(position);
        if (item == null) return;

        holder.nameText.setText(item.getName());
        // The check view is hidden first and then set in each branch, because a recycled holder
        // may still carry the visibility from an earlier row.
        holder.checkIcon.setVisibility(View.GONE);

        if (item.isSelected()) {
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.black));
            // The check is drawn at 0.8 alpha. Unselected rows hide it, so their alpha is never
            // seen.
            holder.checkIcon.setAlpha(0.8f);

        } else {
            holder.checkIcon.setVisibility(View.GONE);
            holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.black));
        }
        // Same exact-code lookup as LanguageAdapter: a code not listed here binds no image.
        if (item.getCode().equals("fr")) {
            Glide.with(context).asDrawable().load(R.drawable.ic_lg_french).into(holder.flagIcon);
        } else if (item.getCode().equals("es")) {
            Glide.with(context).asDrawable().load(R.drawable.ic_span_flag).into(holder.flagIcon);
        } else if (item.getCode().equals("de")) {
            Glide.with(context).asDrawable().load(R.drawable.ic_german_flag).into(holder.flagIcon);
        } else if (item.getCode().equals("pt")) {
            Glide.with(context).asDrawable().load(R.drawable.ic_por_flag).into(holder.flagIcon);
        } else if (item.getCode().equals("en")) {
            Glide.with(context).asDrawable().load(R.drawable.ic_english_flag).into(holder.flagIcon);
        } else if (item.getCode().equals("hi")) {
            Glide.with(context).asDrawable().load(R.drawable.ic_hindi_flag).into(holder.flagIcon);
        } else if (item.getCode().equals("in")) {
            Glide.with(context).asDrawable().load(R.drawable.ic_indo_flag).into(holder.flagIcon);
        } else if (item.getCode().equals("zh")) {
            Glide.with(context).asDrawable().load(R.drawable.ic_china_flag).into(holder.flagIcon);
        }


        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The selection moves before the callback, so the activity's selectedLanguage and
                // the ticked row stay in agreement.
                selectLanguage(item.getCode());
                listener.onLanguageSelected(item.getCode());
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public StartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language_start, parent, false);
        return new StartViewHolder(view);
    }

    /**
     * Marks only the item equal to languageCode. For example, "de" selects German and clears all
     * others, while a code not in the list leaves no row ticked.
     */
    public void selectLanguage(String languageCode) {
        for (LanguageItem item : languages) {
            item.setSelected(item.getCode().equals(languageCode));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return languages != null ? languages.size() : 0;
    }

    public class StartViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout itemLayout;
        ImageView checkIcon;
        private TextView nameText;
        private ImageView flagIcon;


        public StartViewHolder(View itemView) {
            super(itemView);
            RadioButton radioButton = itemView.findViewById(R.id.rdbCheck);
            flagIcon = itemView.findViewById(R.id.imgIcon);
            nameText = itemView.findViewById(R.id.tvTitle);
            itemLayout = itemView.findViewById(R.id.gr_alarm_4);
            // The view under id tvName is kept as checkIcon, and it is the view shown or hidden as
            // the selection mark.
            checkIcon = itemView.findViewById(R.id.tvName);

        }
    }
}
