/*
 * Dialog fragment that inflates the layout whose resource id arrives in its arguments under
 * "layoutId" and looks up four views by id. It then hands the root to onViewBound so subclasses
 * can add their own setup. View creation and dismissal are forwarded to a DialogCallback when one
 * is held.
 */
package com.ixtafen.color.crystal.tinting.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.callback.DialogCallback;

public class BaseDialogFragment extends AppCompatDialogFragment {
    private View rootView;
    private View llIndex;
    private View llWindowsIndex;
    private View btContinue;
    private View btCancel;
    private DialogCallback listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments must be non-null; getInt gives 0 when "layoutId" is missing.
        int layoutId = this.getArguments().getInt("layoutId");
        this.rootView = inflater.inflate(layoutId, null);
        // The callback hears onViewCreate before bindViews runs, so the looked-up view fields are
        // still unassigned at that moment.
        if (this.listener != null) {
            this.listener.onViewCreate();
        }

        this.bindViews(this.rootView);
        return this.rootView;
    }

    private void bindViews(View rootView) {
        this.llIndex = rootView.findViewById(R.id.ll_index);
        this.llWindowsIndex = rootView.findViewById(R.id.ll_windows_index);
        this.btContinue = rootView.findViewById(R.id.bt_continue);
        this.btCancel = rootView.findViewById(R.id.bt_cancel);
        this.onViewBound(rootView);
    }

    /**
     * Runs last in bindViews, so subclasses see the base view fields already assigned; any id
     * absent from the layout leaves its field null.
     */
    protected void onViewBound(View rootView) {
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Base dismissal handling runs first, then the callback, if set, receives the same dialog.
        super.onDismiss(dialog);
        if (this.listener != null) {
            this.listener.onDismiss(dialog);
        }

    }
}
