/*
 * Handles a click on MBMediaView through a_2's hook a(View), choosing one of three branches from
 * the d_3 and h_3 flags and from whether E is attached. Any Throwable is caught and passed to u.a
 * under the "MBMediaView" tag, so no exception leaves the click.
 */
package com.mbridge.msdk.nativex.view;

import android.view.View;

import com.iab.omid.library.mmadbridge.adsession.media.InteractionType;
import com.mbridge.msdk.foundation.tools.u;
import com.mbridge.msdk.widget.a_2;

final class MBMediaView$11 extends a_2 {
   final MBMediaView mediaView;
   MBMediaView$11(MBMediaView view) {
      this.mediaView = view;
   }

   @Override
   protected final void a(View view) {
      try {
         // access$33600 runs only when h_3 is false. After it, the sound indicator and progress
         // view on w are both turned on, whichever branch follows.
         if(!mediaView.h_3) {
            MBMediaView.access$33600(this.mediaView);
         }

         mediaView.w.showSoundIndicator(true);
         mediaView.w.showProgressView(true);
         // This branch needs d_3 true, h_3 false, and E either null or without a parent. It
         // returns early, skipping access$33700, when w's half loading view is visible or w is not
         // playing.
         if(this.mediaView.d_3 && !this.mediaView.h_3 && (this.mediaView.E == null || this.mediaView.E.getParent() == null)) {
            if(this.mediaView.w.halfLoadingViewisVisible() || !this.mediaView.w.isPlaying()) {
               u.b("MBMediaView", "is loading or no playing return;");
               return;
            }

            MBMediaView.access$33700(this.mediaView);
         } else if(this.mediaView.h_3) {
            u.b("MBMediaView", "fullScreenShowUI");
            MBMediaView.access$33800(this.mediaView);
         } else {
            // In the fallback branch, al is passed to access$31200 when set; otherwise the clicked
            // view's Context is passed. A CLICK interaction is then reported through u_2 if it is
            // non-null.
            if(this.mediaView.al != null) {
               MBMediaView target = this.mediaView;
               MBMediaView.access$31200(target, this.mediaView.al);
            } else {
               MBMediaView target = this.mediaView;
               MBMediaView.access$31200(target, view.getContext());
            }

            if(this.mediaView.u_2 != null) {
               this.mediaView.u_2.adUserInteraction(InteractionType.CLICK);
            }
         }
      } catch (Throwable e) {
         u.a("MBMediaView", e.getMessage(), e);
      }

   }
}
