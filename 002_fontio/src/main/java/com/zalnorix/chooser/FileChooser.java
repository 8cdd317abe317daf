/*
 * Builds a folder-browsing dialog. FileChooserBuilder fills the settings of one FileChooser, and
 * show() hands that chooser to a new ChooserDialog. The dialog lists a folder, steps into folders
 * on tap and passes a tapped file's absolute path to the listener. The dialog reads every setting
 * from the chooser only when it is created, so the builder calls, withActivity,
 * withFragmentManager and setOnSelectListener must all come before show(). The current folder, the
 * listed entries and the adapter live in the dialog, and open() is the one place that refreshes
 * them.
 */
package com.zalnorix.chooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** A dialog that browses the storage's folders and hands back the file the user picks. */
public class FileChooser {
    /**
     * Receives the absolute path of the picked file after the dialog has been dismissed.
     */
    public interface FileChooserListener {
        void onSelect(String path);
    }

    public static class FileChooserBuilder {
        /**
         * The builder fills and returns this one instance, so calling build() twice gives the same
         * chooser, and setter calls made after build() still change it.
         */
        private final FileChooser chooser = new FileChooser();

        public FileChooserBuilder withActivity(Activity activity) {
            chooser.activity = activity;
            return this;
        }

        public FileChooserBuilder withFragmentManager(FragmentManager fragmentManager) {
            chooser.fragmentManager = fragmentManager;
            return this;
        }

        public FileChooserBuilder showHidden(boolean showHidden) {
            chooser.showHidden = showHidden;
            return this;
        }

        /** startPath: the folder the chooser opens in. */
        public FileChooserBuilder withConfig(String startPath) {
            chooser.startPath = startPath;
            return this;
        }

        public FileChooserBuilder allowCustomPath(boolean allowCustomPath) {
            chooser.allowCustomPath = allowCustomPath;
            return this;
        }

        /**
         * Only the exact value "file" lets a tap on a file pick it; with any other value, or null,
         * file taps do nothing and only folders react.
         */
        public FileChooserBuilder setType(String type) {
            chooser.type = type;
            return this;
        }

        public FileChooserBuilder allowAddFolder(boolean allowAddFolder) {
            chooser.allowAddFolder = allowAddFolder;
            return this;
        }

        /** colors: [0] background, [1] text. */
        public FileChooserBuilder withTheme(int[] colors) {
            // A null array keeps the platform's default colours for both the background and the
            // row text.
            chooser.colors = colors;
            return this;
        }

        public FileChooser build() {
            return chooser;
        }
    }

    private Activity activity;
    private FragmentManager fragmentManager;
    private boolean showHidden;
    private boolean allowCustomPath;
    private boolean allowAddFolder;
    private String startPath;
    private String type;
    private int[] colors;
    /**
     * Stays null unless setOnSelectListener is called, and it is read only when a file is picked.
     */
    private FileChooserListener listener;

    public void setOnSelectListener(FileChooserListener listener) {
        this.listener = listener;
    }

    public void show() {
        ChooserDialog dialog = new ChooserDialog();
        dialog.chooser = this;
        // The dialog's views are not built here; the fragment manager calls onCreateDialog later,
        // and that reads this chooser's settings.
        dialog.show(fragmentManager, "file_chooser");
    }

