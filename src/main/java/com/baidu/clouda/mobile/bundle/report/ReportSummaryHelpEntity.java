/*
 * A node in a tree of help text, with a title, content, a tag and an optional array of child
 * nodes. The lookup methods match tags case-insensitively and search only this node and its direct
 * children. A null children array counts as no children. The nested Builder fills one instance
 * through BuilderHelper or setTag, and build returns that same instance.
 */
package com.baidu.clouda.mobile.bundle.report;

import android.text.TextUtils;

import com.baidu.clouda.mobile.framework.FrwParamBase;

public class ReportSummaryHelpEntity extends FrwParamBase {

    public String title;
    public String content;
    public String tag;
    /**
     * May be null; getChildCount and getChildByIndex treat null as empty, while getChildren
     * returns it unchanged.
     */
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

    public int getChildCount() {
        return children != null ? children.length : 0;
    }

    /**
     * Returns null for a null array or any index outside 0 to length-1; for example, index 3 on
     * two children gives null.
     */
    public ReportSummaryHelpEntity getChildByIndex(int index) {
        return (children != null && index >= 0 && index < children.length) ? children[index] : null;
    }

    /**
     * Checks this node first, then each direct child, and does not go deeper. Matching ignores
     * case, so "pv" finds a child tagged "PV". A null or empty tag returns null.
     */
    public ReportSummaryHelpEntity findByTag(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            if (tag.equalsIgnoreCase(getTag())) {
                return this;
            }

            if (this.children != null) {
                for (int i = 0; i < this.children.length; i++) {
                    ReportSummaryHelpEntity temp = this.children[i];
                    // A child whose tag is null never matches, because equalsIgnoreCase(null) is
                    // false.
                    if (tag.equalsIgnoreCase(temp.getTag())) {
                        return temp;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the position of the first direct child whose tag matches ignoring case, or -1 when
     * there is no match, no children or an empty tag.
     */
    public int getChildIndexByTag(String tag) {
        if (children != null && !TextUtils.isEmpty(tag)) {
            for (int i = 0; i < children.length; i++) {
                if (tag.equalsIgnoreCase(children[i].getTag())) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Every setter changes the one entity made in the constructor, and build returns that
     * instance, so calls after build still change the built object.
     */
    public static class Builder {

        private ReportSummaryHelpEntity entity = null;

        public Builder() {
            entity = new ReportSummaryHelpEntity();
        }

        public ReportSummaryHelpEntity.Builder setString(String key, String value) {
            BuilderHelper.setString(entity, key, value);
            return this;
        }

        public ReportSummaryHelpEntity.Builder setString(Enum<?> key, String value) {
            // Uses the enum constant's name as the string key.
            BuilderHelper.setString(entity, key.name(), value);
            return this;
        }

        public ReportSummaryHelpEntity.Builder setInt(Enum<?> key, int value) {
            BuilderHelper.setInt(entity, key, value);
            return this;
        }

        public ReportSummaryHelpEntity.Builder setBoolean(Enum<?> key, boolean value) {
            BuilderHelper.setBoolean(entity, key, value);
            return this;
        }

        public ReportSummaryHelpEntity.Builder setLong(Enum<?> key, long value) {
            BuilderHelper.setLong(entity, key, value);
            return this;
        }

        public ReportSummaryHelpEntity.Builder setTag(String value) {
            entity.setTag(value);
            return this;
        }

        /**
         * Stores the enum constant's name as the tag, so findByTag can later match it by that name
         * in any case.
         */
        public ReportSummaryHelpEntity.Builder setTag(Enum<?> key) {
            return setTag(key.name());
        }

        public ReportSummaryHelpEntity build() {
            return entity;
        }
    }
}
