/*
 * Active Objects entity holding one community settings row per space. It is keyed by the space key
 * string rather than a generated number, so each space has at most one row. The row holds a flag,
 * an int limit with a title, and five point weights.
 */
package com.ixviria.atlassian.confluence.community.model;

import net.java.ao.Preload;
import net.java.ao.RawEntity;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.PrimaryKey;

@Preload
public interface CommConfig extends RawEntity<Long> {
    @NotNull
    @PrimaryKey("SPACE_KEY")
    String getSpaceKey();

    void setSpaceKey(String spaceKey);

    void setCriteriaActive(boolean active);

    boolean getCriteriaActive();

    int getTopContrMax();

    void setTopContrMax(int max);

    String getTopContrTitle();

    void setTopContrTitle(String title);

    /**
     * Each point getter holds one int weight, and all of them are stored on this same space row.
     */
    int getQuestionPts();

    void setQuestionPts(int pts);

    int getDiscussionPts();

    void setDiscussionPts(int pts);

    int getIdeaPts();

    void setIdeaPts(int pts);

    int getArticlePts();

    void setArticlePts(int pts);

    int getAcceptedAnswerPts();

    void setAcceptedAnswerPts(int pts);
}
