package com.ixtafen.color.crystal.tinting.game.model;

import java.util.List;

/**
 * Saved progress of one play, kept in the Paper book db_play_data with PlaySQLHelper as fallback.
 * Every class keeps a no-arg constructor for the serializers.
 */
public class SvgPlayData {

    /**
     * 放错位置的块
     */
    public List<IllegalPoint> illegalPoints;

    /**
     * 已合并的块, 按合并顺序
     */
    public List<Integer> mergeKeys;

    /**
     * 已提示的块
     */
    public List<Integer> clueKey;

    public float mScale = 1f;

    public float mOffsetX;

    public float mOffsetY;

    /**
     * 1: 提示开关打开
     */
    public int openTip;

    public static class IllegalPoint {
        public int key;
        public float fallX;
        public float fallY;
    }
}
