/*
 * Response wrapper holding a success flag, a message and a data object whose unreadMessage field
 * carries the unread count.
 */
package com.valsaro.beifanli.base.model;

import com.valsaro.minebex.model2.MineBexBaseModel;

public class MessageCenterCountModel extends MineBexBaseModel {

    public boolean success;
    public String message;
    public UnreadCountModel data;

    public static class UnreadCountModel extends MineBexBaseModel {

        public int unreadMessage;
    }

}
