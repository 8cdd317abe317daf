/*
 * Fills the layout fields of a FontioPreview from a view root and nulls them again on unbind. The
 * constructor resolves every id at once, and unbind refuses to run a second time.
 */
package com.zalnorix.fontio;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FontioPreview_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; the null check in unbind relies on this.
   */
  private FontioPreview target;

  /**
   * All eleven lookups are required, so the root must contain each id with the given class, or
   * construction fails with an exception naming that field.
   */
  public FontioPreview_ViewBinding(FontioPreview target, View source) {
    this.target = target;

    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.co_ord, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.drawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawer'", DrawerLayout.class);
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navigationView'", NavigationView.class);
    target.mPackageButton = Utils.findRequiredViewAsType(source, R.id.package_font_button, "field 'mPackageButton'", ImageButton.class);
    target.mInjectButton = Utils.findRequiredViewAsType(source, R.id.inject_button, "field 'mInjectButton'", ImageButton.class);
    target.mFontStoreButton = Utils.findRequiredViewAsType(source, R.id.font_store_button, "field 'mFontStoreButton'", ImageButton.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_fontio_preview, "field 'contentLayout'", RelativeLayout.class);
    target.bottomControlCard = Utils.findRequiredViewAsType(source, R.id.bottom_control, "field 'bottomControlCard'", CardView.class);
    target.rateCard = Utils.findRequiredViewAsType(source, R.id.rate_card, "field 'rateCard'", CardView.class);
    target.congratsCard = Utils.findRequiredViewAsType(source, R.id.congrats_card, "field 'congratsCard'", CardView.class);
    target.rateButton = Utils.findRequiredViewAsType(source, R.id.rate_button, "field 'rateButton'", ImageButton.class);
  }

  @Override
  public void unbind() {
    FontioPreview target = this.target;
    // Throws on a second call because the first call set target to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears exactly the fields filled in the constructor, leaving the FontioPreview with no
    // references to these views.
    target.coordinatorLayout = null;
    target.drawer = null;
    target.navigationView = null;
    target.mPackageButton = null;
    target.mInjectButton = null;
    target.mFontStoreButton = null;
    target.contentLayout = null;
    target.bottomControlCard = null;
    target.rateCard = null;
    target.congratsCard = null;
    target.rateButton = null;
  }
}
