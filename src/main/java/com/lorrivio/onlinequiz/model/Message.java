package com.lorrivio.onlinequiz.model;

/**
 * The announcement stored at "message".
 */
public class Message {
    private String text;

    public Message() {
    }

    public String getText() {
        return text;
    }
}
