/*
 * Response shape for the account security list: a success flag and a list of items, each holding
 * title, state, url and clickEvent strings.
 */
package com.valsaro.beifanli.mine.model;

import com.valsaro.minebex.model2.MineBexBaseModel;

import java.util.ArrayList;

/**
 * 账号安全设置
 */

public class AccountSecurityModel extends MineBexBaseModel{
    public boolean success;
    public ArrayList<AccountSecurityItem> data;

    public static class AccountSecurityItem extends MineBexBaseModel{
        public String title;
        public String state;
        public String url;
        public String clickEvent;
    }
}
