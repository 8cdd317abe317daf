package com.zalnorix.fontio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FontioPreviewTest {
    @Test
    public void launcherStarts() {
        FontioPreview preview = Robolectric.buildActivity(FontioPreview.class).setup().get();
        assertNotNull(preview.findViewById(R.id.font_store_button));
        assertEquals(View.GONE, preview.congratsCard.getVisibility());
    }
}
