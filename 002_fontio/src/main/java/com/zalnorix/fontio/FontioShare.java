/*
 * Runs a shared board where users post font requests or upload font files, each stored as an item
 * in the fontio_share table of a Firebase database. onCreate loads preferences and a storage root
 * and builds the views with their click handlers. It then attaches a listener that rebuilds the
 * item list on every table change and notifies the adapter. The send FAB writes a request item
 * holding the typed name, while the send-font button picks a ttf/otf file, uploads it under fonts/
 * and on success writes a share item. onStart makes sure a Firebase user exists, and onDestroy
 * detaches the table listeners.
 */
package com.zalnorix.fontio;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnorix.chooser.FileChooser;
import com.zalnorix.fontio.adapters.ShareAdapter;
import com.zalnorix.fontio.models.ShareItem;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

/**
 * Share activity for the app
 * */
public class FontioShare extends AppCompatActivity {
    /**
     * Class name of this activity, used as the log tag for the sign-in results.
     */
    private final String tag = this.getClass().getName();
    /**
     * Obtained when the activity object is created, before onCreate, so shareRef can be built from
     * it there.
     */
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    StorageReference storage;
    ListView shareList;
    EditText fontNameField;
    ImageButton sendFontButton;
    FirebaseStorage storageInstance;
    FloatingActionButton sendFab;
    private Toolbar toolbar;

    /**
     * The same list object is handed to ShareAdapter in initViews. The table listener clears and
     * refills it in place, so the adapter reads the current items without being given a new list.
     */
    ArrayList<ShareItem> shareItems;
    /**
     * Set to any picked path, even one the extension check rejects, and reset to null only after a
     * successful upload.
     */
    private String selectedFilePath;
    
    FirebaseAuth auth;
    FirebaseUser user;
    TextView avatarName;

    DatabaseReference shareRef;
    /**
     * Null until initViews builds it; the table listener calls it, so initViews must run before
     * that listener is attached.
     */
    ShareAdapter shareAdapter = null;
    /**
     * Both listener handles are kept so onDestroy can detach the exact listeners registered in
     * onCreate.
     */
    ValueEventListener shareListener;
    ChildEventListener childListener;

