package com.baidu.android.imbclient.entity;

import java.util.List;

/**
 * Adds the app list to the error code and message inherited from BaseResponse.
 */
public class LappsInfoResponse extends BaseResponse {
    /**
     * Null until set. LappManger takes it through getApps when caching a parsed response.
     */
    private List<LappsInfoRespData> apps;

    public List<LappsInfoRespData> getApps() {
        return apps;
    }

    public void setApps(List<LappsInfoRespData> apps) {
        this.apps = apps;
    }

    /**
     * One entry of apps. id is text, and LappManger compares it with the decimal form of the
     * current numeric app id to find the logo.
     */
    public static class LappsInfoRespData{
        /**
         * Defaults to 0 when the response does not set it.
         */
        private int status;
        private String name;
        private String logo;
        private String summary;
        private String id;
        /**
         * @return the status
         */
        public int getStatus() {
            return status;
        }
        /**
         * @param status the status to set
         */
        public void setStatus(int status) {
            this.status = status;
        }
        /**
         * @return the name
         */
        public String getName() {
            return name;
        }
        /**
         * @param name the name to set
         */
        public void setName(String name) {
            this.name = name;
        }
        /**
         * @return the logo
         */
        public String getLogo() {
            return logo;
        }
        /**
         * @param logo the logo to set
         */
        public void setLogo(String logo) {
            this.logo = logo;
        }
        /**
         * @return the summary
         */
        public String getSummary() {
            return summary;
        }
        /**
         * @param summary the summary to set
         */
        public void setSummary(String summary) {
            this.summary = summary;
        }
        /**
         * @return the id
         */
        public String getId() {
            return id;
        }
        /**
         * @param id the id to set
         */
        public void setId(String id) {
            this.id = id;
        }
    }
}
