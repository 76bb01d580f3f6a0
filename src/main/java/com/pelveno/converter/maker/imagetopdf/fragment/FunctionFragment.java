/*
 * Shows the PDF tool menu together with a row of three shortcut slots that list recently used
 * tools. Tapping a menu entry passes its action code to selectAction and then launches the
 * matching screen. Tapping a shortcut passes that slot's code to openAction, which launches the
 * same screen and also calls selectAction. selectAction reorders the three slot fields so the
 * latest action comes first. It then redraws the slots through bindItem and saves them with
 * AppHelper under ACTION_Item1 to ACTION_Item3, which initViews reads back on the next view
 * creation.
 */
package com.pelveno.converter.maker.imagetopdf.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.pelveno.converter.maker.imagetopdf.MyActivity.CombineSelectScreen;
import com.pelveno.converter.maker.imagetopdf.MyActivity.ExtractFilePDFScreen;
import com.pelveno.converter.maker.imagetopdf.MyActivity.ImageToPdfActivity;
import com.pelveno.converter.maker.imagetopdf.MyActivity.PasswordScreen;
import com.pelveno.converter.maker.imagetopdf.MyActivity.SelectExportToPDFScreen;
import com.pelveno.converter.maker.imagetopdf.MyActivity.SplitSelectScreen;
import com.pelveno.converter.maker.imagetopdf.R;
import com.pelveno.converter.maker.imagetopdf.helper.AppHelper;

// Action codes: 0 image to PDF, 1 document to PDF, 2 Excel to PDF, 3 export PDF,
// 4 PDF to image, 5 PDF to document, 6 combine, 7 split, 8 set password, 9 unset password
public class FunctionFragment extends Fragment {
    private LinearLayout exportExcelLayout, exportDocLayout, pdfToDocLayout, pdfToImageLayout, imageToPdfLayout, combineLayout, splitLayout, setPasswordLayout, unsetPasswordLayout;
    private ImageView item1Image, item2Image, item3Image;
    private TextView item1Text, item2Text, item3Text, titleText;

    /**
     * Starting slot codes (combine, unset password, PDF to image); initViews replaces them with
     * stored values when AppHelper has any, using the same defaults.
     */
    private int slot1Action = 6;
    private int slot2Action = 9;
    private int slot3Action = 4;

    /**
     * Maps a code to an Intent. Codes 1, 2 and 3 open SelectExportToPDFScreen with "type" set to
     * doc, excel or all. Codes 4 and 5 open ExtractFilePDFScreen with isDoc false or true. Codes 8
     * and 9 open PasswordScreen with isPass false or true. Code 0 opens ImageToPdfActivity, 6
     * opens CombineSelectScreen and 7 opens SplitSelectScreen. An unknown code launches nothing
     * but still reaches selectAction.
     */
    private void openAction(int action){
        if(action == 6){
            Intent intent = new Intent(requireContext(), CombineSelectScreen.class);
            startActivity(intent);
        }
        else if(action == 1){
            Intent intent = new Intent(requireContext(), SelectExportToPDFScreen.class);
            intent.putExtra("type", "doc");
            startActivity(intent);
        }
        else if(action == 2){
            Intent intent = new Intent(requireContext(), SelectExportToPDFScreen.class);
            intent.putExtra("type", "excel");
            startActivity(intent);
        }
        else if(action == 3){
            Intent intent = new Intent(requireContext(), SelectExportToPDFScreen.class);
            intent.putExtra("type", "all");
            startActivity(intent);
        }
        else if(action == 0){
            Intent intent = new Intent(requireActivity(), ImageToPdfActivity.class);
            startActivity(intent);
        }
        else if(action == 5){
            Intent intent = new Intent(requireContext(), ExtractFilePDFScreen.class);
            intent.putExtra("isDoc", true);
            startActivity(intent);
        }
        else if(action == 4){
            Intent intent = new Intent(requireContext(), ExtractFilePDFScreen.class);
            intent.putExtra("isDoc", false);
            startActivity(intent);
        }
        else if(action == 8){
            // With distinct slots, the later selectAction(8) finds 8 already in slot 1 and changes
            // nothing; the same holds for 9 below.
            selectAction(8);
            Intent intent = new Intent(requireContext(), PasswordScreen.class);
            intent.putExtra("isPass", false);
            startActivity(intent);
        }
        else if(action == 9){
            selectAction(9);
            Intent intent = new Intent(requireContext(), PasswordScreen.class);
            intent.putExtra("isPass", true);
            startActivity(intent);
        }
        else if(action == 7){
            Intent intent = new Intent(requireContext(), SplitSelectScreen.class);
            startActivity(intent);
        }
        selectAction(action);
    }

