/*
 * Builds a Menu from a MenuResultLegacy by turning each legacy list into a LinkedHashMap keyed by
 * id, keeping the legacy order. convertMenu must convert categories and product sizes before
 * product groups, because convertProducts resolves each group's sizes through the Menu being built
 * and finds its category in newMenu.categories. The legacy result is kept in a field so discount
 * conversion can read its weekday, and one SimpleDateFormat parses every order-time string. Both
 * are instance state shared across calls. A ParseException from a bad time string aborts the whole
 * conversion.
 */
package com.telvinor.android.repositories.menu.model.fallback;

import com.telvinor.android.repositories.enums.MeasureUnit;
import com.telvinor.android.repositories.menu.model.Category;
import com.telvinor.android.repositories.menu.model.FoodInformation;
import com.telvinor.android.repositories.menu.model.Menu;
import com.telvinor.android.repositories.menu.model.discounts.CombinationDiscount;
import com.telvinor.android.repositories.menu.model.discounts.DiscountAbstract;
import com.telvinor.android.repositories.menu.model.discounts.NthDiscount;
import com.telvinor.android.repositories.menu.model.discounts.OrderDiscount;
import com.telvinor.android.repositories.menu.model.discounts.ProductDiscount;
import com.telvinor.android.repositories.menu.model.products.Addition;
import com.telvinor.android.repositories.menu.model.products.AdditionGroup;
import com.telvinor.android.repositories.menu.model.products.AutoAddProduct;
import com.telvinor.android.repositories.menu.model.products.ProductGroup;
import com.telvinor.android.repositories.menu.model.products.ProductSize;
import com.telvinor.android.repositories.time.TimeWindow;
import com.telvinor.android.repositories.utils.HeadacheUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

// Converts the legacy menu API result into the current Menu model.
public class MenuLegacyConverter {

    /**
     * Set at the start of convertMenu and read by convertDiscountAbstract, so it always holds the
     * menu currently being converted.
     */
    private MenuResultLegacy menuLegacy;
    /**
     * Parses only a time of day; Locale.ENGLISH keeps digit parsing independent of the device
     * locale. SimpleDateFormat keeps parse state, so concurrent calls on one converter would share
     * it.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);

    public Menu convertMenu(MenuResultLegacy menu) throws ParseException {
        menuLegacy = menu;
        Menu newMenu = new Menu();
        // Categories come first because convertProducts reads newMenu.categories to attach each
        // product group to its category.
        newMenu.setCategories(
                convertCategories(menu.getMenu().getCategories()));

        // Sizes must be set before convertProducts, which looks each size id up through
        // newMenu.getProductSize.
        newMenu.setProductSizes(
                convertProductSizes(menu.getMenu().getProductsAndSizes()));

        newMenu.setProductGroups(
                convertProducts(newMenu, menu.getMenu().getProducts(),
                        newMenu.categories));

        // Addition groups and additions must be non-null lists; discounts and auto-add products
        // may be null and then give empty maps.
        newMenu.setAdditionGroups(
                convertAdditionGroups(menu.getMenu().getAdditionGroups()));

        newMenu.setAdditions(
                convertAdditions(menu.getMenu().getAdditions()));

        newMenu.setDiscounts(
                convertDiscounts(menu.getMenu().getDiscounts()));

        newMenu.setAutoAddProducts(
                convertAutoAddProducts(menu.getMenu().getAutoAddProducts()));

        newMenu.setTopSellerIds(menu.getPopularDishes());
        return newMenu;
    }

    private LinkedHashMap<String, Category> convertCategories(ArrayList<CategoryLegacy> legacy) throws ParseException {
        LinkedHashMap<String, Category> newCategories = new LinkedHashMap<>();
        // A menu without the cs element gives none. A repeated category ID replaces the earlier
        // value but keeps the first insertion position.
        if (legacy == null) return newCategories;
        for (CategoryLegacy c : legacy) {

            Category category = new Category();
            category.setId(c.getId());
            category.setName(c.getName());
            category.setDescription(c.getDescription());

            if (c.getImagePath() != null) {
                category.setImagePath(c.getImagePath());
            }

            category.setProductIds(c.getProductIds());

            List<TimeWindowLegacy> t = c.getOrderTimes();
            // A null order-time list gives an empty map rather than null.
            category.setOrderTimes(convertOrderTimes(c.getOrderTimes()));

            newCategories.put(category.getId(), category);
        }
        return newCategories;
    }

    /**
     * Groups parsed time windows by weekday, keyed by the int HeadacheUtil.getCalendarByApi
     * returns for the legacy weekday; if two entries map to the same key, the later list replaces
     * the earlier one.
     */
    private LinkedHashMap<Integer, List<TimeWindow>> convertOrderTimes(List<TimeWindowLegacy> legacy) throws ParseException {
        LinkedHashMap<Integer, List<TimeWindow>> convertedMap = new LinkedHashMap<>();
        if (legacy != null) {
            for (TimeWindowLegacy e : legacy) {
                List<TimeWindow> timeWindows = new ArrayList<>();
                if (e.getWindows() != null) {
                    for (TimeWindowLegacy.TimeHolder time : e.getWindows()) {
                        TimeWindow tw = new TimeWindow();
                        // Calendar.getInstance starts at the current time, but setTime replaces it
                        // with the parsed instant, so fields come from the string: "18:30:00"
                        // gives HOUR_OF_DAY 18 and MINUTE 30, both in the default time zone.
                        Calendar startCal = Calendar.getInstance();
                        Calendar endCal = Calendar.getInstance();

                        Date start = formatter.parse(time.getStartTime());
                        Date end = formatter.parse(time.getEndTime());

                        startCal.setTime(start);
                        endCal.setTime(end);

                        tw.setStartTime(startCal);
                        tw.setEndTime(endCal);
                        timeWindows.add(tw);
                    }
                }
                // Weekdays whose window list is null or empty are left out of the map instead of
                // being stored with an empty list.
                if (!timeWindows.isEmpty()) {
                    convertedMap.put(HeadacheUtil.getCalendarByApi(e.getWeekDay()), timeWindows);
                }
            }
        }
        return convertedMap;
    }

