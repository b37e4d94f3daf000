package com.dorrira.facesdk.bean;

/**
 * 水印bean
 */
public class WatermarkBean {

    /**
     * code is 200 when the watermark was added and 500 otherwise, as in RegistBean. filePath
     * stays null on failure.
     */
    private boolean success;
    private String filePath;
    private int code;
    private String message;

    public WatermarkBean(boolean success, String message) {
        this(success, null, message);
    }

    public WatermarkBean(boolean success, String filePath, String message) {
        this.success = success;
        this.filePath = filePath;
        this.code = success ? RegistBean.SUCCESS_CODE : RegistBean.ERROR_CODE;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
