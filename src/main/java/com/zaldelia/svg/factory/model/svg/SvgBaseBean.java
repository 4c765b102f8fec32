package com.zaldelia.svg.factory.model.svg;

import android.graphics.Path;
import android.graphics.PointF;

import com.zaldelia.svg.factory.model.gradient.BaseGradient;

/**
 * One piece of a picture as read by SvgParserUtils. Path and label centre are in parsed space
 * (mapped by the matrix given to the parser); textMaxWidth stays in box units.
 */
public class SvgBaseBean {
    private final int position;
    private final String svgType;
    private final Path path;
    private final BaseGradient baseGradient;
    private final PointF gCenterPoint;
    private final String tip;
    private final float textMaxWidth;
    private float textMinSize = 1f;
    private float displayTextMinScale = 1f;

    public SvgBaseBean(int position, String svgType, Path path, BaseGradient baseGradient,
                       PointF gCenterPoint, String tip, float textMaxWidth) {
        this.position = position;
        this.svgType = svgType;
        this.path = path;
        this.baseGradient = baseGradient;
        this.gCenterPoint = gCenterPoint;
        this.tip = tip;
        this.textMaxWidth = textMaxWidth;
    }

    public int getPosition() {
        return position;
    }

    /**
     * "" or "xpg" for a polygon (always a SvgPolygonBean), "xc" for a circle.
     */
    public String getSvgType() {
        return svgType;
    }

    public Path getPath() {
        return path;
    }

    public BaseGradient getBaseGradient() {
        return baseGradient;
    }

    public PointF getGCenterPoint() {
        return gCenterPoint;
    }

    public String getTip() {
        return tip;
    }

    public float getTextMaxWidth() {
        return textMaxWidth;
    }

    public float getTextMinSize() {
        return textMinSize;
    }

    public void setTextMinSize(float textMinSize) {
        this.textMinSize = textMinSize;
    }

    public void setDisplayTextMinScale(float displayTextMinScale) {
        this.displayTextMinScale = displayTextMinScale;
    }
}
