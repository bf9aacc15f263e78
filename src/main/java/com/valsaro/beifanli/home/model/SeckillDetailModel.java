/*
 * Holds the parsed result of a seckill order attempt: an outer envelope with success, code and
 * message, and a nested SeckillInfo carrying status, toast and hint text, colour and link strings.
 */
package com.valsaro.beifanli.home.model;

import com.valsaro.minebex.model2.MineBexBaseModel;

public class SeckillDetailModel extends MineBexBaseModel {

    public boolean success;
    public int code;
    public String message;
    public SeckillInfo data;

    public static class SeckillInfo extends MineBexBaseModel {

        public boolean seckillSuccess;
        public int seckillStatus;
        public String seckillToast;
        public String seckillHint;
        public String seckillBackgroundColor;
        public String seckillClientUrl;
        public String soldOutTarget;
    }
}