    private void initViews(View view) {
        // The keys must match the saveIntValue keys in selectAction, or the saved order is lost.
        slot1Action = AppHelper.getIntOrDefault("ACTION_Item1", 6);
        slot2Action = AppHelper.getIntOrDefault("ACTION_Item2", 9);
        slot3Action = AppHelper.getIntOrDefault("ACTION_Item3", 4);

        titleText = view.findViewById(R.id.tv_title_fun);

        exportExcelLayout = view.findViewById(R.id.ll_export_excel);
        exportDocLayout = view.findViewById(R.id.ll_export_doc);
        pdfToDocLayout = view.findViewById(R.id.ll_pfd_to_doc);
        pdfToImageLayout = view.findViewById(R.id.ll_pdf_to_img);
        imageToPdfLayout = view.findViewById(R.id.ll_img_to_pdf);
        combineLayout = view.findViewById(R.id.ll_combine);
        splitLayout = view.findViewById(R.id.ll_split);
        setPasswordLayout = view.findViewById(R.id.ll_set_pass);
        unsetPasswordLayout = view.findViewById(R.id.ll_un_pass);

        item1Image = view.findViewById(R.id.img_item1);
        item2Image = view.findViewById(R.id.img_item2);
        item3Image = view.findViewById(R.id.img_item3);

        item1Text = view.findViewById(R.id.tv_item1);
        item2Text = view.findViewById(R.id.tv_item2);
        item3Text = view.findViewById(R.id.tv_item3);

        bindItem(item1Image ,item1Text, slot1Action);
        bindItem(item2Image ,item2Text, slot2Action);
        bindItem(item3Image ,item3Text, slot3Action);

        // The gradient runs from x=0 to the measured width of the title text and from y=0 to the
        // text size, so the two colours span the title once; CLAMP repeats the edge colours
        // outside that box.
        final Shader textShader=new LinearGradient(0, 0, titleText.getPaint().measureText(titleText.getText().toString()), titleText.getTextSize(),
                new int[]{Color.parseColor("#D2262B"),Color.parseColor("#FF4A50")}, null, Shader.TileMode.CLAMP);
        titleText.getPaint().setShader(textShader);

        item1Image.setOnClickListener(v -> {

        });
    }

    /**
     * Loads the code's icon through Glide and sets its label string; an unknown code leaves both
     * views as they were.
     */
    private void bindItem(ImageView image, TextView textView, int action){
        if(action == 6){
            Glide.with(requireContext())
                    .load(R.drawable.ic_icon_combine)
                    .into(image);
            textView.setText(getString(R.string.Combine_PDF_Files));
        }
        else if(action == 1){
            Glide.with(requireContext())
                    .load(R.drawable.ic_icon_doc_pdf)
                    .into(image);
            textView.setText(getString(R.string.Export_Document_to_PDF));
        }
        else if(action == 2){
            Glide.with(requireContext())
                    .load(R.drawable.ic_icon_excel_pdf)
                    .into(image);
            textView.setText(getString(R.string.Export_Excel_to_PDF));
        }
        else if(action == 3){
            Glide.with(requireContext())
                    .load(R.drawable.icon_export_pdf)
                    .into(image);
            textView.setText(getString(R.string.Export_PDF));
        }
        else if(action == 0){
            Glide.with(requireContext())
                    .load(R.drawable.icon_image_pdf)
                    .into(image);
            textView.setText(getString(R.string.Export_Image_to_PDF));
        }
        else if(action == 5){
            Glide.with(requireContext())
                    .load(R.drawable.ic_icon_pdf_doc)
                    .into(image);
            textView.setText(getString(R.string.Export_PDF_to_Document));
        }
        else if(action == 4){
            Glide.with(requireContext())
                    .load(R.drawable.icon_pft_image)
                    .into(image);
            textView.setText(getString(R.string.Export_PDF_to_image));
        }
        else if(action == 8){
            Glide.with(requireContext())
                    .load(R.drawable.ic_icon_lock_pass)
                    .into(image);
            textView.setText(getString(R.string.Set_Password));
        }
        else if(action == 9){
            Glide.with(requireContext())
                    .load(R.drawable.ic_icon_unlock_pass)
                    .into(image);
            textView.setText(getString(R.string.Unset_Password));
        }
        else if(action == 7){
            Glide.with(requireContext())
                    .load(R.drawable.ic_icon_split)
                    .into(image);
            textView.setText(getString(R.string.Split_PDF_File));
        }
    }

