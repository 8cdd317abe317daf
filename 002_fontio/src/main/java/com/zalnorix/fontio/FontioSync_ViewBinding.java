/*
 * Binds the four annotated view fields of a FontioSync to views under a root and nulls them on
 * unbind; ButterKnife.bind in FontioSync creates it.
 */
package com.zalnorix.fontio;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FontioSync_ViewBinding implements Unbinder {
  private FontioSync target;

  /**
   * Each id is required, so binding fails if the layout lacks root, sync_button, toolbar or
   * backups_list, or holds one of them with another class.
   */
  public FontioSync_ViewBinding(FontioSync target, View source) {
    this.target = target;

    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", RelativeLayout.class);
    target.mSyncButton = Utils.findRequiredViewAsType(source, R.id.sync_button, "field 'mSyncButton'", ImageButton.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mBackupListView = Utils.findRequiredViewAsType(source, R.id.backups_list, "field 'mBackupListView'", ListView.class);
  }

  @Override
  public void unbind() {
    FontioSync target = this.target;
    // A second unbind throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
    target.mSyncButton = null;
    target.mToolbar = null;
    target.mBackupListView = null;
  }
}
