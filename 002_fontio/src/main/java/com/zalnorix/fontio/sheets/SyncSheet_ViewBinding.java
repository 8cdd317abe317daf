/*
 * Binds the seven SyncSheet view fields to views found by id in the inflated sheet, and clears
 * them again on unbind. The constructor looks up each id as a required view of the expected type.
 * unbind nulls the target and every field, and a second call throws because the target is already
 * gone.
 */
package com.zalnorix.fontio.sheets;

import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnorix.fontio.R;

public class SyncSheet_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; a null value marks the bindings as cleared.
   */
  private SyncSheet target;

  public SyncSheet_ViewBinding(SyncSheet target, View source) {
    this.target = target;

    target.root = Utils.findRequiredViewAsType(source, R.id.backup_page_root, "field 'root'", RelativeLayout.class);
    target.firebaseBackupTitle = Utils.findRequiredViewAsType(source, R.id.backup_title, "field 'firebaseBackupTitle'", TextView.class);
    target.firebaseBackupSummary = Utils.findRequiredViewAsType(source, R.id.backup_summary, "field 'firebaseBackupSummary'", TextView.class);
    target.lastBackupTitle = Utils.findRequiredViewAsType(source, R.id.last_backup_title, "field 'lastBackupTitle'", TextView.class);
    target.lastBackupSummary = Utils.findRequiredViewAsType(source, R.id.last_backup_summary, "field 'lastBackupSummary'", TextView.class);
    target.settingsNotEnabled = Utils.findRequiredViewAsType(source, R.id.settings_not_enabled, "field 'settingsNotEnabled'", TextView.class);
    target.backupButton = Utils.findRequiredViewAsType(source, R.id.backup_button, "field 'backupButton'", AppCompatButton.class);
  }

  @Override
  public void unbind() {
    SyncSheet target = this.target;
    // The target is cleared before the fields, so a repeated unbind finds null here and throws
    // instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
    target.firebaseBackupTitle = null;
    target.firebaseBackupSummary = null;
    target.lastBackupTitle = null;
    target.lastBackupSummary = null;
    target.settingsNotEnabled = null;
    target.backupButton = null;
  }
}
