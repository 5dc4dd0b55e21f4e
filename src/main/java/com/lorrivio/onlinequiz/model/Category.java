package com.lorrivio.onlinequiz.model;

/**
 * A quiz category. Type is "Regular" (locked until the user's total score reaches points),
 * "Premium", or any other value for an always open category.
 */
public class Category {
    private String name, image, type;
    private int points;

    public Category() {
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public int getPoints() {
        return points;
    }
}
