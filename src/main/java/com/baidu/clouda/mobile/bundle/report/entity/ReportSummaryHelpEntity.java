/*
 * Node of a help tree: each entry has a title, content text and a tag, plus an optional array of
 * child entries. Lookups by tag ignore case and reach only this node and its direct children,
 * returning null or -1 on a miss or an empty tag. The nested Builder fills one instance through
 * BuilderHelper by field name and returns that same instance from build.
 */
package com.baidu.clouda.mobile.bundle.report.entity;

import android.text.TextUtils;

import com.baidu.clouda.mobile.framework.FrwParamBase;

public class ReportSummaryHelpEntity extends FrwParamBase {

    public String title;
    public String content;
    public String tag;
    public ReportSummaryHelpEntity[] children;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public ReportSummaryHelpEntity[] getChildren() {
        return children;
    }

    /**
     * Null children count as zero, so callers can loop over indexes without a null check.
     */
    public int getChildCount() {

        return children != null ? children.length : 0;
    }

    public ReportSummaryHelpEntity getChildByIndex(int index) {
        // Out-of-range indexes, including negative ones, give null instead of throwing.
        if (children != null && index >= 0 && index < children.length) {
            return children[index];
        }
        return null;
    }

    /**
     * Checks this node first, then each direct child in order; grandchildren are not searched.
     * Example: a root tagged "summary" with children tagged "pv" and "uv" returns the first child
     * for findByTag("PV") and the root itself for findByTag("SUMMARY").
     */
    public ReportSummaryHelpEntity findByTag(String tag) {
        if (TextUtils.isEmpty(tag)) return null;

        if (tag.equalsIgnoreCase(this.getTag()))
            return this;

        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                final ReportSummaryHelpEntity entity = children[i];
                if (tag.equalsIgnoreCase(entity.getTag())) {
                    return entity;
                }
            }
        }

        return null;
    }

    /**
     * Unlike findByTag, this does not compare this node's own tag. It returns the position of the
     * first matching child.
     */
    public int getChildIndexByTag(String tag) {
        if (children == null || TextUtils.isEmpty(tag))
            return -1;

        for (int i = 0; i < children.length; i++) {
            final ReportSummaryHelpEntity entity = children[i];
            if (tag.equalsIgnoreCase(entity.getTag())) {
                return i;
            }
        }

        return -1;
    }

    public static class Builder {
        private ReportSummaryHelpEntity entity = null;

        public Builder() {
            entity = new ReportSummaryHelpEntity();
        }

        public Builder setString(String fieldName, String value) {
            BuilderHelper.setString(entity, fieldName, value);
            return this;
        }

        /**
         * Passes the constant's name() as the field name, whereas the other Enum setters hand the
         * enum itself to BuilderHelper.
         */
        public Builder setString(Enum<?> fieldName, String value) {
            BuilderHelper.setString(entity, fieldName.name(), value);
            return this;
        }

        public Builder setInt(Enum<?> fieldName, int value) {
            BuilderHelper.setInt(entity, fieldName, value);
            return this;
        }

        public Builder setBoolean(Enum<?> fieldName, boolean value) {
            BuilderHelper.setBoolean(entity, fieldName, value);
            return this;
        }

        public Builder setLong(Enum<?> fieldName, long value) {
            BuilderHelper.setLong(entity, fieldName, value);
            return this;
        }

        public Builder setTag(String tag) {
            entity.setTag(tag);
            return this;
        }

        public Builder setTag(Enum<?> tag) {
            return setTag(tag.name());
        }

        /**
         * Returns the builder's own instance, not a copy, so setter calls made after build still
         * change the returned entity.
         */
        public ReportSummaryHelpEntity build() {
            return entity;
        }
    }

}
