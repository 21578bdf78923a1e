/*
 * Maps a user name and description to the user table, each in a column of the same name.
 */
package com.baidu.clouda.mobile.entity;

import com.baidu.clouda.mobile.manager.data.DataEntity;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "user")
public class UserEntity extends DataEntity {

    @Column(column = "userName")
    public String userName;

    @Column(column = "userDesc")
    public String userDesc;

}
