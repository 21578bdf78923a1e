/*
 * Stand-in replacing xUtils 2's Selector: which rows of an entity class DbUtils.findAll /
 * findFirst read (a WhereBuilder and an ORDER BY).
 */
package com.lidroid.xutils.db.sqlite;

public class Selector {
    private final Class<?> entityType;
    private WhereBuilder whereBuilder;
    private String orderBy;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(WhereBuilder whereBuilder) {
        this.whereBuilder = whereBuilder;
        return this;
    }

    public Selector where(String columnName, String op, Object value) {
        this.whereBuilder = WhereBuilder.b(columnName, op, value);
        return this;
    }

    /** Adds a condition with AND to the where clause (or starts it). */
    public Selector and(String columnName, String op, Object value) {
        if (whereBuilder == null) {
            return where(columnName, op, value);
        }
        whereBuilder.and(columnName, op, value);
        return this;
    }

    public Selector orderBy(String columnName, boolean desc) {
        // Each call replaces the earlier order in this stub; xUtils 2 keeps a list and sorts by
        // every orderBy given, in call order.
        this.orderBy = columnName + (desc ? " DESC" : " ASC");
        return this;
    }

    /** For DbUtils. */
    public Class<?> getEntityType() {
        return entityType;
    }

    /** For DbUtils; null when no condition was given. */
    public WhereBuilder getWhereBuilder() {
        return whereBuilder;
    }

    /** For DbUtils; null when no order was given. */
    public String getOrderBy() {
        return orderBy;
    }
}
