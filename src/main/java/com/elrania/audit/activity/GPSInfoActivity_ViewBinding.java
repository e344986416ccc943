/*
 * Binds GPSInfoActivity's text fields and RecyclerView rv to views by id, and sends clicks on view
 * iv to target.onClick(), which takes no argument. unbind clears the fields, drops the click
 * listener and throws if it is called twice.
 */
package com.elrania.audit.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrania.audit.R;

public class GPSInfoActivity_ViewBinding implements Unbinder {
  private GPSInfoActivity target;

  private View ivView;

  @UiThread
  public GPSInfoActivity_ViewBinding(GPSInfoActivity target) {
    // The one-argument form searches the activity's window decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GPSInfoActivity_ViewBinding(final GPSInfoActivity target, View source) {
    this.target = target;

    View view;
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", TextView.class);
    target.chepaihao = Utils.findRequiredViewAsType(source, R.id.chepaihao, "field 'chepaihao'", TextView.class);
    target.xinghao = Utils.findRequiredViewAsType(source, R.id.xinghao, "field 'xinghao'", TextView.class);
    target.baosongjigou = Utils.findRequiredViewAsType(source, R.id.baosongjigou, "field 'baosongjigou'", TextView.class);
    target.lurutime = Utils.findRequiredViewAsType(source, R.id.lurutime, "field 'lurutime'", TextView.class);
    target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RecyclerView.class);
    // iv has no field on the target, and ivView below is the only reference to it, kept so unbind
    // can detach its listener.
    view = Utils.findRequiredView(source, R.id.iv, "method 'onClick'");
    ivView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GPSInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target before clearing the fields lets the null check above guard against a
    // second unbind.
    this.target = null;

    target.name = null;
    target.phone = null;
    target.chepaihao = null;
    target.xinghao = null;
    target.baosongjigou = null;
    target.lurutime = null;
    target.rv = null;

    // Removing the listener drops the anonymous class's hold on the target activity.
    ivView.setOnClickListener(null);
    ivView = null;
  }
}
