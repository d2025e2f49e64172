/*
 * Parses small legacy menu XML documents with Simple XML's Persister into MenuResultLegacy and
 * converts them with MenuLegacyConverter. The tests check the resulting Menu: the order of its
 * flat item list, product sizes with their delivery and pickup prices, addition groups, food
 * information and an auto-add product. They also check an nth-item discount and the opening
 * windows of a category. Each test converts the document afresh, and the day helper builds fixed
 * instants for the weekday-dependent checks.
 */
package com.telvinor.android.repositories.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import com.telvinor.android.repositories.enums.DeliveryType;
import com.telvinor.android.repositories.enums.MeasureUnit;
import com.telvinor.android.repositories.enums.OpeningStatus;
import com.telvinor.android.repositories.menu.model.Category;
import com.telvinor.android.repositories.menu.model.FoodInformation;
import com.telvinor.android.repositories.menu.model.Menu;
import com.telvinor.android.repositories.menu.model.discounts.DiscountAbstract;
import com.telvinor.android.repositories.menu.model.discounts.NthDiscount;
import com.telvinor.android.repositories.menu.model.fallback.MenuLegacyConverter;
import com.telvinor.android.repositories.menu.model.fallback.MenuResultLegacy;
import com.telvinor.android.repositories.menu.model.products.AdditionGroup;
import com.telvinor.android.repositories.menu.model.products.ProductAbstract;
import com.telvinor.android.repositories.menu.model.products.ProductGroup;
import com.telvinor.android.repositories.menu.model.products.ProductSize;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.simpleframework.xml.core.Persister;

public class MenuLegacyConverterTest {

    /**
     * Category c1 holds product 10 with size 11 and a group of two choices, plus windows for
     * weekdays 2 and 3 that each run from 17:00 to 02:00. Category c2 holds product 20 with food
     * information. There is one discount whose item list is split by an empty entry, and a
     * separate product 99.
     */
    private static final String XML = """
        <rd><wd>2</wd><pd><id>11</id></pd><mc><cs>
          <ct><id>c1</id><nm>Pizza</nm>
            <ps><pr><id>10</id><nm>Margherita</nm><pc>8.50</pc><tc>7.50</tc><ah>2</ah><fai/>
              <sz><pr><id>11</id><nm>Large</nm><pc>11.00</pc><tc>10.00</tc><ah>2</ah><xfm>1</xfm><fai/></pr></sz>
              <ss><sz><nm>Extras</nm><tp>2</tp><cc>
                <ch><id>a1</id><nm>Cheese</nm><pc>1.00</pc><tc>0.80</tc><fai/></ch>
                <ch><id>a2</id><nm>Ham</nm><pc>1.50</pc><tc>1.20</tc><fai/></ch>
              </cc></sz></ss></pr></ps>
            <ao><dr><od>2</od><ru><st>17:00:00</st><en>02:00:00</en></ru></dr>
                <dr><od>3</od><ru><st>17:00:00</st><en>02:00:00</en></ru></dr></ao>
          </ct>
          <ct><id>c2</id><nm>Drinks</nm>
            <ps><pr><id>20</id><nm>Cola</nm><pc>2.00</pc><tc>1.90</tc><ah>1</ah>
              <fai><al><id>5</id></al><ei><vl>0.33</vl><ld>6.06</ld><lp>5.76</lp></ei></fai></pr></ps>
          </ct>
          <ks><kk><nm>Half price</nm><tp>2</tp><dn>2</dn><en>1</en><dp>50</dp><ddm>2</ddm>
            <kg><ki>10</ki><ki>11</ki><ki/><ki>20</ki></kg></kk></ks>
        </cs><ap><pr><id>99</id><nm>Bag</nm><pc>0.10</pc><tc>0.00</tc><ah>1</ah></pr></ap></mc></rd>
        """;

