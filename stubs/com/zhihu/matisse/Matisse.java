// Stand-in for com.zhihu.matisse.Matisse (Matisse image picker, not served by Maven Central): the
// entry point that starts the picker and reads back what was picked.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import com.zhihu.matisse.ui.MatisseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    private final WeakReference<Activity> context;

    private Matisse(Activity activity) {
        context = new WeakReference<>(activity);
    }

    /** The picker's result will be delivered to activity's onActivityResult. */
    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    /**
     * Starts the settings of a pick that lists files of mimeTypes. mediaTypeExclusive is kept for
     * the real API's sake: every type listed here is an image, so there is no other media type to
     * exclude.
     */
    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return new SelectionCreator(this, mimeTypes, mediaTypeExclusive);
    }

    /** Absolute paths of the picked files, in the order picked; empty for a result without any. */
    public static List<String> obtainPathResult(Intent data) {
        List<String> paths = data.getStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH);
        return paths == null ? new ArrayList<>() : paths;
    }

    Activity getActivity() {
        return context.get();
    }
}
