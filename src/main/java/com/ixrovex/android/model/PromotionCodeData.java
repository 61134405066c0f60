package com.ixrovex.android.model;

/**
 * Gson target of "promotionCodes"; none of its values are read.
 */
public class PromotionCodeData {
}
