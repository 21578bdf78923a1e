/*
 * Carries string and drawable resource ids for a card. The cards treat an id of 0 as absent, so
 * fields a constructor leaves out keep Java's default 0 and are skipped.
 */
package com.baidu.clouda.mobile.component.card;

public class CardEntity {
    public int mainTitleId;

    public int subTitleId;

    /**
     * CardHeader shows this drawable only when it is positive and hides the view otherwise.
     */
    public int subDrawableId;

    /**
     * CardCheck uses this id as the second option's text and tag.
     */
    public int thirdTitleId;

    public int thirdDrawableId;

    public String subTitleString;

    public CardEntity(int mainTitleId) {
        this.mainTitleId = mainTitleId;
        this.subTitleId = 0;
        this.subDrawableId = 0;
    }

    public CardEntity(int mainTitleId, int subTitleId, int subDrawableId) {
        this.mainTitleId = mainTitleId;
        this.subTitleId = subTitleId;
        this.subDrawableId = subDrawableId;
    }

    public CardEntity(int mainTitleId, int subTitleId, int subDrawableId, int thirdTitleId) {
        this.mainTitleId = mainTitleId;
        this.subTitleId = subTitleId;
        this.subDrawableId = subDrawableId;
        this.thirdTitleId = thirdTitleId;
    }

    public CardEntity(int mainTitleId, int subTitleId, int subDrawableId, int thirdTitleId, int thirdDrawableId) {
        this.mainTitleId = mainTitleId;
        this.subTitleId = subTitleId;
        this.subDrawableId = subDrawableId;
        this.thirdTitleId = thirdTitleId;
        this.thirdDrawableId = thirdDrawableId;
    }
}