    /**
     * Puts msg into the fragment arguments under the key "msg".
     */
    public static FunctionFragment newInstance(String msg) {
        FunctionFragment fragment = new FunctionFragment();
        Bundle args = new Bundle();
        args.putString("msg", msg);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each menu entry records its code through selectAction before launching, so the shortcut row
     * reflects it when the user returns; the extras match those in openAction.
     */
    private void setClickListeners() {
        exportExcelLayout.setOnClickListener(view -> {
            selectAction(2);
            Intent intent = new Intent(requireContext(), SelectExportToPDFScreen.class);
            intent.putExtra("type", "excel");
            startActivity(intent);
        });

        exportDocLayout.setOnClickListener(view -> {
            selectAction(1);
            Intent intent = new Intent(requireContext(), SelectExportToPDFScreen.class);
            intent.putExtra("type", "doc");
            startActivity(intent);
        });

        pdfToDocLayout.setOnClickListener(view -> {
            selectAction(5);
            Intent intent = new Intent(requireContext(), ExtractFilePDFScreen.class);
            intent.putExtra("isDoc", true);
            startActivity(intent);
        });

        pdfToImageLayout.setOnClickListener(view -> {
            selectAction(4);
            Intent intent = new Intent(requireContext(), ExtractFilePDFScreen.class);
            intent.putExtra("isDoc", false);
            startActivity(intent);
        });

        imageToPdfLayout.setOnClickListener(view -> {
            selectAction(0);
            Intent intent = new Intent(requireActivity(), ImageToPdfActivity.class);
            startActivity(intent);
        });

        combineLayout.setOnClickListener(view -> {
            selectAction(6);
            Intent intent = new Intent(requireContext(), CombineSelectScreen.class);
            startActivity(intent);
        });

        splitLayout.setOnClickListener(view -> {
            selectAction(7);
            Intent intent = new Intent(requireContext(), SplitSelectScreen.class);
            startActivity(intent);
        });

        setPasswordLayout.setOnClickListener(view -> {
            selectAction(8);
            Intent intent = new Intent(requireContext(), PasswordScreen.class);
            intent.putExtra("isPass", false);
            startActivity(intent);
        });

        unsetPasswordLayout.setOnClickListener(view -> {
            selectAction(9);
            Intent intent = new Intent(requireContext(), PasswordScreen.class);
            intent.putExtra("isPass", true);
            startActivity(intent);
        });

        // Reads the slot field at tap time, so after a reorder a tap follows the new slot contents
        // rather than the code bound at setup.
        item1Image.setOnClickListener(view -> {
            openAction(slot1Action);
        });

        item2Image.setOnClickListener(view -> {
            openAction(slot2Action);
        });

        item3Image.setOnClickListener(view -> {
            openAction(slot3Action);
        });

    }

    // Moves the chosen action to the first slot of the recent-actions list
    private void selectAction(int action){
        // A code that is new, or that sits in slot 3, shifts every slot down one place; for a new
        // code the old slot 3 is dropped. For example, slots (6,9,4) with action 2 become (2,6,9),
        // and with action 4 they become (4,6,9). A code already in slot 1 matches neither block,
        // so nothing changes and nothing is saved.
        if ((action != slot1Action && action != slot2Action && action != slot3Action) || action == slot3Action) {
            slot3Action = slot2Action;
            slot2Action = slot1Action;
            slot1Action = action;

            bindItem(item1Image, item1Text, slot1Action);
            bindItem(item2Image, item2Text, slot2Action);
            bindItem(item3Image, item3Text, slot3Action);

            // Saves all three slots together so the next initViews restores the same order.
            AppHelper.saveIntValue("ACTION_Item1", slot1Action);
            AppHelper.saveIntValue("ACTION_Item2", slot2Action);
            AppHelper.saveIntValue("ACTION_Item3", slot3Action);
        }
        // After the first block, slot 2 holds the previous slot 1 and no longer equals action, so
        // with distinct slots only one block acts per call. For example, slots (6,9,4) with action
        // 9 become (9,6,4).
        if (action == slot2Action) {
            slot2Action = slot1Action;
            slot1Action = action;

            bindItem(item1Image, item1Text, slot1Action);
            bindItem(item2Image, item2Text, slot2Action);
            bindItem(item3Image, item3Text, slot3Action);

            AppHelper.saveIntValue("ACTION_Item1", slot1Action);
            AppHelper.saveIntValue("ACTION_Item2", slot2Action);
            AppHelper.saveIntValue("ACTION_Item3", slot3Action);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_function, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews must come first, because setClickListeners attaches listeners to the views it
        // finds.
        initViews(view);
        setClickListeners();
    }

}
