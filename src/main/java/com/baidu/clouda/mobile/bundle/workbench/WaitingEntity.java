/*
 * Data entity carrying a waiting message text and its numeric id.
 */
package com.baidu.clouda.mobile.bundle.workbench;

import com.baidu.clouda.mobile.manager.data.DataEntity;

public class WaitingEntity extends DataEntity{

    public String waitingMsg;
    public int waitingId;
}
