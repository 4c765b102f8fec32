/*
 * Plain data holder for one saved play record: which picture was played, elapsed time and
 * progress, a state code, timestamps, a colour string, file paths and a background choice. Which
 * background field is meaningful depends on bgType. Every field is public and also wrapped by a
 * getter and setter, so callers may use either, and nothing here validates or converts a value.
 * Copies are made through clone.
 */
package com.ixtafen.color.crystal.tinting.database.obj;

/**
 * 游戏记录数据库obj
 */
public class PlayInfoBean implements Cloneable {


    //code
    public String code;

    //图片code
    public String imageCode;

    //秒数
    public int gameTime;

    //进度
    public float gameProgress;

    //状态 0 正常， 1 收藏， 2 删除，
    public int state;

    //游戏创建时间
    public String firstTime;

    //修改时间，使用时间
    public String changeTime;

    //颜色字符串
    public String colors;

    //存在jp相对路径 path
    public String path;

    //分享图路径
    public String sharePath;

    //tag 0 背景颜色 1 背景图 2 渐变颜色
    public int bgType;

    //背景颜色 当bgType ==  0 有效
    public String bgColor;

    //背景图 当bgType ==  1 有效
    public String bgImage;

    //渐变背景颜色 头 当bgType ==  2 有效
    public String bgGradient_head;

    //渐变背景颜色 尾 当bgType ==  2 有效
    public String bgGradient_foot;

    //圆形效果数量
    public int circleNum;

    //游戏入口 主页面路径
    public String indexPath = "";

    /**
     * Widens clone to public so code outside the class can copy a record; because the class
     * implements Cloneable, Object.clone will not throw the declared CloneNotSupportedException.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies each field value as it is, so the int and float fields become
        // independent while the String fields share the same immutable String objects; the caller
        // must cast the result back to PlayInfoBean.
        return super.clone();
    }

    public String getCode() {
        return code;
    }

    public String getImageCode() {
        return imageCode;
    }

    public int getGameTime() {
        return gameTime;
    }

    public float getGameProgress() {
        return gameProgress;
    }

    public int getState() {
        return state;
    }

    public String getFirstTime() {
        return firstTime;
    }

    public String getChangeTime() {
        return changeTime;
    }

    public String getColors() {
        return colors;
    }

    public String getPath() {
        return path;
    }

    public String getSharePath() {
        return sharePath;
    }

    public int getBgType() {
        return bgType;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getBgImage() {
        return bgImage;
    }

    public String getBgGradient_head() {
        return bgGradient_head;
    }

    public String getBgGradient_foot() {
        return bgGradient_foot;
    }

    public int getCircleNum() {
        return circleNum;
    }

    public String getIndexPath() {
        return indexPath;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setImageCode(String imageCode) {
        this.imageCode = imageCode;
    }

    public void setGameTime(int gameTime) {
        this.gameTime = gameTime;
    }

    public void setGameProgress(float gameProgress) {
        this.gameProgress = gameProgress;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setFirstTime(String firstTime) {
        this.firstTime = firstTime;
    }

    public void setChangeTime(String changeTime) {
        this.changeTime = changeTime;
    }

    public void setColors(String colors) {
        this.colors = colors;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSharePath(String sharePath) {
        this.sharePath = sharePath;
    }

    /**
     * Any int is stored unchecked, so it is up to whoever reads bgType to decide whether bgColor,
     * bgImage or the two gradient fields apply.
     */
    public void setBgType(int bgType) {
        this.bgType = bgType;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    public void setBgGradient_head(String bgGradient_head) {
        this.bgGradient_head = bgGradient_head;
    }

    public void setBgGradient_foot(String bgGradient_foot) {
        this.bgGradient_foot = bgGradient_foot;
    }

    public void setCircleNum(int circleNum) {
        this.circleNum = circleNum;
    }

    /**
     * A new bean returns an empty string from getIndexPath, and it returns null only after null is
     * passed here.
     */
    public void setIndexPath(String indexPath) {
        this.indexPath = indexPath;
    }
}
