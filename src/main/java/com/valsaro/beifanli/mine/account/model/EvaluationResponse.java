/*
 * Response model with a success flag and message, plus an optional data object whose only field is
 * a feedback string.
 */
package com.valsaro.beifanli.mine.account.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;

public class EvaluationResponse extends MineBexBaseModel {

    @Expose
    @SerializedName("success")
    public boolean success;

    @Expose
    @SerializedName("message")
    public String message;

    @SerializedName("data")
    public EvaluationFeedback data;

    public class EvaluationFeedback{
        @SerializedName("feedback")
        public String feedbackUrl;
    }

}
