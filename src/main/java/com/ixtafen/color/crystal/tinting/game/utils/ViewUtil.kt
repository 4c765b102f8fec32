/*
 * Builds rectangles as four-int arrays of x, y, width and height in pixels, either measured from a
 * laid-out view or derived from fixed dp sizes placed on the screen.
 */
package com.ixtafen.color.crystal.tinting.game.utils

import android.view.View
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.WindowUtil

object ViewUtil {

    /**
     * The position is window-relative, from getLocationInWindow, and width and height are zero
     * before layout.
     */
    fun getViewInfo(view: View): IntArray {
        val result = IntArray(4)
        val arr = IntArray(2)
        view.getLocationInWindow(arr)
        result[0] = arr[0]
        result[1] = arr[1]
        result[2] = view.width
        result[3] = view.height
        return result
    }

    val rotaPartView: IntArray get() {
        val result = IntArray(4)
        val viewWH = ScreenUtils.dip2px(240f).toInt()
        result[0] = (ScreenUtils.getScreenWidth() - viewWH) / 2
        // The system menu height is added before halving, for example with screen 1920, menu 120
        // and box 600: (1920+120-600)/2 = 720.
        result[1] = (ScreenUtils.getScreenHeight() + WindowUtil.getSystemMenuHeight() - viewWH) / 2
        result[2] = viewWH
        result[3] = viewWH
        return result
    }

    val courseImageView: IntArray get() {
        val result = IntArray(4)
        val viewWH = ScreenUtils.dip2px(153f).toInt()
        result[0] = (ScreenUtils.getScreenWidth() - viewWH) / 2
        // Only the x position is centred; the top sits a fixed 200 dp down.
        result[1] = ScreenUtils.dip2px(200f).toInt()
        result[2] = viewWH
        result[3] = viewWH
        return result
    }

}
