package com.youdao.cet.model.speaking;

import com.youdao.cet.model.base.BaseHuiHuiModel;

/**
 * The address of the topic-talk page.
 */
public class SpeakingTopicModel extends BaseHuiHuiModel {

    private String url;

    public String getUrl() {
        return url;
    }
}
