/*
 * Binds BarCharActivity's tab layout, view pager, title bar and left title bar button to its
 * fields by id, and routes clicks on that button to target.onClick. unbind nulls those fields and
 * detaches the listener, and it may run only once.
 */
package com.elrania.audit.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrania.audit.R;

public class BarCharActivity_ViewBinding implements Unbinder {
  private BarCharActivity target;

  private View imTitlebarLeftView;

  @UiThread
  public BarCharActivity_ViewBinding(BarCharActivity target) {
    // With no root view given, views are looked up under the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BarCharActivity_ViewBinding(final BarCharActivity target, View source) {
    this.target = target;

    View view;
    target.tab = Utils.findRequiredViewAsType(source, R.id.tab, "field 'tab'", TabLayout.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    // This view is both a field and a click source, so it is looked up once and then cast to
    // ImageButton.
    view = Utils.findRequiredView(source, R.id.im_titlebar_left, "field 'imTitlebarLeft' and method 'onClick'");
    target.imTitlebarLeft = Utils.castView(view, R.id.im_titlebar_left, "field 'imTitlebarLeft'", ImageButton.class);
    // Kept here because unbind needs it to remove the listener after the target field is cleared.
    imTitlebarLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BarCharActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a second unbind hits the check above and throws.
    this.target = null;

    target.tab = null;
    target.viewpager = null;
    target.imTitlebarLeft = null;
    target.titlebar = null;

    imTitlebarLeftView.setOnClickListener(null);
    imTitlebarLeftView = null;
  }
}
