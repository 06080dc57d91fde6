/*
 * Writes a small file into the app's files directory and builds TypefaceHelper twice on one
 * TextView. The first build uses a path that does not exist, and the view must keep the very same
 * typeface instance. The second build uses the written file, and the view must end up with a new,
 * non-null typeface. The missing-file step must come first, because it compares against the
 * typeface captured before any change.
 */
package com.solrotra.sdk.oversea.na.module.utils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** TypefaceHelper sets a font loaded from a file, and leaves the view alone when the file is missing. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTypefaceTest {

    @Test
    public void fontFromFileIsSetAndMissingFileChangesNothing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File font = new File(context.getFilesDir(), "title.ttf");
        try (FileOutputStream out = new FileOutputStream(font)) {
            out.write(new byte[]{0, 1, 0, 0});
        }
        TextView view = new TextView(context);
        Typeface before = view.getTypeface();

        // none.ttf is never written, so this build takes the missing-file path.
        new TypefaceHelper.Builder().loadTypefaceFromFile(new File(context.getFilesDir(), "none.ttf").getPath()).build().setTypeface(view);
        assertSame(before, view.getTypeface());

        new TypefaceHelper.Builder().loadTypefaceFromFile(font.getPath()).build().setTypeface(view);
        assertNotNull(view.getTypeface());
        assertNotSame(before, view.getTypeface());
    }
}
