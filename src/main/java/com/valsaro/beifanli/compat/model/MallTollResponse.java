package com.valsaro.beifanli.compat.model;

import com.valsaro.minebex.model2.MineBexBaseModel;

import java.util.List;

/**
 * 商城工具详情响应 (beifanli.mall.detail)
 * A mall's rebate tool: its steps, the flow texts, the settlement note, the top rebate and the
 * mall's listed goods.
 */
public class MallTollResponse extends MineBexBaseModel {
    public boolean success;
    public int code;
    public String message;
    public Data data;

    public static class Data extends MineBexBaseModel {
        public String id;
        public String title;
        public List<ListBean> list;
        public String firstStep;
        public String secondStep;
        public String thirdStep;
        public String flowTitle;
        public String firstFlowTitle;
        public String firstFlowDesc;
        public String secondFlowTitle;
        public String secondFlowDesc;
        public String settlement;
        public String maxRebate;

        public List<ListBean> getList() {
            return list;
        }

        public String getFirstStep() {
            return firstStep;
        }

        public String getSecondStep() {
            return secondStep;
        }

        public String getThirdStep() {
            return thirdStep;
        }

        public String getFlowTitle() {
            return flowTitle;
        }

        public String getFirstFlowTitle() {
            return firstFlowTitle;
        }

        public String getFirstFlowDesc() {
            return firstFlowDesc;
        }

        public String getSecondFlowTitle() {
            return secondFlowTitle;
        }

        public String getSecondFlowDesc() {
            return secondFlowDesc;
        }

        public String getSettlement() {
            return settlement;
        }

        public String getMaxRebate() {
            return maxRebate;
        }
    }

    /** One listed item: its title, description, picture, and where a tap goes. */
    public static class ListBean extends MineBexBaseModel {
        public String title;
        public String desc;
        public String img;
        public String target;
        public String itemId;
    }
}
