/*
 * Binding that finds the cancel, feedback and rate views in a RateDialog layout and routes a click
 * on any of them to the target's onClickButton with the clicked view, so the target tells them
 * apart by id. unbind detaches the listeners and drops every reference.
 */
package com.ixtafen.color.crystal.tinting.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtafen.color.crystal.tinting.R;

public class RateDialog_ViewBinding<T extends RateDialog> implements Unbinder {
    protected T target;

    private View cancelButton;
    private View feedbackButton;
    private View rateButton;

    public RateDialog_ViewBinding(final T target, View source) {
        this.target = target;

        // findRequiredView throws when the id is missing from the source layout, naming the bound
        // method in its message.
        cancelButton = Utils.findRequiredView(source, R.id.bt_cancel, "method 'onClickButton'");
        // DebouncingOnClickListener ignores a click that comes right after another before
        // re-enabling on the main thread.
        cancelButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickButton(p0);
            }
        });
        feedbackButton = Utils.findRequiredView(source, R.id.tv_fb, "method 'onClickButton'");
        feedbackButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickButton(p0);
            }
        });
        rateButton = Utils.findRequiredView(source, R.id.tv_rate, "method 'onClickButton'");
        rateButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickButton(p0);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind finds target null and returns, so the views are cleared only once.
        if (target == null) return;

        cancelButton.setOnClickListener(null);
        cancelButton = null;
        feedbackButton.setOnClickListener(null);
        feedbackButton = null;
        rateButton.setOnClickListener(null);
        rateButton = null;

        this.target = null;
    }
}
