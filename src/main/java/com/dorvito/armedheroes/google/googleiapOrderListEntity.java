/*
 * Holds one purchase order's id, signature, time and original data, set one by one before the
 * entity is passed on. GameActivity.googleIap fills it with the same values it writes to the order
 * table.
 */
package com.dorvito.armedheroes.google;

public class googleiapOrderListEntity {
    private String order;
    private String sign;
    private String time;
    private String orgin;

    public void setorder(String order) {
        this.order = order;
    }

    public String getorder() {
        return order;
    }

    public void setsin(String sign) {
        this.sign = sign;
    }

    public String getsin() {
        return sign;
    }

    public void setiaptime(String time) {
        this.time = time;
    }

    public void setorgin(String orgin) {
        this.orgin = orgin;
    }

    public String getorgin() {
        return orgin;
    }
}
