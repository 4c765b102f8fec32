/*
 * Popup for a chosen item that shows a game preview and offers continue, new, share and delete
 * actions. Each action dismisses the dialog and, if a Listener is set, hands it the item's id,
 * title or url. setItemData stores the item and at once sets button visibility and the preview
 * config from the GameRepository entry, so views must be bound by onInitView first. show defers
 * the real show by 25 ms, onShow starts the preview 399 ms later, and onDismiss releases the
 * player.
 */
package com.ixtafen.color.crystal.tinting.dialog;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.data.dao.GameRepository;
import com.ixtafen.color.crystal.tinting.data.model.GameInfo;
import com.ixtafen.color.crystal.tinting.game.ui.view.GameVideoView;
import com.tjbaobao.framework.dialog.BaseDialog;
import com.tjbaobao.framework.utils.Tools;

public class IndexBeginDialog extends BaseDialog {
    /**
     * Mode passed to onContinue; set only through updateContinueButton, and it is 0 unless the
     * item's GameInfo has mode 1.
     */
    private int playMode = 0;

    @BindView(R.id.bt_cancel)
    View btCancel;//取消按钮
    @BindView(R.id.tv_text)
    AppCompatTextView tvText;
    @BindView(R.id.iv_icon)
    AppCompatImageView ivIcon;
    @BindView(R.id.iv_share)
    ImageView ivShare;
    @BindView(R.id.gamePlayView)
    GameVideoView gamePlayView;
    @BindView(R.id.iv_new)
    ImageView ivNew;
    @BindView(R.id.iv_del)
    ImageView ivDel;
    @BindView(R.id.bt_continue)
    View btContinue;
    @BindView(R.id.ll_tools)
    LinearLayout llTools;

    private String pageType;
    private String itemId;
    private String itemTitle;
    private String itemUrl;
    private Listener listener;

    public IndexBeginDialog(Context context) {
        super(context, R.layout.dialog_index_begin_layout);
        setContentEnterAnim(R.anim.scale_enter_anim);
    }

    public void setItemData(String pageType, String itemId, String itemTitle, String itemUrl) {
        this.pageType = pageType;
        this.itemId = itemId;
        this.itemTitle = itemTitle;
        this.itemUrl = itemUrl;
        refreshViews();
    }

    private void refreshViews() {
        boolean isHome = "home".equals(pageType);
        // home hides both delete and new, theme hides delete and shows new, and any other page
        // type, including null, shows both.
        if (!"theme".equals(pageType)) {
            ivDel.setVisibility(isHome ? View.GONE : View.VISIBLE);
            ivNew.setVisibility(isHome ? View.GONE : View.VISIBLE);
        } else {
            ivDel.setVisibility(View.GONE);
            ivNew.setVisibility(View.VISIBLE);
        }
        // With no GameInfo the preview is left unconfigured and playMode stays 0.
        GameInfo gameInfo = GameRepository.getGameInfo(itemId);
        int playMode = 0;
        if (gameInfo != null) {
            // Parser interception stays on until onShow's delayed start turns it off.
            gamePlayView.setInterceptionParser(true);
            gamePlayView.setVideoConfig(gameInfo.videoConfig);
            // Only mode 1 keeps 1; mode 2, for example, maps to 0.
            playMode = gameInfo.mode == 1 ? 1 : 0;
        }
        // This overrides the page-type choice above: a theme item with mode 0 ends with new
        // hidden.
        ivNew.setVisibility(playMode == 0 ? View.GONE : View.VISIBLE);
        updateContinueButton(playMode);
    }

    private void updateContinueButton(int playMode) {
        // Returning here skips storing playMode, so with unbound views the field keeps its earlier
        // value.
        if (btContinue == null) return;
        this.playMode = playMode;
        ivIcon.setImageResource(R.drawable.continue_white);
        tvText.setText(R.string.app_continue_big);
        ivShare.setVisibility(View.VISIBLE);
    }

    @Override
    public void onInitView(View view) {
        ButterKnife.bind(this, view);
        ll_windows_index.setBackgroundResource(R.drawable.dialog_bg_white);
    }

    @OnClick(R.id.bt_continue)
    public void onContinueClick(View view) {
        // When Tools.canOnclik reports true the click ends here, with no dismissal and no
        // callback.
        if (Tools.canOnclik()) return;
        // Each action dismisses first and then notifies the listener; with no listener set the
        // click only closes the dialog.
        dismiss();
        if (listener != null) {
            listener.onContinue(playMode, itemId, itemTitle, itemUrl);
        }
    }

    @OnClick(R.id.bt_cancel)
    public void onCancelClick() {
        dismiss();
    }

    @OnClick(R.id.iv_new)
    void onNewClick() {
        dismiss();
        if (listener != null) {
            listener.onNew(itemId, itemTitle, itemUrl);
        }
    }

    @OnClick(R.id.iv_share)
    void onShareClick() {
        dismiss();
        if (listener != null) {
            listener.onShare(itemId);
        }
    }

    @OnClick(R.id.iv_del)
    void onDelClick() {
        dismiss();
        if (listener != null) {
            listener.onDelete(itemId);
        }
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // Frees the preview player after the base dismissal handling has run.
        gamePlayView.release();
    }

    public void playVideo() {
        // Resumes the player without the prepare call that onShow makes.
        gamePlayView.resume();
    }

    @Override
    public void show() {
        // The base show is posted on the handler 25 ms later, so this call returns before the
        // dialog appears.
        handler.postDelayed(() -> {
            IndexBeginDialog.super.show();
        }, 25);
    }

    @Override
    protected void onShow() {
        super.onShow();
        // 399 ms after showing, prepare the player, lift the parser interception set in
        // refreshViews, then start playback.
        gamePlayView.postDelayed(() -> {
            gamePlayView.prepare();
            gamePlayView.setInterceptionParser(false);
            gamePlayView.start(true);
        }, 399);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        /**
         * playState receives the stored playMode, 0 or 1.
         */
        void onContinue(int playState, String itemId, String itemTitle, String itemUrl);

        void onNew(String itemId, String itemTitle, String itemUrl);

        void onDelete(String itemId);

        void onShare(String itemId);
    }

}
