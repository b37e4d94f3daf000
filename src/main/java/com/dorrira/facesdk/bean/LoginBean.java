/*
 * Login result handed back to JS. The constructor derives code from isLogin, so the flag and the
 * code always agree.
 */
package com.dorrira.facesdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 登录bean
 */
public class LoginBean {

    /**
     * code is 200 for a successful login and 500 otherwise, as in RegistBean.
     */
    private boolean isLogin;
    private int code;
    private String message;

    public LoginBean(boolean isLogin, String message) {
        this.isLogin = isLogin;
        this.code = isLogin ? RegistBean.SUCCESS_CODE : RegistBean.ERROR_CODE;
        this.message = message;
    }

    /**
     * Without this name, fastjson would derive the key "login" from the isLogin getter; the
     * annotation keeps the key isLogin.
     */
    @JSONField(name = "isLogin")
    public boolean isLogin() {
        return isLogin;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
