/*
 * Holds one restaurant's menu as filled in through setters: the category list, two discount lists,
 * popular dish names and an optional plastic bag. getHasDiscounts looks only at the full discount
 * list. hasPlasticBag is the null test to make before reading the bag.
 */
package com.telvinor.android.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One restaurant's menu card: categories, discounts (all, and those of today), popular dishes and
 * the plastic bag.
 */
public class Menu implements Serializable {
    private ArrayList<Category> categories = new ArrayList<>();
    /**
     * Has no setter, so it can only be changed through the list that getDiscounts returns.
     */
    private List<Discount> discounts = new ArrayList<>();
    private List<Discount> allDiscounts = new ArrayList<>();
    /**
     * Stays null until setPopularDishes is called, unlike the list fields above, which start
     * empty.
     */
    private List<String> popularDishes;
    private PlasticBag plasticBag;

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    public List<Discount> getDiscounts() {
        return discounts;
    }

    /**
     * Reads allDiscounts, not discounts, so a menu with discounts on other days but none today
     * still reports true.
     */
    public boolean getHasDiscounts() {
        return !allDiscounts.isEmpty();
    }

    public List<Discount> getAllDiscounts() {
        return allDiscounts;
    }

    public void setAllDiscounts(List<Discount> allDiscounts) {
        this.allDiscounts = allDiscounts;
    }

    public List<String> getPopularDishes() {
        return popularDishes;
    }

    public void setPopularDishes(List<String> popularDishes) {
        this.popularDishes = popularDishes;
    }

    public boolean hasPlasticBag() {
        return plasticBag != null;
    }

    public PlasticBag getPlasticBag() {
        return plasticBag;
    }

    public void setPlasticBag(PlasticBag plasticBag) {
        this.plasticBag = plasticBag;
    }
}
