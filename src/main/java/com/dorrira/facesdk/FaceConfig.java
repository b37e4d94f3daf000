package com.dorrira.facesdk;

/**
 * 人脸相关的常数定义和配置
 */
public class FaceConfig {

    // 是否显示相关调试信息
    public static final boolean showDebugMsg = true;

    /**
     * Registration uses its own, stricter set below: quality 0.7 and confidence 0.9 against 0.6
     * and 0.8 here.
     */
    public static final int faceMinSize = 80;  // detect一个人脸需要满足的最小尺寸
    public static final float faceQuality = 0.6f;  // detect一个人脸需要满足的最低质量分值
    public static final float faceConfidence = 0.8f;  // detect一个人脸需要满足的最低置信度
    /**
     * Like the other thresholds, a higher blur score is better: a face whose score is below it is
     * too blurred.
     */
    public static final int faceBlur = 400;  // 人脸清晰分值, 越高越清晰

    /**
     * Each enable flag pairs with the threshold of the same name below.
     */
    public static final boolean enableFaceBrightness = true;  // 是否检查明度
    public static final boolean enableFaceSaturation = false;  // 是否检查饱和度
    public static final boolean enableFaceHue = false;  // 是否检查色度
    public static final float faceBrightness = 0.3f;  // 脸部明度需要满足的最低分值
    public static final float faceSaturation = 0.1f;  // 脸部饱和需要满足的最低分值
    public static final float faceHue = 0.2f;  // 脸部色度需要满足的最低分值

    public static final float livenessThresh = 0.5f;  // 活体检测阈值

    public static final float verifyThresh = 0.5f;    // 脸部特征验证的阈值

    public static final int registerImageCount = 5;   // 人脸注册的比对信息所需要用到的样图个数
    /**
     * In seconds. With 5 images taken 1 s apart, the first and last capture are about 4 s apart.
     */
    public static final float registerCaptureInterval = 1f;  // 人脸注册时末尾采集样图之间的间隔时间, 单位 秒
    public static final float registerVerifyThresh = 0.6f;  // 人脸注册时验证的阈值
    public static final float registerLivenessThresh = 0.6f;  // 人脸注册时活体检测的阈值

    public static final int imageCount = 3;   // 人脸比对所需要用到的样图个数
    /**
     * With 3 images taken 0.5 s apart, the first and last capture are about 1 s apart.
     */
    public static final float captureInterval = 0.5f;  // 人脸特征采集时样图之间的间隔时间, 单位 秒
    public static final float resultDisplayDuration = 1.0f;  // 人脸后面失败或者次数用完时停留结果状态信息

    public static final int registerFaceMinSize = 80;  // detect一个人脸需要满足的最小尺寸
    public static final float registerFaceQuality = 0.7f;  // detect一个人脸需要满足的最低质量分值
    public static final float registerFaceConfidence = 0.9f;  // detect一个人脸需要满足的最低置信度
    public static final int registerFaceBlur = 500;  // 人脸清晰分值, 越高越清晰

    public static final boolean enableRegisterFaceBrightness = true;  // 是否检查明度
    public static final boolean enableRegisterFaceSaturation = false; // 是否检查饱和度
    public static final boolean enableRegisterFaceHue = false;        // 是否检查色度
    public static final float registerFaceBrightness = 0.3f;  // 脸部明度需要满足的最低分值
    public static final float registerFaceSaturation = 0.1f;  // 脸部饱和需要满足的最低分值
    public static final float registerFaceHue = 0.2f;         // 脸部色度需要满足的最低分值

    /**
     * FaceEngine.openEngine passes this to GHFace.init as the license argument.
     */
    public static final String licenseStr = "YOUR_LICENSE_KEY";
}
