/*
 * Holds the face measurements the engine's attribute call returns as JSON. parse reads each key
 * with org.json opt getters, so a missing or wrongly typed key gives 0 or false instead of an
 * exception. The getters return the values of the last successful parse.
 */
package com.dorrira.facesdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脸属性，解析引擎 attribute 返回的JSON
 * w and h are 0 when no face was found. blur is higher when the face is sharper.
 */
public class FaceAttribute {

    private int w;
    private int h;
    private double score;
    private boolean largepose;
    private double blur;
    private double quality;
    private double brightness;
    private double hue;
    private double saturation;

    /**
     * Unparsable text leaves every value at 0, which reads as no face.
     */
    public void parse(String attribute) {
        // Only the JSONObject constructor can throw here. When it does, no field is assigned, so a
        // reused instance keeps the values from its previous parse.
        try {
            JSONObject jsonObject = new JSONObject(attribute);
            w = jsonObject.optInt("w");
            h = jsonObject.optInt("h");
            // An explicit default of 0 is given because org.json's optDouble without a default
            // returns NaN for a missing key, whereas optInt already returns 0.
            score = jsonObject.optDouble("score", 0);
            // A missing key reads as false.
            largepose = jsonObject.optBoolean("largepose");
            blur = jsonObject.optDouble("blur", 0);
            quality = jsonObject.optDouble("quality", 0);
            brightness = jsonObject.optDouble("brightness", 0);
            hue = jsonObject.optDouble("hue", 0);
            saturation = jsonObject.optDouble("saturation", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isLargepose() {
        return largepose;
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }

    public double getScore() {
        return score;
    }

    public double getBlur() {
        return blur;
    }

    public double getQuality() {
        return quality;
    }

    public double getBrightness() {
        return brightness;
    }

    public double getHue() {
        return hue;
    }

    public double getSaturation() {
        return saturation;
    }
}
