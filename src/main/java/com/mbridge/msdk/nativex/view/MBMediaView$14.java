/*
 * Tracking listener for MBMediaView in which only the three redirection callbacks act.
 * onInterceptDefaultLoadingDialog returns true, and the loading and download callbacks have empty
 * bodies. Each redirection callback calls three MBMediaView accessors in a fixed order. It catches
 * any Exception and passes the message to u.d under the "MBMediaView" tag.
 */
package com.mbridge.msdk.nativex.view;

import com.mbridge.msdk.foundation.tools.u;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.NativeListener;

final class MBMediaView$14 implements NativeListener.NativeTrackingListener {

   final MBMediaView mediaView;
   MBMediaView$14(MBMediaView view) {
      this.mediaView = view;
   }

   @Override
   public final boolean onInterceptDefaultLoadingDialog() {
      return true;
   }

   @Override
   public final void onShowLoading(Campaign campaign) {
   }

   @Override
   public final void onDismissLoading(Campaign campaign) {
   }

   @Override
   public final void onStartRedirection(Campaign campaign, String url) {
      try {
         // On start, access$33900 and access$34000 run first, then access$34100 receives the
         // campaign and url.
         MBMediaView.access$33900(this.mediaView);
         MBMediaView.access$34000(this.mediaView);
         MBMediaView.access$34100(this.mediaView, campaign, url);
      } catch (Exception e) {
         u.d("MBMediaView", e.getMessage());
      }

   }

   @Override
   public final void onFinishRedirection(Campaign campaign, String url) {
      try {
         // The finish and failure callbacks share their first two steps, access$34200 then
         // access$34300. Finish ends with access$34500.
         MBMediaView.access$34200(this.mediaView);
         MBMediaView.access$34300(this.mediaView);
         MBMediaView.access$34500(this.mediaView, campaign, url);
      } catch (Exception e) {
         u.d("MBMediaView", e.getMessage());
      }

   }

   @Override
   public final void onRedirectionFailed(Campaign campaign, String url) {
      try {
         MBMediaView.access$34200(this.mediaView);
         MBMediaView.access$34300(this.mediaView);
         // Failure ends with access$34400 instead, and receives the same campaign and url.
         MBMediaView.access$34400(this.mediaView, campaign, url);
      } catch (Exception e) {
         u.d("MBMediaView", e.getMessage());
      }

   }

   @Override
   public final void onDownloadStart(Campaign campaign) {
   }

   @Override
   public final void onDownloadProgress(int progress) {
   }

   @Override
   public final void onDownloadFinish(Campaign campaign) {
   }
}
