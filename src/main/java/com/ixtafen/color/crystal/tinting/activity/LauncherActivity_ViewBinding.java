/*
 * Butter Knife view binding: the constructor finds iv_anim in the source view and assigns it to
 * the target, and unbind nulls that field.
 */
package com.ixtafen.color.crystal.tinting.activity;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixtafen.color.crystal.tinting.R;

public class LauncherActivity_ViewBinding<T extends LauncherActivity> implements Unbinder {
  protected T target;

  public LauncherActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.iv_anim = Utils.findRequiredViewAsType(source, R.id.iv_anim, "field 'iv_anim'", AppCompatImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_anim = null;
  }
}
