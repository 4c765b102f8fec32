/*
 * Shared constants: a minimum scale, two translucent black colors and five hint amounts from 1 to
 * 5000.
 */
package com.ixtafen.color.crystal.tinting.config;

import android.graphics.Color;

public class Constants {


    /* 动画 比例限制 */
    public static final float SCALE_MIN = 1f;
    /* 透明度基本配置 */
    public static final int ALPHA_20 = Color.parseColor("#CC000000");
    /**
     * Alpha #4d is 77 of 255, about 30% opaque; #CC is 204, about 80%.
     */
    public static final int ALPHA_70 = Color.parseColor("#4d000000");


    // 提示数量
    public static final int GAME_CLUE_INAPP_NUMBER_00 = 1;
    public static final int GAME_CLUE_INAPP_NUMBER_01 = 3;
    public static final int GAME_CLUE_INAPP_NUMBER_02 = 100;
    public static final int GAME_CLUE_INAPP_NUMBER_03 = 500;
    public static final int GAME_CLUE_INAPP_NUMBER_04 = 5000;

}
