/*
 * Holds a date label and a type code for a chart entry. newEntity sets both fields, and type is a
 * plain int that is not checked against the DATA_TYPE constants.
 */
package com.baidu.clouda.mobile.bundle.report.entity;

public class ChartEntity {

    public static final int DATA_TYPE_NORMAL = 0;
    public static final int DATA_TYPE_MONEY = 1;
    public static final int DATA_TYPE_PROPORTION = 2;

    public String date;
    public int type;

    public static ChartEntity newEntity(String date, int type) {

        ChartEntity entity = new ChartEntity();

        entity.date = date;
        entity.type = type;

        return entity;
    }
}