    /**
     * legacy must be non-null, and every category must have a non-null product id list because
     * contains is called on it.
     */
    private LinkedHashMap<String, ProductGroup> convertProducts(Menu menu, ArrayList<ProductLegacy> legacy, LinkedHashMap<String, Category> newCategories) {
        LinkedHashMap<String, ProductGroup> newProductGroups = new LinkedHashMap<>();
        for (ProductLegacy productLegacy : legacy) {
            ProductGroup productGroup = new ProductGroup();
            // The first category in insertion order whose product ids contain this product wins; a
            // product listed in no category is left without one.
            for (Map.Entry<String, Category> entry : newCategories.entrySet()) {
                Category value = entry.getValue();
                if (entry.getValue().getProductIds().contains(productLegacy.getId())) {
                    productGroup.category = value;
                    break;
                }
            }
            productGroup.setId(productLegacy.getId());
            productGroup.setName(productLegacy.getName());

            if (productLegacy.getDescription() != null) {
                productGroup.setDescription(productLegacy.getDescription());
            }

            if (productLegacy.getImagePath() != null) {
                productGroup.setImagePath(productLegacy.getImagePath());
            }

            productGroup.setProductSizesIds(productLegacy.getProductSizeIds());
            // Size entries follow the order of the product's size ids; a repeated id collapses
            // into one entry.
            LinkedHashMap<String, ProductSize> map = new LinkedHashMap<>();
            for (String prodSizeId : productLegacy.getProductSizeIds()) {
                map.put(prodSizeId, menu.getProductSize(prodSizeId));
            }
            productGroup.setProductSizes(map);
            // getFoodInformation must be non-null because convertFoodInformation reads from it
            // without a check.
            productGroup.setFoodInformation(convertFoodInformation(productLegacy.getFoodInformation()));

            newProductGroups.put(productGroup.getId(), productGroup);
        }

        return newProductGroups;
    }

