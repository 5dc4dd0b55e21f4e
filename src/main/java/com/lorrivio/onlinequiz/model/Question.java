package com.lorrivio.onlinequiz.model;

/**
 * One question of a category, stored under Questions with its CategoryId. IsImageQuestion is the
 * string "true" when Question holds an image address instead of a text.
 */
public class Question {
    private String question, answerA, answerB, answerC, answerD, correctAnswer, isImageQuestion;

    public Question() {
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswerA() {
        return answerA;
    }

    public String getAnswerB() {
        return answerB;
    }

    public String getAnswerC() {
        return answerC;
    }

    public String getAnswerD() {
        return answerD;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public String getIsImageQuestion() {
        return isImageQuestion;
    }
}
