/*
 * Binds LanguageItem rows into item_language views: a name, a radio button that mirrors the item's
 * selected flag, and a flag drawable loaded with Glide by language code. Selection is kept on the
 * items themselves, in the list shared with the owning activity. selectLanguage therefore both
 * updates that shared list and redraws every row. A row tap first moves the selection, then
 * reports the code through LanguageSelectListener so the caller can store it or act on it.
 */
package com.pelveno.converter.maker.imagetopdf.MyLanguage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelveno.converter.maker.imagetopdf.R;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
    private List<LanguageItem> languages;
    private LanguageSelectListener listener;
    private Context context;

    public LanguageAdapter(List<LanguageItem> languages, LanguageSelectListener listener,  Context context) {
        this.languages = languages;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
        LanguageItem item = languages.get(position);
        // A null entry is skipped, and its holder keeps whatever it was last bound to.
        if (item == null) return;

        holder.nameText.setText(item.getName());
        // Holders are recycled, so the checked state is set from the item on every bind rather
        // than left over from an earlier row.
        holder.radioButton.setChecked(item.isSelected());
        // The drawable is picked by an exact, case-sensitive code match. A code outside these
        // eight loads nothing, so for example "EN" gets no flag.
        if (item.getCode().equals("fr")) {
            Glide.with(context).asDrawable().load(R.drawable.ic_lg_french).into(holder.flagIcon);
        } else  if (item.getCode().equals("es")) {
            Glide.with(context).asDrawable().load(R.drawable.ic_span_flag).into(holder.flagIcon);
        } else  if (item.getCode().equals("de")) {
            Glide.with(context).asDrawable().load(R.drawable.ic_german_flag).into(holder.flagIcon);
        } else  if (item.getCode().equals("pt")) {
            Glide.with(context).asDrawable().load(R.drawable.ic_por_flag).into(holder.flagIcon);
        } else  if (item.getCode().equals("en")) {
            Glide.with(context).asDrawable().load(R.drawable.ic_english_flag).into(holder.flagIcon);
        } else  if (item.getCode().equals("hi")) {
            Glide.with(context).asDrawable().load(R.drawable.ic_hindi_flag).into(holder.flagIcon);
        } else  if (item.getCode().equals("in")) {
            Glide.with(context).asDrawable().load(R.drawable.ic_indo_flag).into(holder.flagIcon);
        } else  if (item.getCode().equals("zh")) {
            Glide.with(context).asDrawable().load(R.drawable.ic_china_flag).into(holder.flagIcon);
        }

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // `item` is the one captured at bind time. The selection is updated before the
                // listener runs, so any code the listener triggers already sees only this row
                // marked.
                selectLanguage(item.getCode());
                listener.onLanguageSelected(item.getCode());
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language, parent, false);
        return new LanguageViewHolder(view);
    }

    /**
     * Example: with codes en, hi, zh and the argument "hi", only Hindi ends up selected. An
     * argument that matches no code, including null, clears every row.
     */
    public void selectLanguage(String languageCode) {
        for (LanguageItem item : languages) {
            item.setSelected(item.getCode().equals(languageCode));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of failing, but the other methods still assume the
        // list is not null.
        return languages != null ? languages.size() : 0;
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemLayout;
        private RadioButton radioButton;
        private TextView nameText;
        private ImageView flagIcon;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(R.id.rdbCheck);
            nameText = itemView.findViewById(R.id.txtName);
            itemLayout = itemView.findViewById(R.id.layoutItem);
            flagIcon = itemView.findViewById(R.id.icLang);

        }
    }
}
