/*
 * Result of a registration attempt, carrying a status code and a message. The three-argument
 * constructor marks success (200) and keeps the feature string and image path. The message-only
 * constructor marks failure (500) and leaves both of those null, so callers should check getCode
 * before reading them.
 */
package com.dorrira.facesdk.bean;

/**
 * 注册bean
 */
public class RegistBean {

    public final static int SUCCESS_CODE = 200;
    public final static int ERROR_CODE = 500;

    private String featureResult;
    private String imgPath;

    private int code;
    private String message;

    public RegistBean(String featureResult,String imgPath,String message){
        this.featureResult = featureResult;
        this.imgPath = imgPath;
        this.code = SUCCESS_CODE;
        this.message = message;
    }

    /**
     * featureResult and imgPath stay null on this error path.
     */
    public RegistBean(String message){
        this.code = ERROR_CODE;
        this.message = message;
    }

    public String getFeatureResult() {
        return featureResult;
    }

    public void setFeatureResult(String featureResult) {
        this.featureResult = featureResult;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // The feature value is replaced by fixed text, so logging a bean never prints the feature
        // string itself.
        return "RegistBean{" +
                "featureResult='"+"特征值过长" + '\'' +
                ", imgPath='" + imgPath + '\'' +
                ", code=" + code +
                ", message='" + message + '\'' +
                '}';
    }
}
