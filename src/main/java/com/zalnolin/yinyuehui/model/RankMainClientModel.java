/*
 * Pairs a cover image URL with its list of rank items. RankModel.getResult builds one of these for
 * each of its four categories.
 */
package com.zalnolin.yinyuehui.model;

import java.util.List;

public class RankMainClientModel {
    String coverUrl;
    List<RankListItemModel> rankList;

    public String getCoverUrl() {
        return coverUrl;
    }

    public List<RankListItemModel> getRankList() {
        return rankList;
    }

    /**
     * Returns this so calls can be chained, unlike setRankList, which returns void.
     */
    public RankMainClientModel setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
        return this;
    }

    public void setRankList(List<RankListItemModel> rankList) {
        this.rankList = rankList;
    }
}
