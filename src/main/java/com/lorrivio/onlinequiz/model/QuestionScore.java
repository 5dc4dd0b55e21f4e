/*
 * Data holder that the Realtime Database fills through the no-argument constructor and reads
 * through the getters. Each getter name therefore sets a stored child key, such as user, which
 * ScoreDetail queries on. The score is kept as a String, not a number.
 */
package com.lorrivio.onlinequiz.model;

/**
 * A user's best score in one category, stored under Question_Score/&lt;user&gt;_&lt;categoryId&gt;.
 */
public class QuestionScore {
    private String questionScore, user, score, categoryId, categoryName;

    public QuestionScore() {
    }

    /**
     * questionScore carries the record's own key, for example "ann_1" for user ann in category 1.
     */
    public QuestionScore(String questionScore, String user, String score, String categoryId,
                         String categoryName) {
        this.questionScore = questionScore;
        this.user = user;
        this.score = score;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    public String getQuestionScore() {
        return questionScore;
    }

    public String getUser() {
        return user;
    }

    public String getScore() {
        return score;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
