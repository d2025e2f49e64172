package com.telvinor.android.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group of choices of a size. Type "1": exactly one choice is required; other types: any number.
 */
public class Sidedish implements Serializable {
    private String name;
    private String type;
    private ArrayList<Choice> choices = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<Choice> getChoices() {
        return choices;
    }

    public void setChoices(ArrayList<Choice> choices) {
        this.choices = choices;
    }
}
