/*
 * Pairs a status code with a typed payload; both are set once in the constructor and are only read
 * afterwards.
 */
package com.evvilio.uniplugin.maple_tencentmap.entity;

/**
 * 网络请求结果：code 0 为成功，resultData 为数据
 */
public class ResponseResult<T> {

    private int code;
    private T resultData;

    public ResponseResult(int code, T resultData) {
        this.code = code;
        this.resultData = resultData;
    }

    public int getCode() {
        return code;
    }

    public T getResultData() {
        return resultData;
    }
}
