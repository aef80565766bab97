/*
 * Holds a single mutable score; nothing here parses or range-checks it.
 */
package com.melredor.vo;

/**
 * 人脸比对结果，score为相似度
 */
public class ImageCompareModel {
    public double score;
}
