/*
 * Response envelope with a success flag, code and message; its data holds the texts and the button
 * target for a newer-task award.
 */
package com.valsaro.beifanli.compat.model;

import com.valsaro.minebex.model2.MineBexBaseModel;

public class HomeNewerTaskAwardResponse extends MineBexBaseModel {

    public boolean success;
    public int code;
    public String message;
    public HomeNewerTaskAwardBean data;

    public static class HomeNewerTaskAwardBean extends MineBexBaseModel {
        public String title;
        public String desc;
        public String buttonText;
        public String buttonTarget;
        public String awardText;
    }

}