    /**
     * On failure only a toast is shown and no share item is written. On success a "share" item is
     * written under a fresh random key. Its file name comes from filepath, the upload's own path.
     */
    private void uploadFont(final String filepath) {
        // The upload target is fonts/ plus the bare file name, so picking
        // /sdcard/Download/MyFont.ttf stores it at fonts/MyFont.ttf, and two files sharing a name
        // go to the same storage path.
        FileInputStream stream = null;

        try {
            // If the file is missing, control jumps to the catch below: nothing is uploaded and a
            // toast says so.
            stream = new FileInputStream(new File(filepath));
            storage.child("fonts/" + fileName(filepath)).putStream(stream).
                    addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Toast.makeText(FontioShare.this.getApplicationContext(),
                                    "Failed to upload font, check your internet connection", Toast.LENGTH_SHORT).show();
                        }
                    }).
                    addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            // The item stores the download URL, not the storage path.
                            Uri res = taskSnapshot.getDownloadUrl();
                            ShareItem shareItem = new ShareItem();
                            // Username and color come from preferences, falling back to
                            // unknown-user and #80DEEA when unset; the request path in initViews
                            // uses the same fallbacks.
                            shareItem.setUsername(prefs.getString("username", "unknown-user"));
                            shareItem.setType("share");
                            shareItem.setUrl(res.toString());
                            shareItem.setFileName(fileName(filepath));
                            shareItem.setTimestamp(currentTimestamp());
                            shareItem.setColor(prefs.getString("user_color", "#80DEEA"));

                            shareRef.child(randomKey()).setValue(shareItem);
                            // The field and the selection are cleared only on success, so both
                            // stay in place after a failed upload.
                            fontNameField.setText("");
                            selectedFilePath = null;
                        }
                    });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Could not open " + fileName(filepath), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the text after the last slash. For /a/b/c.ttf, lastIndexOf gives 4, so the result is
     * c.ttf; a path with no slash gives -1, and substring from 0 returns it whole.
     */
    private String fileName(String filepath) {
        int slashIndex = filepath.lastIndexOf("/");
        return filepath.substring(slashIndex + 1, filepath.length());
    }

    /**
     * Must run after setContentView, after toolbar is assigned (the avatar label is looked up
     * inside it), and after prefs and storage are set, since it reads the first and passes the
     * second to the adapter. applyDarkTheme is called only once fontNameField and sendFontButton
     * exist, because it recolors them.
     */
    private void initViews() {
        sendFab = findViewById(R.id.send_fab);
        sendFontButton = findViewById(R.id.send_font);
        fontNameField = findViewById(R.id.fontname_et);
        // Caps the typed font name at 10 characters; further characters are not accepted.
        fontNameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        shareList = findViewById(R.id.share_list);
        avatarName = toolbar.findViewById(R.id.avatar_name);
        avatarName.setText(prefs.getString("username", "unknown-user"));
        shareItems = new ArrayList<>();
        applyDarkTheme();

        // The adapter receives the dark-mode flag as read now, along with the shared list and the
        // storage root.
        shareAdapter = new ShareAdapter(this, shareItems, storage, prefs.getBoolean("dm_switch", false));
        shareList.setAdapter(shareAdapter);
        sendFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // matches with an empty pattern is true only for the empty string, so any other
                // text, even a single space, is posted as a request.
                if (!fontNameField.getText().toString().matches("")) {
                    ShareItem shareItem = new ShareItem();
                    shareItem.setUsername(prefs.getString("username", "unknown-user"));
                    shareItem.setType("request");
                    // Requests carry an empty url; the type field, request versus share, is what
                    // tells the two kinds apart.
                    shareItem.setUrl("");
                    shareItem.setFileName(fontNameField.getText().toString());
                    shareItem.setTimestamp(currentTimestamp());
                    shareItem.setColor(prefs.getString("user_color", "#80DEEA"));

                    shareRef.child(randomKey()).setValue(shareItem);
                    fontNameField.setText("");
                }
            }
        });

        sendFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chooser opens only while the name field is empty; with text typed, this
                // button does nothing.
                if (FontioShare.this.fontNameField.getText().toString().length() < 1) {
                    FileChooser fileChooser = new FileChooser.FileChooserBuilder()
                            .withActivity(FontioShare.this)
                            .withFragmentManager(FontioShare.this.getFragmentManager())
                            .showHidden(true)
                            .allowCustomPath(true)
                            .allowAddFolder(true)
                            .setType("file").build();

                    fileChooser.setOnSelectListener(new FileChooser.FileChooserListener() {
                        @Override
                        public void onSelect(String filePath) {
                            selectedFilePath = filePath;
                            // endsWith is case-sensitive, so a file named FONT.TTF is refused with
                            // the toast below.
                            if (selectedFilePath.endsWith(".ttf") || selectedFilePath.endsWith(".otf")) {
                                uploadFont(filePath);
                            } else {
                                Toast.makeText(
                                        FontioShare.this.getApplicationContext(),
                                        "Select a ttf/otf file.",
                                        Toast.LENGTH_SHORT
                                ).show();
                            }
                        }
                    });
                    fileChooser.show();
                }
            }
        });
    }

    /**
     * Formats the current time in GMT as "yyyy.MM.dd.HH.mm.ss", so every device writes the same
     * zone whatever its own setting.
     */
    private String currentTimestamp() {
        Date currentTime = new Date();
        // Fields run from year down to second at fixed width, so comparing two of these strings as
        // text orders them by time, which the sort in the table listener relies on.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat.format(currentTime);
    }

    /**
     * Runs only when dm_switch is true; otherwise the layout keeps its own colors. It looks up
     * fontio_share_content_parent and font_action_card directly, so both ids must exist in the
     * layout.
     */
    private void applyDarkTheme() {
        if (prefs.getBoolean("dm_switch", false)) {
            findViewById(R.id.fontio_share_content_parent).setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.bg_dark));
            fontNameField.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.bg_dark_buddy));
            sendFontButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.bg_dark_buddy));
            sendFontButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), android.R.color.white));
            fontNameField.setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.bg_dark_text));
            fontNameField.setTextColor(Color.WHITE);
            ((CardView)findViewById(R.id.font_action_card)).
                    setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.bg_dark_buddy));
        }
    }

    /**
     * Builds 18 characters from the 36-symbol alphabet. nextFloat is below 1, so the index ranges
     * from 0 to 35; a draw of 0.5 gives index 18, the letter S.
     */
    private String randomKey() {
        final String ALPHA_NUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        StringBuilder sb = new StringBuilder();
        Random rnd = new Random();

        while (sb.length() < 18) {
            int rndChar = (int) (rnd.nextFloat() * ALPHA_NUM.length());
            sb.append(ALPHA_NUM.charAt(rndChar));
        }

        return sb.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fontio_share);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));

        // prefs must be set before initViews, which reads username and dm_switch from it.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();

        storageInstance = FirebaseStorage.getInstance();
        storage = storageInstance.getReference();

        // Views and click handlers exist before shareRef is assigned; the handlers use shareRef
        // only when clicked, after onCreate has finished.
        initViews();


        auth = FirebaseAuth.getInstance();

        // get share table reference
        shareRef = database.getReference().child("fontio_share");
        shareRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // reload all share items whenever the table changes
        shareListener = shareRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each change delivers the whole table, so the list is emptied first; refilling
                // without that would duplicate every item.
                shareItems.clear();
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    ShareItem snapshotItem = data.getValue(ShareItem.class);
                    // Children with no value yield null and are skipped.
                    if (snapshotItem != null) {
                        shareItems.add(snapshotItem);
                        Log.e("FB__DB", snapshotItem.getFileName() + snapshotItem.getUrl() + snapshotItem.getType()
                                + " by " + snapshotItem.getUsername());
                    }
                }
                shareAdapter.notifyDataSetChanged();
                // Sorts oldest first by comparing the timestamp strings.
                Collections.sort(shareItems, new Comparator<ShareItem>() {

                    @Override
                    public int compare(ShareItem m1, ShareItem m2) {
                        return m1.getTimestamp().compareTo(m2.getTimestamp());
                    }

                });

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        childListener = shareRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The table's listeners go with the screen, so a finished one is not kept or updated.
        shareRef.removeEventListener(shareListener);
        shareRef.removeEventListener(childListener);
    }

    // sign in anonymously
    private void signInAnonymously() {
        // The completion listener is registered with this activity, so the Tasks API removes it
        // when the activity stops. A failed sign-in shows a toast and disables all input.
        auth.signInAnonymously().addOnCompleteListener(FontioShare.this, new OnCompleteListener<Object>() {
            @Override
            public void onComplete(Task<Object> task) {
                if (task.isSuccessful()) {
                    Log.e(tag, "signInAnonymously:success");
                    user = auth.getCurrentUser();
                } else {
                    Log.e(tag, "signInAnonymously:failure", task.getException());
                    Toast.makeText(FontioShare.this, "Authentication failed.",
                            Toast.LENGTH_SHORT).show();
                    disableInputs();
                }
            }
        });
    }

    /**
     * Turns off the name field, the send-font button and the send FAB, while the list stays
     * readable.
     */
    private void disableInputs() {
        fontNameField.setEnabled(false);
        sendFontButton.setEnabled(false);
        sendFab.setEnabled(false);
    }

    @Override
    protected void onStart() {
        // Runs on every start: an existing signed-in user is reused, and only otherwise is an
        // anonymous sign-in started. auth is set in onCreate, which always runs first.
        super.onStart();
        if (auth.getCurrentUser() != null) {
            user = auth.getCurrentUser();
        } else {
            signInAnonymously();
        }
    }
}
