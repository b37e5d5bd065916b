/*
 * Holds the account fields that Connect.login copies from the server's data object. When it is
 * filled that way, absent keys become empty strings, 0 or false, never null.
 */
package com.quicksdk.entity;

/**
 * 登录用户信息，登录成功后由 {@link com.quicksdk.User#getUserInfo()} 返回
 */
public class UserInfo {

    private String UID;
    private String userName;
    private String token;
    private String realName;
    /**
     * The age is 0 both when the server sends 0 and when the key is missing, so those two cases
     * cannot be told apart.
     */
    private int age;
    /**
     * This is false both when the server sends false and when is_qg_pay is absent.
     */
    private boolean isQGPay;

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public boolean getIsQGPay() {
        return isQGPay;
    }

    public void setIsQGPay(boolean isQGPay) {
        this.isQGPay = isQGPay;
    }
}
