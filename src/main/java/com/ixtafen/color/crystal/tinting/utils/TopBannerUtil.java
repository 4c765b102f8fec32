/*
 * Derives banner and title sizes from the screen width captured once at class load: the banner
 * spans the width minus two side margins of about 4.44% each, and its height is a fixed fraction
 * of that width.
 */
package com.ixtafen.color.crystal.tinting.utils;

import com.zaldelia.utils.ScreenUtils;

public class TopBannerUtil {
    private static final float screenWidth = ScreenUtils.getScreenWidth();
    private static final float RATIO_HEIGHT = 0.48828125f; // 高度
    private static final float RATIO_SIDE_MARGIN = 0.04444444f; // 左右边距

    public static float getTitleSize() {
        return screenWidth * 72 / 1080;
    }

    /**
     * On a 1080 px screen this caches 984, so getHeight() gives 480 (984 × 0.48828125 = 480.47,
     * truncated), and getTitleSize gives 72.
     */
    private static float width = 0;
    public static int getWidth() {
        if (width == 0) {
            width = screenWidth * (1 - RATIO_SIDE_MARGIN * 2);
        }
        return (int) width;
    }

    public static int getHeight(int totalWidth) {
        return (int) (totalWidth * RATIO_HEIGHT);
    }

    public static int getHeight() {
        return getHeight(getWidth());
    }
}
