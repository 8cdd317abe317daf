/*
 * Copies each view a FontioHub needs from a layout root into that object's fields, and later sets
 * those fields back to null. The constructor does every lookup at once. unbind clears the stored
 * target first and then each field, so one binding serves one bind and one unbind.
 */
package com.zalnorix.fontio;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FontioHub_ViewBinding implements Unbinder {
  /**
   * Points to the bound object until unbind runs; null afterwards marks the binding as cleared.
   */
  private FontioHub target;

  /**
   * Each lookup is required. A missing id, or a view of another class, makes the call fail with an
   * exception naming the field given in the quoted string, so the layout under source must hold
   * all eighteen ids with these classes.
   */
  public FontioHub_ViewBinding(FontioHub target, View source) {
    this.target = target;

    target.regularIv = Utils.findRequiredViewAsType(source, R.id.regular_iv, "field 'regularIv'", ImageView.class);
    target.boldIv = Utils.findRequiredViewAsType(source, R.id.bold_iv, "field 'boldIv'", ImageView.class);
    target.italicIv = Utils.findRequiredViewAsType(source, R.id.italic_iv, "field 'italicIv'", ImageView.class);
    target.boldItalicIv = Utils.findRequiredViewAsType(source, R.id.bold_italic_iv, "field 'boldItalicIv'", ImageView.class);
    target.lightIv = Utils.findRequiredViewAsType(source, R.id.light_iv, "field 'lightIv'", ImageView.class);
    target.mFontListView = Utils.findRequiredViewAsType(source, R.id.font_list_view, "field 'mFontListView'", ListView.class);
    target.mDownloadCard = Utils.findRequiredViewAsType(source, R.id.download_preview_card, "field 'mDownloadCard'", CardView.class);
    target.mRoot = Utils.findRequiredViewAsType(source, R.id.root, "field 'mRoot'", RelativeLayout.class);
    target.mStorageButton = Utils.findRequiredViewAsType(source, R.id.storage_font_button, "field 'mStorageButton'", ImageButton.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_menu_list, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mConfigCard = Utils.findRequiredViewAsType(source, R.id.config_card, "field 'mConfigCard'", CardView.class);
    target.mConfigFab = Utils.findRequiredViewAsType(source, R.id.config_fab, "field 'mConfigFab'", FloatingActionButton.class);
    target.mTitleContainer = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mTitleContainer'", TextView.class);
    target.mSearchContainer = Utils.findRequiredViewAsType(source, R.id.search_root, "field 'mSearchContainer'", RelativeLayout.class);
    target.mSearchEt = Utils.findRequiredViewAsType(source, R.id.search_et, "field 'mSearchEt'", EditText.class);
    target.mFontNameEt = Utils.findRequiredViewAsType(source, R.id.font_name_et, "field 'mFontNameEt'", EditText.class);
    target.mPackageButton = Utils.findRequiredViewAsType(source, R.id.package_font_button, "field 'mPackageButton'", ImageButton.class);
    target.mInjectButton = Utils.findRequiredViewAsType(source, R.id.inject_button, "field 'mInjectButton'", ImageButton.class);
  }

  /**
   * Reads target into a local before nulling the field, so the clearing below still has the object
   * to work on.
   */
  @Override
  public void unbind() {
    FontioHub target = this.target;
    // A second call finds target already null and throws, so unbind must run exactly once per
    // binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the same fields the constructor filled, so the target object no longer refers to any
    // of these views.
    target.regularIv = null;
    target.boldIv = null;
    target.italicIv = null;
    target.boldItalicIv = null;
    target.lightIv = null;
    target.mFontListView = null;
    target.mDownloadCard = null;
    target.mRoot = null;
    target.mStorageButton = null;
    target.mRefreshLayout = null;
    target.mConfigCard = null;
    target.mConfigFab = null;
    target.mTitleContainer = null;
    target.mSearchContainer = null;
    target.mSearchEt = null;
    target.mFontNameEt = null;
    target.mPackageButton = null;
    target.mInjectButton = null;
  }
}
