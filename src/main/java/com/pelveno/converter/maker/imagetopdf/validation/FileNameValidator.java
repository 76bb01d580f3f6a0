package com.pelveno.converter.maker.imagetopdf.validation;

import android.content.Context;
import android.widget.Toast;

import com.pelveno.converter.maker.imagetopdf.R;

/**
 * Checks a typed output name before anything is written.
 */
public class FileNameValidator {

    /**
     * The trimmed name must be non-empty and match rule (a regular expression such as
     * Constants.FILE_NAME_RULE). On failure a toast tells the user and false is returned.
     */
    public static boolean checkFileName(Context context, String name, String rule) {
        String value = name == null ? "" : name.trim();
        if (value.isEmpty()) {
            Toast.makeText(context, context.getString(R.string.Empty_name), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!value.matches(rule)) {
            Toast.makeText(context, context.getString(R.string.Invalid_name), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
