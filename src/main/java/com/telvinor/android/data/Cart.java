/*
 * Keeps a restaurant order's products as a list of lines plus an optional voucher.
 * getVoucherProductIds joins the selected size ids of the lines. checkProductWithinDeliveryTime
 * finds the first product whose availability windows exclude a given time of day.
 */
package com.telvinor.android.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The products (one line each) and the voucher of one restaurant's order.
 */
public class Cart implements Serializable {
    private ArrayList<Product> productList = new ArrayList<>();
    private Voucher voucher;

    public ArrayList<Product> getProductList() {
        return productList;
    }

    /**
     * Always appends, so adding the same product twice gives two lines and getSize counts both.
     */
    public void addProductToCart(Product product) {
        productList.add(product);
    }

    public int getSize() {
        return productList.size();
    }

    public boolean isEmpty() {
        return productList.isEmpty();
    }

    public Voucher getVoucher() {
        return voucher;
    }

    public void setVoucher(Voucher voucher) {
        this.voucher = voucher;
    }

    /**
     * The selected size ids, comma separated.
     */
    public String getVoucherProductIds() {
        StringBuilder ids = new StringBuilder();
        for (Product product : productList) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            // Every product needs a selected size here or the loop ends with a
            // NullPointerException; two lines with size ids 11 and 42 give "11,42".
            ids.append(product.getSelectedSize().getSizeid());
        }
        return ids.toString();
    }

    /**
     * The first product whose time windows ("HH:mm:ss"; an end at or before the start runs past
     * midnight) do not hold the time of day of when, as "product" and "times"; null when all fit.
     */
    public Map<String, String> checkProductWithinDeliveryTime(String serverTime, Calendar when) {
        // Minute of the day of when, e.g. 23:30 gives 1410; the date and the seconds are ignored.
        int minute = when.get(Calendar.HOUR_OF_DAY) * 60 + when.get(Calendar.MINUTE);
        for (Product product : productList) {
            if (product.getAvailabilityTimes() == null || product.getAvailabilityTimes().isEmpty()) {
                continue;
            }
            boolean within = false;
            StringBuilder times = new StringBuilder();
            for (DeliveryWindow window : product.getAvailabilityTimes()) {
                int start = toMinutes(window.getStartTime());
                int end = toMinutes(window.getEndTime());
                // A window from 00:00 to 00:00 is neither tested nor listed.
                if (start == 0 && end == 0) {
                    continue;
                }
                // With an end after the start the window is [start, end); otherwise it wraps
                // midnight: for 22:00 to 02:00 (start 1320, end 120), 23:30 (1410) and 01:00 (60)
                // fit but 03:00 (180) does not; one fitting window is enough.
                within |= end > start ? (minute >= start && minute < end) : (minute >= start || minute < end);
                if (times.length() > 0) {
                    times.append(", ");
                }
                // Only the first five characters of each time are listed, e.g. "22:00 - 02:00".
                times.append(window.getStartTime(), 0, 5).append(" - ").append(window.getEndTime(), 0, 5);
            }
            if (!within) {
                Map<String, String> status = new HashMap<>();
                status.put("product", product.getName());
                status.put("times", times.toString());
                return status;
            }
        }
        return null;
    }

    private static int toMinutes(String time) {
        // Reads hours from characters 0 and 1 and minutes from 3 and 4, so the string needs at
        // least five characters with digits there or this throws.
        return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3, 5));
    }
}
