/*
 * Holds one interactive overlay: its id, content and content type, text and background styling,
 * animation bounds, rotation angles and scale factors, a start and an end time, an action, and
 * whether to pause on that action. Every field is read through a getter, and the class has no
 * setters.
 */
package com.bralalia.android.library.ttc.model;

public class InteractiveOverlay {

    private String action;
    /**
     * Rotation has an angle for each of X, Y and Z, while scale factors and movement bounds cover
     * only X and Y.
     */
    private float animRotateAngleX;
    private float animRotateAngleY;
    private float animRotateAngleZ;
    private float animScaleFactorX;
    private float animScaleFactorY;
    /**
     * Each axis gets its own min and max float.
     */
    private float animXMax;
    private float animXMin;
    private float animYMax;
    private float animYMin;
    /**
     * The start and end times are longs, unlike the int times in AudioOverlay.
     */
    private long attrEndTime;
    private long attrStartTime;
    private String content;
    /**
     * Alpha is a double, while colors, gravity and content type stay strings for the caller to
     * interpret.
     */
    private double contentBackgroundAlpha;
    private String contentBackgroundColor;
    private String contentTextColor;
    private String contentTextGravity;
    private String contentType;
    private String overlayId;
    private boolean pauseOnAction;

    public String getAction() {
        return action;
    }

    public float getAnimRotateAngleX() {
        return animRotateAngleX;
    }

    public float getAnimRotateAngleY() {
        return animRotateAngleY;
    }

    public float getAnimRotateAngleZ() {
        return animRotateAngleZ;
    }

    public float getAnimScaleFactorX() {
        return animScaleFactorX;
    }

    public float getAnimScaleFactorY() {
        return animScaleFactorY;
    }

    public float getAnimXMax() {
        return animXMax;
    }

    public float getAnimXMin() {
        return animXMin;
    }

    public float getAnimYMax() {
        return animYMax;
    }

    public float getAnimYMin() {
        return animYMin;
    }

    public long getAttrEndTime() {
        return attrEndTime;
    }

    public long getAttrStartTime() {
        return attrStartTime;
    }

    public String getContent() {
        return content;
    }

    public double getContentBackgroundAlpha() {
        return contentBackgroundAlpha;
    }

    public String getContentBackgroundColor() {
        return contentBackgroundColor;
    }

    public String getContentTextColor() {
        return contentTextColor;
    }

    public String getContentTextGravity() {
        return contentTextGravity;
    }

    public String getContentType() {
        return contentType;
    }

    public String getOverlayId() {
        return overlayId;
    }

    /**
     * Named with get, not is, though it returns a boolean.
     */
    public boolean getPauseOnAction() {
        return pauseOnAction;
    }
}
