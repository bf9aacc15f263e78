/*
 * Models the flash-sale floating widget: an end time, the current slot, a list of time slots each
 * with its own product list, plus an icon and a title. Times are longs and prices are ints, and
 * all of them read 0 when absent.
 */
package com.valsaro.beifanli.home.model;

import com.valsaro.minebex.model2.MineBexBaseModel;

import java.util.ArrayList;

public class HomeSeckillBean extends MineBexBaseModel {

    public long gmtEnd;
    public long currentTimeSlot;
    public ArrayList<SkillTimeNote> timeSlotList;
    public String icon;
    public String title;

    public static class SkillTimeNote extends MineBexBaseModel {
        public String statusDesc;
        public String timeDesc;
        public long timeSlot;
        public ArrayList<SeckillProduct> productList;
    }

    public static class SeckillProduct extends MineBexBaseModel {
        public String itemId;
        public String image;
        public String title;
        public String target;
        public int originPrice;
        public int price;
        public String promotionText;
        public String priceColor;

    }
}
