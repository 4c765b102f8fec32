/*
 * Click handler for MBMediaView that always passes the clicked view's Context, never al, to
 * access$31200. It then reports a CLICK interaction through u_2 when u_2 is set, and passes any
 * Exception's message to u.d.
 */
package com.mbridge.msdk.nativex.view;

import android.view.View;

import com.iab.omid.library.mmadbridge.adsession.media.InteractionType;
import com.mbridge.msdk.foundation.tools.u;
import com.mbridge.msdk.widget.a_2;

final class MBMediaView$4 extends a_2 {
   final MBMediaView mediaView;
   MBMediaView$4(MBMediaView view) {
      this.mediaView = view;
   }

   @Override
   protected final void a(View view) {
      try {
         MBMediaView target = this.mediaView;
         MBMediaView.access$31200(target, view.getContext());
         if(this.mediaView.u_2 != null) {
            this.mediaView.u_2.adUserInteraction(InteractionType.CLICK);
         }

      } catch (Exception e) {
         u.d("MBMediaView", e.getMessage());
      }
   }

}
