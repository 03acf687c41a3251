/*
 * Plain holder for a mask and a success flag; the fields are package-private, so same-package code
 * may set them directly.
 */
package com.youdao.cet.push.models;

public class RegisterModel {
    int mask;
    boolean success;

    public int getMask() {
        return mask;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
