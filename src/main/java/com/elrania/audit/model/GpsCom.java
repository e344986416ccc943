/*
 * Holds a result list whose entries expose only an office name; nothing here assigns either field.
 */
package com.elrania.audit.model;

import java.util.List;

public class GpsCom {

    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {

        private String officeName;

        public String getOfficeName() {
            return officeName;
        }
    }
}
