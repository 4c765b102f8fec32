/*
 * Data holder describing one picture in the catalogue: its code and name, price, version and type,
 * counts of colour groups, circles and layers, file paths, a group code, a cloud change time, show
 * timestamps and a state code. All fields are public. Only some of them have getters and setters,
 * while name, layerNum, showAt, newShowTime and isShowed are read and written directly. copy
 * produces a separate bean holding the same values.
 */
package com.ixtafen.color.crystal.tinting.database.obj;

public class SvgInfoBean {

    /**
     * 清除后生产的新数据拼接后缀
     */
    public static final String COPY_FLAG = "_copy";

    /**
     * 图片code
     */
    public String code;

    /**
     * 图片名
     */
    public String name;

    /**
     * 价格
     */
    public float price;

    /**
     * 版本号
     */
    public int version;

    /**
     * 类型 1 2 3
     */
    public int type;

    /**
     * 染色块数量
     */
    public int colorGroupSize;

    /**
     * 圆数量
     */
    public int circleNum;

    /**
     * svg路径
     */
    public String path;

    /**
     * 入口资源文件路径
     */
    public String indexPath;

    /**
     * code分组
     */
    public String groupCode = "0000-0000-0000-0000";

    /**
     * 图片层数
     */
    public int layerNum;

    /**
     * 云端更新时间
     */
    public String changeTime;

    /**
     * 显示时间
     */
    public long showAt;

    /**
     * 数据状态： 0正常 2删除 32临时被锁小于6小时+32  33临时被锁大于6小时+32
     */
    public int state = 0;

    /**
     * 是新图被展示的时间
     */
    public long newShowTime;

    /**
     * 是否展示过：用于new 图下标
     */
    public boolean isShowed;

    public String getChangeTime() {
        return changeTime;
    }

    public int getCircleNum() {
        return circleNum;
    }

    public String getCode() {
        return code;
    }

    public int getColorGroupSize() {
        return colorGroupSize;
    }

    /**
     * Returns the preset 0000-0000-0000-0000 string until setGroupCode replaces it.
     */
    public String getGroupCode() {
        return groupCode;
    }

    public String getIndexPath() {
        return indexPath;
    }

    public String getPath() {
        return path;
    }

    public float getPrice() {
        return price;
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    public void setChangeTime(String changeTime) {
        this.changeTime = changeTime;
    }

    public void setCircleNum(int circleNum) {
        this.circleNum = circleNum;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setColorGroupSize(int colorGroupSize) {
        this.colorGroupSize = colorGroupSize;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public void setIndexPath(String indexPath) {
        this.indexPath = indexPath;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    /**
     * Stored as given, so nothing here adds or removes the 32 offset that the lock states carry.
     */
    public void setState(int state) {
        this.state = state;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Builds a fresh bean and assigns each of the sixteen instance fields one by one. A field
     * added to the class must also be added here, or the copy keeps that field's default. The code
     * is copied unchanged, and COPY_FLAG is not appended here.
     */
    public SvgInfoBean copy() {
        SvgInfoBean bean = new SvgInfoBean();
        bean.newShowTime = newShowTime;
        bean.isShowed = isShowed;
        bean.changeTime = changeTime;
        bean.circleNum = circleNum;
        bean.code = code;
        bean.colorGroupSize = colorGroupSize;
        bean.groupCode = groupCode;
        bean.indexPath = indexPath;
        bean.layerNum = layerNum;
        bean.name = name;
        bean.path = path;
        bean.price = price;
        bean.showAt = showAt;
        bean.state = state;
        bean.type = type;
        bean.version = version;
        return bean;

    }
}
