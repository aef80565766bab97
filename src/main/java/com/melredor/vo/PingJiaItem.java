/*
 * Holds a user's received ratings: an overall average and a list of entries. Each entry has an id,
 * author, waybill, time, text, total score and four part scores. Every field is private with only
 * a getter, so reflection fills them from JSON keys of the same names. Both classes are
 * Serializable, so the result can travel in an Intent.
 */
package com.melredor.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 用户收到的评价：平均分和各条评价，由Gson读取
 */
public class PingJiaItem implements Serializable {
    private double avg_score;
    /**
     * Stays null if the reply has no ret_data key, so check it before iterating.
     */
    private List<RetDataBean> ret_data;

    public double getAvg_score() {
        return avg_score;
    }

    public List<RetDataBean> getRet_data() {
        return ret_data;
    }

    /**
     * Static nested, so it can be created without an outer PingJiaItem instance.
     */
    public static class RetDataBean implements Serializable {
        private int id;
        private String username;
        private int waybill_id;
        /**
         * Kept as the text the reply sent; it is not parsed into a date.
         */
        private String evaluate_time;
        private String evaluate_content;
        private double score;
        private double speed_score;
        private double complete_score;
        private double manner_score;
        private double satisfaction_score;

        public int getId() {
            return id;
        }

        public String getUsername() {
            return username;
        }

        public int getWaybill_id() {
            return waybill_id;
        }

        public String getEvaluate_time() {
            return evaluate_time;
        }

        public String getEvaluate_content() {
            return evaluate_content;
        }

        public double getScore() {
            return score;
        }

        public double getSpeed_score() {
            return speed_score;
        }

        public double getComplete_score() {
            return complete_score;
        }

        public double getManner_score() {
            return manner_score;
        }

        public double getSatisfaction_score() {
            return satisfaction_score;
        }
    }
}
