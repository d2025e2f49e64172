/*
 * Holds restaurant items as an ArrayList and changes that same list in place: the filter methods
 * drop items, sort and sortByOpenClosedStatus reorder them, and addCuisines attaches Cuisine
 * objects to each item. Each filter that removes items walks a clone and removes from this list,
 * so the loop is never disturbed. Because every call mutates the list, callers who need the
 * unfiltered items must keep their own copy first.
 */
package com.telvinor.android.repositories.restaurant.model;

import androidx.annotation.Nullable;

import com.telvinor.android.repositories.config.country.Cuisine;
import com.telvinor.android.repositories.enums.DeliveryType;
import com.telvinor.android.repositories.enums.OpeningStatus;
import com.telvinor.android.repositories.enums.SortingValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class RestaurantsList extends ArrayList<RestaurantListItem> {

    /**
     * Passed as selectedSubCuisineId to turn the sub-cuisine test off; any other value is looked
     * up among each item's sub-cuisine ids.
     */
    public static final int NO_SELECTION = -1;

    public RestaurantsList(List<RestaurantListItem> collection) {
        super(collection);
    }

    public RestaurantsList() {
    }

    /**
     * Filters the list based on delivery type and sub cuisine.
     *
     * @param deliveryType Currently selected delivery type. The result list will contain only the items
     *                     which have this delivery type OR support both DELIVERY and PICKUP types.
     *                     If the deliveryType param is {@code DeliveryType.DELIVERY_AND_PICKUP},
     *                     then nothing will be filtered out by delivery type.
     * @param selectedSubCuisineId ID of the currently selected sub cuisine. The result list will contain
     *                             only restaurants which supports this sub cuisine.
     *                             If the subCuisineId param has value of {@code RestaurantsList.NO_SELECTION},
     *                             then all sub cuisines will be considered as relevant.
     */
    public void filter(DeliveryType deliveryType, int selectedSubCuisineId) {
        // The shallow clone shares the items but not the backing array, so remove(item) on this
        // list cannot cause a ConcurrentModificationException in the loop.
        RestaurantsList model = (RestaurantsList) this.clone();
        for (RestaurantListItem item : model) {
            // Example: with DELIVERY selected, a PICKUP item fails all three tests and is removed,
            // while a DELIVERY_AND_PICKUP item stays; when DELIVERY_AND_PICKUP is selected, this
            // check removes nothing.
            if (!item.getDeliveryType().equals(deliveryType)
                    && !item.getDeliveryType().equals(DeliveryType.DELIVERY_AND_PICKUP)
                    && !deliveryType.equals(DeliveryType.DELIVERY_AND_PICKUP)) {
                remove(item);
            }
            // Both checks run for each item, and failing either one removes it; the int is boxed,
            // so contains compares by value.
            if ((selectedSubCuisineId != NO_SELECTION) && (!item.getSubCuisines().contains(selectedSubCuisineId))) {
                remove(item);
            }
        }
    }

    public void filter(String search) {
        // A null or blank query leaves the list unchanged.
        if (search == null || search.trim().isEmpty()) {
            return;
        }
        RestaurantsList model = (RestaurantsList) this.clone();
        for (RestaurantListItem item : model) {
            // Case-insensitive substring match in the default locale: query "PIZ" keeps an item
            // named "Pizza Roma".
            if (!item.name.toLowerCase().contains(search.toLowerCase())) {
                remove(item);
            }
        }
    }

    public void filter(@Nullable Cuisine filter) {

        // A null cuisine leaves the list unchanged; otherwise only items whose getCuisinesList()
        // contains it, by Cuisine.equals, remain.
        if (filter == null) {
            return;
        }

        RestaurantsList model = (RestaurantsList) this.clone();
        for (RestaurantListItem item : model) {
            if (!item.getCuisinesList().contains(filter)) {
                remove(item);
            }
        }
    }

    public void sort(SortingValue sortingValue) {

        if (sortingValue == null) {
            sortByRelevance();
        } else {
            // Numeric cases sort ascending by the value each item stores under the same
            // SortingValue key, except REVIEW; ALPHABETICAL compares names. Collections.sort is
            // stable, so ties keep their previous order.
            switch (sortingValue) {
                case RELEVANT:
                    sortByRelevance();
                    break;
                case REVIEW:
                    sortByRating();
                    break;
                case MINIMAL_ORDER:
                    sortByMinAmount();
                    break;
                case DISTANCE:
                    sortByDistance();
                    break;
                case ESTIMATED_DELIVERY_TIME:
                    sortByDeliveryTime();
                    break;
                case DELIVERY_COST:
                    sortByDeliveryCosts();
                    break;
                case AVERAGE_PRICE:
                    sortByAvgPrice();
                    break;
                case ALPHABETICAL:
                    sortByAlphabet();
                    break;
            }
        }
    }

    /**
     * Sorts the list based on each restaurant's opening status for the given
     * delivery type: open first, then preorder, then closed.
     *
     * @param deliveryType delivery type whose opening status is used
     */
    public void sortByOpenClosedStatus(DeliveryType deliveryType) {

        // One pass fills three buckets, which are then re-added as open, preorder, closed; each
        // bucket keeps the current order, so an earlier sort survives inside each group. An item
        // whose status matches none of the three cases is not re-added.
        ArrayList<RestaurantListItem> openRestaurants = new ArrayList<>();
        ArrayList<RestaurantListItem> preorderRestaurants = new ArrayList<>();
        ArrayList<RestaurantListItem> closedRestaurants = new ArrayList<>();

        for (RestaurantListItem item : this) {
            OpeningStatus openingStatus = item.getOpeningStatus(deliveryType);
            switch (openingStatus) {
                case OPEN:
                    openRestaurants.add(item);
                    break;
                case PREORDER:
                    preorderRestaurants.add(item);
                    break;
                case CLOSED:
                    closedRestaurants.add(item);
                    break;
                default:
                    break;
            }
        }

        clear();
        addAll(openRestaurants);
        addAll(preorderRestaurants);
        addAll(closedRestaurants);
    }

    private void sortByRelevance() {
        Collections.sort(this, (lhs, rhs) -> Double.compare(lhs.getSortingValues().get(SortingValue.RELEVANT), rhs.getSortingValues().get(SortingValue.RELEVANT)));
    }

    private void sortByRating() {
        // rhs and lhs are swapped, giving descending order: ratings 4.5, 3.0, 4.8 become 4.8, 4.5,
        // 3.0.
        Collections.sort(this, (lhs, rhs) -> Double.compare(rhs.getSortingValues().get(SortingValue.REVIEW), lhs.getSortingValues().get(SortingValue.REVIEW)));
    }

    private void sortByMinAmount() {
        Collections.sort(this, (lhs, rhs) -> Double.compare(lhs.getSortingValues().get(SortingValue.MINIMAL_ORDER), rhs.getSortingValues().get(SortingValue.MINIMAL_ORDER)));
    }

    private void sortByDistance() {
        Collections.sort(this, (lhs, rhs) -> Double.compare(lhs.getSortingValues().get(SortingValue.DISTANCE), rhs.getSortingValues().get(SortingValue.DISTANCE)));
    }

    private void sortByDeliveryTime() {
        Collections.sort(this, (lhs, rhs) -> Double.compare(lhs.getSortingValues().get(SortingValue.ESTIMATED_DELIVERY_TIME), rhs.getSortingValues().get(SortingValue.ESTIMATED_DELIVERY_TIME)));
    }

    private void sortByDeliveryCosts() {
        Collections.sort(this, (lhs, rhs) -> Double.compare(lhs.getSortingValues().get(SortingValue.DELIVERY_COST), rhs.getSortingValues().get(SortingValue.DELIVERY_COST)));
    }

    private void sortByAvgPrice() {
        Collections.sort(this, (lhs, rhs) -> Double.compare(lhs.getSortingValues().get(SortingValue.AVERAGE_PRICE), rhs.getSortingValues().get(SortingValue.AVERAGE_PRICE)));
    }

    private void sortByAlphabet() {
        // Locale.ENGLISH keeps the order independent of the device locale; compareTo then orders
        // by UTF-16 code units, not by language-aware collation.
        Collections.sort(this, (lhs, rhs) -> lhs.getName().toLowerCase(Locale.ENGLISH)
                .compareTo(rhs.getName().toLowerCase(Locale.ENGLISH)));
    }

    public void addCuisines(List<Cuisine> cuisinesList) {

        // The clone shares its items with this list, so the setters below update this list's
        // elements.
        RestaurantsList model = (RestaurantsList) this.clone();
        for (RestaurantListItem item : model) {

            List<Cuisine> itemFullCuisinesList = new ArrayList<>();
            List<Cuisine> itemFullSubCuisinesList = new ArrayList<>();

            // Items without sub-cuisine ids are skipped and keep their current cuisine lists.
            if (item.getSubCuisines().isEmpty()) {
                continue;
            }

            List<Integer> subCuisinesIds = item.getSubCuisines();
            // Example: cuisine ids [3] and sub ids [31, 32], checked against cuisinesList entries
            // with ids 1 and 3, yield cuisines [id 3] plus whatever id 3 returns for [31, 32]; the
            // order follows cuisinesList.
            for (Cuisine cuisine : cuisinesList) {
                if (item.getCuisines().contains(cuisine.getId())) {
                    itemFullCuisinesList.add(cuisine);
                    List<Cuisine> subCuisines = cuisine.getSubCuisinesByIds(subCuisinesIds);
                    itemFullSubCuisinesList.addAll(subCuisines);
                }
            }

            item.setCuisinesList(itemFullCuisinesList);
            item.setSubCuisinesList(itemFullSubCuisinesList);

        }
    }
}
