package com.zalnorix.chooser;

import android.app.Activity;
import android.app.FragmentManager;

/** SKELETON: to be written (issue 5). */
public class FileChooser {
    public interface FileChooserListener {
        void onSelect(String path);
    }

    public static class FileChooserBuilder {
        public FileChooserBuilder withActivity(Activity activity) { return this; }
        public FileChooserBuilder withFragmentManager(FragmentManager fragmentManager) { return this; }
        public FileChooserBuilder showHidden(boolean showHidden) { return this; }
        /** startPath: the folder the chooser opens in. */
        public FileChooserBuilder withConfig(String startPath) { return this; }
        public FileChooserBuilder allowCustomPath(boolean allowCustomPath) { return this; }
        public FileChooserBuilder setType(String type) { return this; }
        public FileChooserBuilder allowAddFolder(boolean allowAddFolder) { return this; }
        /** colors: [0] background, [1] text. */
        public FileChooserBuilder withTheme(int[] colors) { return this; }
        public FileChooser build() { return new FileChooser(); }
    }

    public void setOnSelectListener(FileChooserListener listener) {
    }

    public void show() {
    }
}
