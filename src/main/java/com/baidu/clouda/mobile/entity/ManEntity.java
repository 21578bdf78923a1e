/*
 * Maps a name and description pair to the man table, each stored in a column of the same name.
 */
package com.baidu.clouda.mobile.entity;

import com.baidu.clouda.mobile.manager.data.DataEntity;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "man")
public class ManEntity extends DataEntity {

    @Column(column = "manName")
    public String manName;

    @Column(column = "manDesc")
    public String manDesc;

}
