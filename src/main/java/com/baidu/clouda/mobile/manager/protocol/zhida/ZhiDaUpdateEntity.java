package com.baidu.clouda.mobile.manager.protocol.zhida;

import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;

public class ZhiDaUpdateEntity extends ZhiDaEntity {
    public ZhiDaApkUpdateInfo result;// 结果

    public static class ZhiDaApkUpdateInfo extends ZhiDaEntity {
        public String cur_version;// String 当前版本号
        public String update;// 是否需要更新
        public String codename;// 对内版本号
        public String hint;// 更新提示
        public String url;// 下载地址
        public String force;// 升级类型,1为强制升级，其他为非强制升级

        /**
         * 是否需要强制更新
         *
         * @return force 为 "1" 时返回 true
         */
        public boolean isForce() {
            // The constant comes first, so a null or missing force field counts as not forced and
            // does not throw.
            return "1".equals(force);
        }
    }
}