    /** The chooser's dialog; one re-created by the system has lost its chooser and closes. */
    public static class ChooserDialog extends DialogFragment {
        /**
         * Not part of the fragment's saved state; show() sets it just before the manager shows the
         * dialog.
         */
        private FileChooser chooser;
        /**
         * The folder now listed; only open() changes it, and it is also the parent for the
         * new-folder action.
         */
        private File folder;
        /**
         * Holds the listed files in display order; entry k sits at list position k + 1 because
         * position 0 is the ".." row.
         */
        private final List<File> entries = new ArrayList<>();
        private ArrayAdapter<String> adapter;
        private EditText pathText;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Returning the base dialog still meets onCreateDialog's contract while the dismissal
            // closes it.
            if (chooser == null) {
                dismissAllowingStateLoss();
                return super.onCreateDialog(savedInstanceState);
            }
            final Activity context = chooser.activity;
            final int[] colors = chooser.colors;
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            if (colors != null) {
                layout.setBackgroundColor(colors[0]);
            }
            if (chooser.allowCustomPath) {
                LinearLayout row = new LinearLayout(context);
                pathText = new EditText(context);
                // A zero width with weight 1 lets the text field take all the width the Go button
                // leaves.
                row.addView(pathText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                Button go = new Button(context);
                go.setText("Go");
                go.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A typed path is opened as it stands; a path that is not a readable
                        // folder lists only "..", because listFiles gives null for it.
                        open(new File(pathText.getText().toString()));
                    }
                });
                row.addView(go);
                layout.addView(row);
            }
            if (chooser.allowAddFolder) {
                Button add = new Button(context);
                add.setText("New folder");
                add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final EditText name = new EditText(context);
                        new AlertDialog.Builder(context).setTitle("New folder").setView(name)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The typed name is taken relative to the current folder;
                                        // mkdirs also creates nested names such as "a/b", and its
                                        // result is ignored, so re-listing the folder is how the
                                        // user sees whether it worked.
                                        new File(folder, name.getText().toString()).mkdirs();
                                        open(folder);
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, null).show();
                    }
                });
                layout.addView(add);
            }
            // Subclassed only to apply the text colour colors[1] to every row view, including
            // recycled ones.
            adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView view = (TextView) super.getView(position, convertView, parent);
                    if (colors != null) {
                        view.setTextColor(colors[1]);
                    }
                    return view;
                }
            };
            ListView list = new ListView(context);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the ".." row and climbs one level; at the filesystem root,
                    // where getParentFile is null, the tap does nothing.
                    if (position == 0) {
                        if (folder.getParentFile() != null) {
                            open(folder.getParentFile());
                        }
                        return;
                    }
                    // Shifts by one for the ".." row, so tapping position 3 opens or picks
                    // entries.get(2).
                    File file = entries.get(position - 1);
                    if (file.isDirectory()) {
                        open(file);
                    } else if ("file".equals(chooser.type)) {
                        // The dialog is closed first, so the listener runs with the chooser
                        // already gone.
                        dismiss();
                        chooser.listener.onSelect(file.getAbsolutePath());
                    }
                }
            });
            layout.addView(list);
            Dialog dialog = new Dialog(context);
            dialog.setContentView(layout);
            // The adapter must exist before this first open(), which fills it; without a startPath
            // the browse begins at the external storage root.
            open(new File(chooser.startPath != null ? chooser.startPath
                    : Environment.getExternalStorageDirectory().getPath()));
            return dialog;
        }

        /** Lists the folder: "..", then its folders, then its files, by name. */
        private void open(File target) {
            // The folder is kept even when it can't be listed, so ".." and New folder still work
            // from it.
            folder = target;
            if (pathText != null) {
                pathText.setText(folder.getPath());
            }
            entries.clear();
            // listFiles gives null for a path that is not a folder or cannot be read; that case
            // leaves the list empty instead of failing.
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Names starting with a dot count as hidden and are dropped unless showHidden
                    // is set.
                    if (chooser.showHidden || !file.getName().startsWith(".")) {
                        entries.add(file);
                    }
                }
            }
            // Folders come before files, and within each group names compare ignoring case; for
            // example Apps, docs and Music come before a.ttf and B.ttf.
            Collections.sort(entries, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            // The adapter is rebuilt in the same order as entries, so the one-row offset used by
            // the click handler holds.
            adapter.clear();
            adapter.add("..");
            for (File file : entries) {
                adapter.add(file.getName());
            }
        }
    }
}