    private static Menu convert() throws Exception {
        // The false argument turns off strict parsing, so elements and attributes the legacy
        // classes do not map are skipped rather than causing an error.
        return new MenuLegacyConverter().convertMenu(new Persister().read(MenuResultLegacy.class, XML, false));
    }

    /**
     * Adds the Calendar weekday constant to the 6th. SUNDAY (1) gives 7 January and MONDAY (2)
     * gives the 8th. TUESDAY (3) gives the 9th and WEDNESDAY (4) gives the 10th, so each constant
     * lands on its own weekday in that week.
     */
    private static Calendar day(int weekday, int hour) {
        Calendar calendar = Calendar.getInstance();
        // 7 January 2024 is a Sunday.
        calendar.set(2024, Calendar.JANUARY, 6 + weekday, hour, 0, 0);
        // Zeroing the milliseconds leaves an exact hour, so results do not depend on when the test
        // runs.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    @Test
    public void convertsCategoriesProductsAndPrices() throws Exception {
        Menu menu = convert();
        List<String> ids = new ArrayList<>();
        // The menu list mixes categories, product groups and other products. Anything that is
        // neither a Category nor a ProductGroup is cast to ProductAbstract, so any other type
        // would throw ClassCastException.
        for (Object item : menu.getMenuList()) {
            ids.add(item instanceof Category ? ((Category) item).getId()
                    : item instanceof ProductGroup ? ((ProductGroup) item).getId() : ((ProductAbstract) item).getId());
        }
        // The list starts with a "POPULAR" entry and "11". After those, each category is followed
        // by its products. The product 99 does not appear in the list; it is reached through
        // getAutoAddProduct.
        assertEquals(List.of("POPULAR", "11", "c1", "10", "c2", "20"), ids);
        assertEquals("Pizza", menu.getCategory("c1").getName());

        ProductGroup pizza = menu.getProductGroup("10");
        assertEquals("c1", pizza.getCategory().getId());
        // The product itself becomes size "10", ahead of its nested size "11", and the keys keep
        // that document order.
        assertEquals(List.of("10", "11"), new ArrayList<>(pizza.getProductSizes().keySet()));
        ProductSize large = menu.getProductSize("11");
        // The Large entry gives 11.00 for delivery and 10.00 for pickup.
        assertEquals(new BigDecimal("11.00"), large.getPrice(DeliveryType.DELIVERY));
        assertEquals(new BigDecimal("10.00"), large.getPrice(DeliveryType.PICKUP));
        // Only the Large entry carries <xfm>1</xfm>, and only it is excluded from the minimum
        // order cost.
        assertTrue(large.isExcludedFromMinCost());
        assertFalse(menu.getProductSize("10").isExcludedFromMinCost());
        // The two entries with <ah>1</ah>, products 20 and 99, both come out as DELIVERY.
        assertEquals(DeliveryType.DELIVERY, menu.getProductSize("20").getDeliveryType());

        List<AdditionGroup> groups = menu.getAdditionGroups("10");
        assertEquals(1, groups.size());
        // The expected id is the group's 2 followed by the choice ids a1 and a2.
        assertEquals("2a1a2", groups.get(0).getId());
        // The group's <tp>2</tp> yields the CHECKBOX layout.
        assertEquals(AdditionGroup.LayoutType.CHECKBOX, groups.get(0).getType());
        // Index 1 is Ham, so the additions keep document order.
        assertEquals("Ham", menu.getAdditions("2a1a2").get(1).getName());
        assertEquals(new BigDecimal("1.20"), menu.getAddition("a2").getPrice(DeliveryType.PICKUP));
        // The addition group belongs to product 10 only; its Large size gets none.
        assertEquals(0, menu.getAdditionGroups("11").size());

        FoodInformation cola = menu.getProductGroup("20").getFoodInformation();
        // The allergen list holds the id string from the <al> element.
        assertEquals(List.of("5"), cola.getAllergens());
        assertEquals(MeasureUnit.LITER, cola.getUnit());
        // 5.76 is the lp value in the document, and it equals 1.90 / 0.33 rounded to two places.
        // Likewise 2.00 / 0.33 rounds to the ld value 6.06.
        assertEquals(new BigDecimal("5.76"), cola.getPickupPricePerUnit());

        assertEquals(DeliveryType.DELIVERY, menu.getAutoAddProduct("99").getDeliveryType());
    }

    @Test
    public void aCategoryWithoutProductsLeavesTheOthersProducts() throws Exception {
        // Category c1 has no product block. Converting must still go on to category c2 and its
        // product 20.
        Menu menu = new MenuLegacyConverter().convertMenu(new Persister().read(MenuResultLegacy.class,
                "<rd><mc><cs><ct><id>c1</id><nm>Soon</nm></ct><ct><id>c2</id><nm>Drinks</nm><ps><pr><id>20</id><nm>Cola</nm>"
                        + "<pc>2.00</pc><tc>1.90</tc><ah>1</ah><fai/></pr></ps></ct></cs></mc></rd>", false));
        assertEquals("Cola", menu.getProductGroup("20").getName());
    }

    @Test
    public void convertsDiscountWithGroupsWeekdayAndPercentage() throws Exception {
        // The menu holds exactly one discount, so the first value is the only one.
        NthDiscount discount = (NthDiscount) convert().getDiscounts().values().iterator().next();
        assertEquals("Half price201011202", discount.getId());
        assertEquals(2, discount.getNth());
        assertTrue(discount.isRepeat());
        // The empty <ki/> ends a group: 10 and 11 form the first group and 20 forms the second.
        assertEquals(List.of(List.of("10", "11"), List.of("20")), discount.getSizeIds2D());
        assertEquals(DeliveryType.DELIVERY_AND_PICKUP, discount.getDeliveryType());
        assertEquals(DiscountAbstract.CalculationType.PERCENTAGE, discount.getCalculationType());
        // With PERCENTAGE and a value of 50, 8.50 gives 8.50 × 50 / 100 = 4.25.
        assertEquals(new BigDecimal("4.25"), discount.calculateDiscount(new BigDecimal("8.50")));
        // Tuesday is 9 January and Monday is 8 January, both at 12:00. Only the Tuesday instant
        // counts as available.
        assertTrue(discount.isAvailable(day(Calendar.TUESDAY, 12)));
        assertFalse(discount.isAvailable(day(Calendar.MONDAY, 12)));
    }

    /**
     * Windows are per weekday ("od", 0 Sunday); one that ends before 07:00 runs into the next day.
     */
    @Test
    public void categoryOpeningWindowsCrossSevenOClock() throws Exception {
        Category pizza = convert().getCategory("c1");
        // Monday has no window in the document, yet the expected status is OPEN.
        assertEquals(OpeningStatus.OPEN, pizza.getOpeningStatus(day(Calendar.MONDAY, 12)));
        // At 12:00 on Tuesday, that day's 17:00 window is still ahead, which gives PREORDER.
        assertEquals(OpeningStatus.PREORDER, pizza.getOpeningStatus(day(Calendar.TUESDAY, 12)));
        assertEquals(OpeningStatus.OPEN, pizza.getOpeningStatus(day(Calendar.TUESDAY, 23)));
        // 01:00 on Wednesday still lies in Tuesday's window, because it ends at 02:00, before
        // 07:00.
        assertEquals(OpeningStatus.OPEN, pizza.getOpeningStatus(day(Calendar.WEDNESDAY, 1)));
        // 03:00 on Wednesday falls after Tuesday's window has ended but before 07:00, so it still
        // counts as Tuesday. The result is CLOSED rather than a preorder for Wednesday's 17:00
        // window.
        assertEquals(OpeningStatus.CLOSED, pizza.getOpeningStatus(day(Calendar.WEDNESDAY, 3)));
        assertEquals("17:00-02:00", pizza.getOrderTimesStringForWeekDay(day(Calendar.TUESDAY, 12)));
    }
}
