/*
 * Checked exception whose message is chosen from a numeric reason code: reason 1 marks an unusable
 * or null event, reason 2 a begin time already past, and any other code gets a generic message.
 */
package com.valsaro.minebex.utils.remind;

public class RemindException extends Exception {
    public static final int REASON_MODEL_ILLEGAL = 1;
    public static final int REASON_TIME_EXPIRED = 2;

    public RemindException(int reason) {
        super(getReasonMessage(reason));
    }

    private static String getReasonMessage(int reason) {
        String message;
        switch (reason) {
            case REASON_MODEL_ILLEGAL:
                message = "illegal remind model.";
                break;
            case REASON_TIME_EXPIRED:
                message = "alarm begin time expired.";
                break;
            default:
                message = "unkown exception.";
        }
        return message;
    }
}
