/*
 * Read-only tree for a response: ret and message at the top, a result holding records, and each
 * record holding person, vehicle and path strings plus a device list. The classes have only
 * getters, and no code in them assigns any field, so each field stays null until filled from
 * outside.
 */
package com.elrania.audit.model;

import java.io.Serializable;
import java.util.List;

public class GPSBean {

    /**
     * ret and message are strings that nothing here interprets.
     */
    private String ret;
    private String message;
    private ResultBean result;

    public String getRet() {
        return ret;
    }

    public String getMessage() {
        return message;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {

        /**
         * May be null, so callers should check it before iterating.
         */
        private List<RecordsBean> records;

        public List<RecordsBean> getRecords() {
            return records;
        }

        /**
         * Static nested, so records can be created without a result instance.
         */
        public static class RecordsBean {

            private String name;
            private String mobile;
            private String carNumber;
            private String carType;
            private String officeName;
            private String createDate;
            private String frameNumber;
            private String locusPath;
            private String locationPath;
            /**
             * May be null, like records.
             */
            private List<DeviceListBean> deviceList;

            public String getName() {
                return name;
            }

            public String getMobile() {
                return mobile;
            }

            public String getCarNumber() {
                return carNumber;
            }

            public String getCarType() {
                return carType;
            }

            public String getOfficeName() {
                return officeName;
            }

            public String getCreateDate() {
                return createDate;
            }

            public String getFrameNumber() {
                return frameNumber;
            }

            public String getLocusPath() {
                return locusPath;
            }

            public String getLocationPath() {
                return locationPath;
            }

            public List<DeviceListBean> getDeviceList() {
                return deviceList;
            }

            /**
             * Only this level implements Serializable. Serializing a RecordsBean or GPSBean throws
             * NotSerializableException, while a device entry or a serializable list of them can be
             * serialized.
             */
            public static class DeviceListBean implements Serializable {

                private String status;
                private String deviceType;
                private String deviceNumber;
                private String duration;
                private String simNumber;

                public String getStatus() {
                    return status;
                }

                public String getDeviceType() {
                    return deviceType;
                }

                public String getDeviceNumber() {
                    return deviceNumber;
                }

                public String getDuration() {
                    return duration;
                }

                public String getSimNumber() {
                    return simNumber;
                }
            }
        }
    }
}
