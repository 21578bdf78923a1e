/*
 * Gives entities an int id and makes identity depend on it. Saved entities (id not 0) compare and
 * hash by class and id. Unsaved ones compare and hash by object identity only.
 */
package com.baidu.clouda.mobile.manager.data;

/**
 * 数据库实体基类，id为自增主键（0表示尚未保存）
 */
public class DataEntity extends BaseEntity {
    public int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * 同一类型、已保存且id相同的实体相等；未保存的实体只与自身相等
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        return o != null && o.getClass() == getClass() && id != 0 && ((DataEntity) o).id == id;
    }

    @Override
    public int hashCode() {
        // Unsaved entities hash by identity, so the hash changes when id goes from 0 to a value;
        // the id must stay fixed while the entity is a key in a hash-based collection.
        return id != 0 ? id : System.identityHashCode(this);
    }
}
