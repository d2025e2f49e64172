/*
 * Holds the allergen ids, additive ids and nutrition-facts text of one size or choice. isEmpty
 * tells whether any of the three has content to show.
 */
package com.telvinor.android.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Allergen and additive ids (texts through Dataset.getAAString) and nutrition facts of a size or
 * choice.
 */
public class FoodInformation implements Serializable {
    /**
     * Both lists start empty rather than null, and isEmpty depends on that because it calls
     * isEmpty on each list without a null check.
     */
    private List<String> allergensIdList = new ArrayList<>();
    private List<String> additivesIdList = new ArrayList<>();
    private String nutritionFacts;

    public List<String> getAllergensIdList() {
        return allergensIdList;
    }

    public void setAllergensIdList(List<String> allergensIdList) {
        this.allergensIdList = allergensIdList;
    }

    public List<String> getAdditivesIdList() {
        return additivesIdList;
    }

    public void setAdditivesIdList(List<String> additivesIdList) {
        this.additivesIdList = additivesIdList;
    }

    public String getNutritionFacts() {
        return nutritionFacts;
    }

    public void setNutritionFacts(String nutritionFacts) {
        this.nutritionFacts = nutritionFacts;
    }

    /**
     * True only when both id lists are empty and the nutrition facts are null or ""; a string of
     * spaces still counts as content.
     */
    public boolean isEmpty() {
        return allergensIdList.isEmpty() && additivesIdList.isEmpty() && (nutritionFacts == null || nutritionFacts.isEmpty());
    }
}
