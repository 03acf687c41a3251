package com.youdao.cet.model.speaking;

import com.youdao.cet.model.base.BaseHuiHuiModel;

import java.util.List;

/**
 * A page of the user's collected speaking questions.
 */
public class CollectionListModel extends BaseHuiHuiModel {

    private List<SpeakingQuestionFullModel> list;

    public List<SpeakingQuestionFullModel> getList() {
        return list;
    }
}
