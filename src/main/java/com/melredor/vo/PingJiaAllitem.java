/*
 * Read-only holder for one rating: an average, the text, the rated party's name and phone, and
 * four part scores. Fields are private and have getters only, so they are filled by reflection,
 * such as Gson, with JSON keys matching field names. Missing keys stay 0 or null.
 */
package com.melredor.vo;

/**
 * 一条评价的详情，由Gson读取
 */
public class PingJiaAllitem {
    private int average_score;
    private String evaluate_content;
    private String evaluate_user_bei_name;
    private long evaluate_user_bei_phone;
    private int complete_score;
    private int manner_score;
    private int satisfaction_score;
    private int speed_score;

    public int getAverage_score() {
        return average_score;
    }

    public String getEvaluate_content() {
        return evaluate_content;
    }

    public String getEvaluate_user_bei_name() {
        return evaluate_user_bei_name;
    }

    public long getEvaluate_user_bei_phone() {
        return evaluate_user_bei_phone;
    }

    public int getComplete_score() {
        return complete_score;
    }

    public int getManner_score() {
        return manner_score;
    }

    public int getSatisfaction_score() {
        return satisfaction_score;
    }

    public int getSpeed_score() {
        return speed_score;
    }
}
