/*
 * Shows the first feedback page: up to four reason buttons filled from the shared
 * FeedbackInstance, with a loading animation while no reasons are known. After inflation it binds
 * its views and calls setState, and notifyRefresh re-runs setState later. Each click goes through
 * the current main controller. In-app reasons hide it and open a separate dialog, direct-submit
 * reasons record the choice and jump to the finished page, and any other reason moves to the main
 * page.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.FeedbackInAppDialog;
import com.ixtafen.feedback.view.FeedbackAnimView;

public final class FeedbackStartPage extends RelativeLayout implements Page<FeedbackStartPage> {

	/**
	 * Static, so the layout id can be read without an instance; getLayoutId returns the same
	 * value.
	 */
	static @NonNull @LayoutRes int layoutId() {
		return R.layout.feedback_page_start;
	}



	private Button[] reasonViews;
	private FeedbackAnimView animView;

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
	public @NonNull FeedbackStartPage self() {
		return this;
	}


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// In edit mode this returns before any lookup, so the layout preview never touches child
		// views or the shared feedback state.
		if (isInEditMode()) return;

		reasonViews = new Button[] {
				$(R.id.feedback_reason_1),
				$(R.id.feedback_reason_2),
				$(R.id.feedback_reason_3),
				$(R.id.feedback_reason_4)
		};
		animView = $(R.id.feedback_start_anim);
		// setState stops the loading animation once any reason is present.
		if (FeedbackInstance.getInst().getReasons().isEmpty()) {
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
		final DialogControllerForMain controller = inst.currentController();
		// With no current controller nothing is bound, and the buttons keep their inflated state.
		if (null == controller) return;
		int c = 0;
		for (FeedbackReason reason : inst.getReasons()) {
			// Buttons past the number of reasons are never touched, so they keep the visibility
			// the layout gives them.
			final Button reasonView = reasonViews[c];
			reasonView.setVisibility(VISIBLE);
			reasonView.setText(Helper.getText(controller.locales, reason.getTitle()));
			reasonView.setOnClickListener(view -> {
				if (reason.isInApp()) {
					controller.hide();
					// The reason is recorded on the shared feedback content before the in-app
					// dialog is created, so it is already set when that dialog shows.
					controller.shared.feedbackContent.setReason(reason.getId(), reason.getKey());
					(new FeedbackInAppDialog(view.getContext(), controller, controller.shared.settings)).show();
				} else if (reason.isDirectSubmit()) {
					controller.shared.feedbackContent.setReason(reason.getId(), reason.getKey());
					controller.switchToFinishedPage();
				} else controller.switchToMainPage(reason, reason.getKey(), reason.getKey());
			});
			// Binding stops at four buttons, so a longer reason list cannot index past the array;
			// any extra reasons are ignored.
			if (++c >= 4) break;
		}
		if (!inst.getReasons().isEmpty()) animView.loadStop();
	}

	public FeedbackStartPage(Context context) {
		super(context);
	}

	public FeedbackStartPage(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public FeedbackStartPage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
