package com.lorrivio.onlinequiz.model;

/**
 * A user's total of best category scores, stored under Ranking/&lt;userName&gt; and ordered by score.
 */
public class Ranking {
    private String userName;
    private long score;

    public Ranking() {
    }

    public Ranking(String userName, long score) {
        this.userName = userName;
        this.score = score;
    }

    public String getUserName() {
        return userName;
    }

    public long getScore() {
        return score;
    }
}
