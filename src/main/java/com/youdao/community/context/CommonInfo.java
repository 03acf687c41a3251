package com.youdao.community.context;

/**
 * The device and app details that the host supplies and that go with community requests.
 */
public interface CommonInfo {

    String getIMEI();

    String getProductName();

    String getVendor();

    String getScreen();

    String getAbtest();

    String getMid();

    String getModel();

    String getKeyfrom();
}
