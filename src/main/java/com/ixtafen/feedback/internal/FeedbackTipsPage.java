/*
 * Shows the tips feedback page: up to four radio buttons for tips from the shared
 * FeedbackInstance, plus a text input and submit button made visible once tips exist. The tips
 * controller serves as the checked-change listener of each radio button and the focus listener of
 * the input. Each button is tagged with its tip id. notifyRefresh re-runs setState, which needs
 * the views bound in onFinishInflate.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.FeedbackAnimView;

public class FeedbackTipsPage extends RelativeLayout implements Page<FeedbackTipsPage> {

	static @NonNull @LayoutRes int layoutId() {
		return R.layout.feedback_page_tips;
	}

	AppCompatRadioButton[] reasonViews;
	EditText userInput;
    Button submit;
	FeedbackAnimView animView;

	// findViewById that fails fast when the view is missing
	@NonNull
	@SuppressWarnings("unchecked")
	private <T extends View> T $(@IdRes int id) {
		final View view = findViewById(id);
		if (view == null) {
			throw new IllegalArgumentException("ID does not reference a View inside this View");
		}
		return (T) view;
	}

	@Override
	public @LayoutRes int getLayoutId() {
		return layoutId();
	}

	@Override
	public @NonNull FeedbackTipsPage self() {
		return this;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// In edit mode this returns before binding, so the layout preview needs no shared feedback
		// state.
		if (isInEditMode()) return;

		reasonViews = new AppCompatRadioButton[] {
			$(R.id.feedback_reason_1),
			$(R.id.feedback_reason_2),
			$(R.id.feedback_reason_3),
			$(R.id.feedback_reason_4)
		};
		animView = $(R.id.feedback_tips_anim);
		userInput = $(R.id.feedback_tips_user_input);
		submit = $(R.id.feedback_submit);
		if (FeedbackInstance.getInst().getTips().isEmpty()) {
			animView.loadLoading();
		} else {
			animView.loadStop();
		}
		setState();
	}

	@Override
	public void notifyRefresh() {
		setState();
	}

	private void setState() {
		final FeedbackInstance inst = FeedbackInstance.getInst();
		final DialogControllerForTips controller = inst.currentTipsController();
		if (null == controller) return;

		// Input and submit stay in their layout state until at least one tip exists; a controller
		// with no tips leaves the page untouched and the loading animation running.
		if (inst.getTips().isEmpty()) return;
		userInput.setVisibility(VISIBLE);
		submit.setVisibility(VISIBLE);
		userInput.setOnFocusChangeListener(controller);

		int c = 0;
		for (FeedbackReason tip : inst.getTips()) {
			final AppCompatRadioButton reasonView = reasonViews[c];
			reasonView.setVisibility(VISIBLE);
			reasonView.setText(Helper.getText(controller.locales, tip.getTitle()));
			reasonView.setOnCheckedChangeListener(controller);
			// The tip id is stored as the tag, so a checked-change event from this button can be
			// traced back to its tip.
			reasonView.setTag(tip.getId());
			// Binding stops at four buttons so a longer tip list cannot index past the array.
			if (++c >= 4) break;
		}
		animView.loadStop();
	}

	public FeedbackTipsPage(Context context) {
		super(context);
	}

	public FeedbackTipsPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FeedbackTipsPage(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