    /**
     * Reads the list from getProductsAndSizes; later ids overwrite earlier ones with the same id
     * while keeping the first position.
     */
    private LinkedHashMap<String, ProductSize> convertProductSizes(ArrayList<ProductLegacy> legacy) {
        LinkedHashMap<String, ProductSize> newProductSizes = new LinkedHashMap<>();
        for (ProductLegacy productLegacy : legacy) {
            ProductSize productSize = new ProductSize();
            productSize.setId(productLegacy.getId());
            productSize.setName(productLegacy.getName());
            productSize.setDescription(productLegacy.getDescription());
            productSize.setDeliveryType(productLegacy.getDeliveryType());
            productSize.setDeliveryPrice(productLegacy.getDeliveryPrice());
            productSize.setPickupPrice(productLegacy.getPickupPrice());
            productSize.setAdditionGroupIds(productLegacy.getAdditionGroupIds());

            productSize.setFoodInformation(convertFoodInformation(productLegacy.getFoodInformation()));
            // Only the value 1 marks the size as excluded from the minimum cost; 0, 2 or any other
            // value gives false.
            productSize.setExcludedFromMinCost(productLegacy.getXfm() == 1);

            newProductSizes.put(productSize.getId(), productSize);
        }
        return newProductSizes;
    }

    private LinkedHashMap<String, AdditionGroup> convertAdditionGroups(ArrayList<AdditionGroupLegacy> legacy) {
        LinkedHashMap<String, AdditionGroup> newAdditionGroups = new LinkedHashMap<>();
        for (AdditionGroupLegacy e : legacy) {
            AdditionGroup group = new AdditionGroup();
            group.setName(e.getName());
            group.setType(e.getLayoutType());
            group.setAdditionIds(e.getAdditionIds());
            // No id is copied from the legacy group; the key is whatever getUniqueId returns after
            // name, type and addition ids are set, and a clash replaces the earlier group.
            newAdditionGroups.put(group.getUniqueId(), group);
        }
        return newAdditionGroups;
    }

    private LinkedHashMap<String, Addition> convertAdditions(ArrayList<AdditionProductLegacy> legacy) {
        LinkedHashMap<String, Addition> newAdditions = new LinkedHashMap<>();
        for (AdditionProductLegacy e : legacy) {
            Addition a = new Addition();
            a.setId(e.getId());
            a.setName(e.getName());
            a.setDeliveryPrice(e.getDeliveryPrice());
            a.setPickupPrice(e.getPickupPrice());
            // Same rule as for sizes: only xfm 1 gives true.
            a.setExcludedFromMinCost(e.getXfm() == 1);
            a.setFoodInformation(convertFoodInformation(e.getFoodInformation()));
            newAdditions.put(a.getId(), a);
        }
        return newAdditions;
    }

    private LinkedHashMap<String, DiscountAbstract> convertDiscounts(ArrayList<DiscountLegacy> legacy) {
        LinkedHashMap<String, DiscountAbstract> newDiscounts = new LinkedHashMap<>();
        if (legacy == null) return newDiscounts;
        for (DiscountLegacy e : legacy) {
            // A type outside 1 to 4 leaves this null, so that discount is dropped: type 5 produces
            // no entry.
            DiscountAbstract discountAbstract = null;
            // 1: product, 2: nth, 3: combination, 4: order discount
            switch (e.getType()) {
                case 1:
                    discountAbstract = convertProductDiscount(e);
                    break;
                case 2:
                    discountAbstract = convertNthDiscount(e);
                    break;
                case 3:
                    discountAbstract = convertCombinationDiscount(e);
                    break;
                case 4:
                    discountAbstract = convertOrderDiscount(e);
                    break;
            }

            if (discountAbstract != null) {
                // Subtype fields are set first and the shared fields second, on the same object.
                discountAbstract = convertDiscountAbstract(discountAbstract, e);
                newDiscounts.put(discountAbstract.getId(), discountAbstract);
            }
        }
        return newDiscounts;
    }

    private DiscountAbstract convertDiscountAbstract(DiscountAbstract abstractDiscount, DiscountLegacy legacy) {
        abstractDiscount.setId(legacy.getId());
        abstractDiscount.setName(legacy.getName());
        abstractDiscount.setDescription(legacy.getDescription());

        // AMOUNT takes the amount, SPECIAL_PRICE the price, PERCENTAGE the percentage. Without a
        // calculation type the amount stays at its default.
        if (legacy.getCalculationType() == DiscountAbstract.CalculationType.AMOUNT) {
            abstractDiscount.setAmount(legacy.getAmount());
        } else if (legacy.getCalculationType() == DiscountAbstract.CalculationType.SPECIAL_PRICE) {
            abstractDiscount.setAmount(legacy.getPrice());
        } else if (legacy.getCalculationType() == DiscountAbstract.CalculationType.PERCENTAGE) {
            abstractDiscount.setAmount(legacy.getPercentage());
        }

        // Only calculateAdditions 1 includes additions in the discount; any other value excludes
        // them.
        abstractDiscount.setAdditionIncluded(legacy.getCalculateAdditions() == 1);

        abstractDiscount.setDeliveryType(legacy.getDeliveryType());

        // The legacy product id groups are stored unchanged as the two-dimensional size id list.
        abstractDiscount.setSizeIds2D(legacy.getProductIdGroups());
        // The weekday comes from the whole legacy menu, not from this discount, so every discount
        // converted in one call gets the same weekday; getAvailability must return a non-null
        // object.
        abstractDiscount.getAvailability().setWeekday(HeadacheUtil.getCalendarByWS(menuLegacy.getWeekday()));
        abstractDiscount.setCalculationType(legacy.getCalculationType());

        return abstractDiscount;
    }

