package com.youdao.cet.model.forum;

/**
 * A forum section; tag selects its items in the section list request.
 */
public class SectionInfo {

    private String name;
    private String imgUrl;
    private String tag;

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTag() {
        return tag;
    }
}
