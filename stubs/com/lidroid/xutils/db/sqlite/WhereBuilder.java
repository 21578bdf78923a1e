/*
 * Stand-in replacing xUtils 2's WhereBuilder: builds a WHERE clause from conditions
 * (column, operator, value) joined by AND / OR, and raw SQL pieces (expr).
 * DbUtils runs the clause with the values as bound arguments (getWhereClause/getWhereArgs).
 * toString() gives the same clause with the values written in as SQL literals; the app passes
 * that text on and reads it back with expr(String).
 * Operators: =, !=, <>, <, >, <=, >=, like, in, not in (a Collection or array value).
 * A null value with = or != / <> becomes IS NULL / IS NOT NULL.
 */
package com.lidroid.xutils.db.sqlite;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class WhereBuilder {
    private static final List<String> OPERATORS = Arrays.asList(
            "=", "!=", "<>", "<", ">", "<=", ">=", "like", "in", "not in");

    private final StringBuilder bound = new StringBuilder();
    private final StringBuilder literal = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    private WhereBuilder() {
    }

    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().append(null, columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        return append("AND", columnName, op, value);
    }

    public WhereBuilder or(String columnName, String op, Object value) {
        return append("OR", columnName, op, value);
    }

    /** Adds a condition with no AND / OR before it. */
    public WhereBuilder expr(String columnName, String op, Object value) {
        return append(null, columnName, op, value);
    }

    /** Adds raw SQL text. */
    public WhereBuilder expr(String sql) {
        separate(null);
        bound.append(sql);
        literal.append(sql);
        return this;
    }

    /** The clause with ? for each value, or null when empty. For DbUtils. */
    public String getWhereClause() {
        return bound.length() > 0 ? bound.toString() : null;
    }

    /** The values of getWhereClause's ?, in order. For DbUtils. */
    public String[] getWhereArgs() {
        return args.toArray(new String[args.size()]);
    }

    @Override
    public String toString() {
        return literal.toString();
    }

    private WhereBuilder append(String connector, String columnName, String op, Object value) {
        String operator = op == null ? "" : op.trim().toLowerCase();
        // Any operator not listed, such as between, throws here; xUtils 2 supports between and
        // writes other operators into the clause as given.
        if (!OPERATORS.contains(operator)) {
            throw new IllegalArgumentException("unsupported operator: " + op);
        }
        separate(connector);
        bound.append(columnName).append(' ');
        literal.append(columnName).append(' ');
        if (value == null) {
            String sql = operator.equals("=") ? "IS NULL"
                    : operator.equals("!=") || operator.equals("<>") ? "IS NOT NULL"
                    : operator.toUpperCase() + " NULL";
            bound.append(sql);
            literal.append(sql);
        } else if (operator.equals("in") || operator.equals("not in")) {
            bound.append(operator.toUpperCase()).append(" (");
            literal.append(operator.toUpperCase()).append(" (");
            List<Object> values = listOf(value);
            for (int i = 0; i < values.size(); i++) {
                if (i > 0) {
                    bound.append(", ");
                    literal.append(", ");
                }
                appendValue(values.get(i));
            }
            bound.append(')');
            literal.append(')');
        } else {
            bound.append(operator.toUpperCase()).append(' ');
            literal.append(operator.toUpperCase()).append(' ');
            appendValue(value);
        }
        return this;
    }

    private void separate(String connector) {
        if (bound.length() > 0) {
            String sep = connector != null ? " " + connector + " " : " ";
            bound.append(sep);
            literal.append(sep);
        }
    }

    private void appendValue(Object value) {
        if (value == null) {
            bound.append("NULL");
            literal.append("NULL");
            return;
        }
        bound.append('?');
        if (value instanceof Boolean) {
            value = (Boolean) value ? 1 : 0;
        } else if (value instanceof Date) {
            value = ((Date) value).getTime();
        }
        args.add(String.valueOf(value));
        if (value instanceof Number) {
            literal.append(value);
        } else {
            literal.append('\'').append(String.valueOf(value).replace("'", "''")).append('\'');
        }
    }

    private static List<Object> listOf(Object value) {
        List<Object> list = new ArrayList<Object>();
        if (value instanceof Collection) {
            list.addAll((Collection<?>) value);
        } else if (value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
        } else {
            list.add(value);
        }
        return list;
    }
}
