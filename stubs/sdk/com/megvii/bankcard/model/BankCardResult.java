/*
 * Stand-in for the Megvii bank-card SDK's result model (a device-bound SDK that no registry serves):
 * the fields RecognitionImpl fills from the native recogniser's JSON.
 */
package com.megvii.bankcard.model;

public class BankCardResult {
    public String bankCardNumber;
    public float confidence;
    public CharInfo[] chars;

    public static class CharInfo {
        public String character;
        public float confidence;
    }
}
