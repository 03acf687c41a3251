package com.youdao.cet.model.morningPractice;

import java.io.Serializable;

/**
 * One morning practice: cntUrl is its text page, audioUrl its audio and audioSize a size such as
 * "3.2MB". couseNeedCheck marks an item of a paid course (couseId, several ids joined by ","),
 * couseBought whether the signed-in user has bought it.
 */
public class MorningPracticeInfoItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String subTitle;
    private String imgUrl;
    private String cntUrl;
    private String audioUrl;
    private String audioSize;
    private long createTime;
    private boolean couseNeedCheck;
    private boolean couseBought;
    private String couseId;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getCntUrl() {
        return cntUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getAudioSize() {
        return audioSize;
    }

    public long getCreateTime() {
        return createTime;
    }

    public boolean isCouseNeedCheck() {
        return couseNeedCheck;
    }

    public boolean isCouseBought() {
        return couseBought;
    }

    public String getCouseId() {
        return couseId;
    }
}