    /**
     * Product and combination discounts carry only the shared fields that convertDiscountAbstract
     * sets afterwards.
     */
    private ProductDiscount convertProductDiscount(DiscountLegacy e) {
        return new ProductDiscount();
    }

    private NthDiscount convertNthDiscount(DiscountLegacy e) {
        NthDiscount newDiscount = new NthDiscount();
        // productNumber becomes n, and only repeat value 1 makes the discount repeat.
        newDiscount.setNth(e.getProductNumber());
        newDiscount.setRepeat(e.getRepeat() == 1);
        return newDiscount;
    }

    private CombinationDiscount convertCombinationDiscount(DiscountLegacy e) {
        return new CombinationDiscount();
    }

    private OrderDiscount convertOrderDiscount(DiscountLegacy e) {
        OrderDiscount newAbstract = new OrderDiscount();
        // Order discounts add only the minimum order amount to the shared fields.
        newAbstract.setMinAmount(e.getMinimumAmount());
        return newAbstract;
    }

    private LinkedHashMap<String, AutoAddProduct> convertAutoAddProducts(ArrayList<AutoAddProductLegacy> legacy) {
        LinkedHashMap<String, AutoAddProduct> newAutoAddProducts = new LinkedHashMap<>();
        // A null list gives an empty map; a repeated id replaces the earlier product.
        if (legacy != null) {
            for (AutoAddProductLegacy e : legacy) {
                AutoAddProduct product = new AutoAddProduct();
                product.setId(e.getId());
                product.setName(e.getName());
                product.setDescription(e.getDescription());
                product.setDeliveryPrice(e.getDeliveryPrice());
                product.setPickupPrice(e.getPickupPrice());
                product.setDeliveryType(e.getDeliveryType());
                newAutoAddProducts.put(product.getId(), product);
            }
        }
        return newAutoAddProducts;
    }

    /**
     * legacy must be non-null; without extra information only allergens, additives and nutrition
     * facts are filled.
     */
    private FoodInformation convertFoodInformation(FoodInformationLegacy legacy) {
        FoodInformation ret = new FoodInformation();
        ret.setAllergens(legacy.getAllergens());
        ret.setAdditives(legacy.getAdditives());
        ret.setNutritionFacts(legacy.getNutritionFacts());
        if (legacy.getExtraInformation() != null) {
            FoodInformationLegacy.ExtraInformation extraInformation = legacy.getExtraInformation();
            ret.setCaffeine(extraInformation.getCaffeine());
            ret.setAlcoholPerVolume(extraInformation.getAlcoholPerVolume());
            ret.setDepositAmount(extraInformation.getDeposit());
            // Weight wins over volume: with volumePerGram 0.5 and volumePerLiter 0.33, the unit is
            // KILOGRAM with amount 0.5 and kilogram prices.
            if (extraInformation.getVolumePerGram() > 0.0) {
                ret.setUnit(MeasureUnit.KILOGRAM);
                ret.setUnitAmount(extraInformation.getVolumePerGram());
                ret.setDeliveryPricePerUnit(extraInformation.getCostPerKiloGramDelivery());
                ret.setPickupPricePerUnit(extraInformation.getCostPerKiloGramPickup());
            } else if (extraInformation.getVolumePerLiter() > 0.0) {
                ret.setUnit(MeasureUnit.LITER);
                ret.setUnitAmount(extraInformation.getVolumePerLiter());
                ret.setDeliveryPricePerUnit(extraInformation.getCostPerLiterDelivery());
                ret.setPickupPricePerUnit(extraInformation.getCostPerLiterPickup());
            }
        }
        return ret;
    }
}
