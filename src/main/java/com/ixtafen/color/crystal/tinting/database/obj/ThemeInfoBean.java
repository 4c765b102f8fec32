/*
 * Carries one theme's data from the database to the UI: the code that links it to its pictures,
 * its display names, title text, two colour strings, the preview image path, two timestamps and a
 * flag for whether the image file exists. It holds no logic, and every setter stores its argument
 * unchanged, with no checks.
 */
package com.ixtafen.color.crystal.tinting.database.obj;

/**
 * One row of tb_image_group, a theme. The public fields and the accessors reach the same values;
 * isExistImg has no accessor.
 */
public class ThemeInfoBean {

    /**
     * 主题code, 主题下图片的 group_code
     */
    public String code;

    /**
     * 主题名
     */
    public String name;

    /**
     * 多语言名称 JSON {"语言": "名称"}
     */
    public String nameLanguage;

    public String title;

    /**
     * Kept as text, not a parsed colour int, so whoever draws with it must parse it; a malformed
     * string is not caught here.
     */
    public String bgColor;

    /**
     * Same text form as bgColor.
     */
    public String btColor;

    /**
     * 本地主题图路径 group_image/image/名称.png
     */
    public String img;

    /**
     * The two timestamps are set independently; nothing here keeps updatedAt at or after
     * createdAt.
     */
    public long createdAt;

    public long updatedAt;

    /**
     * 主题图文件是否存在
     */
    public boolean isExistImg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the raw JSON text; picking the name for one language is left to the caller.
     */
    public String getNameLanguage() {
        return nameLanguage;
    }

    public void setNameLanguage(String nameLanguage) {
        this.nameLanguage = nameLanguage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getBtColor() {
        return btColor;
    }

    public void setBtColor(String btColor) {
        this.btColor = btColor;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
