/*
 * Holds the display data for one SVG picture in a theme list: its purchase and video-unlock flags,
 * file and preview paths, config and image codes, and its position in the theme.
 */
package com.ixtafen.color.crystal.tinting.model;

public class SvgListInfoBean {
    public boolean isFree; // svg主题是否免费
    public boolean isBuy;  // svg主题是否付费
    public String name; // svg的名字
    public String configCode; // svg的配置Id
    public String themeKey; // svg所属的主题
    public String imagePath; // svg预览图路径
    public String path; // svg的路径
    public String imageCode; // svg的预览图Id
    public long showAt; // 在主题组中的排列位置
    public boolean canVideo; // 是否可以看视频激活
    public String srcImagePath; // svg的原图

    /**
     * These start as false, -1, -1 and null until the code that fills the list sets them.
     */
    public boolean isSvgFileExist = false;
    public int bgType = -1;
    public int bgColor = -1;
    public String tag = null;
}
