/*
 * A read-only response tree: ret and message at the top, then a result holding a list of yue
 * entries and a list of nian entries. With private fields and no setters, values arrive only by
 * reflection, as a JSON mapper does; otherwise every getter returns null.
 */
package com.elrania.audit.model;

import java.util.List;

public class TongjiData {

    private String ret;
    private String message;
    private ResultBean result;

    /**
     * ret is text, so a success check compares strings, not numbers.
     */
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

        private List<YueBean> yue;
        private List<NianBean> nian;

        public List<YueBean> getYue() {
            return yue;
        }

        public List<NianBean> getNian() {
            return nian;
        }

        public static class YueBean {

            /**
             * Count and money stay strings; callers must parse them and handle text that is not a
             * number.
             */
            private String count;
            private String money;
            private String year;
            private String month;

            public String getCount() {
                return count;
            }

            public String getMoney() {
                return money;
            }

            public String getYear() {
                return year;
            }

            public String getMonth() {
                return month;
            }
        }

        /**
         * Same shape as YueBean without the month field.
         */
        public static class NianBean {

            private String count;
            private String money;
            private String year;

            public String getCount() {
                return count;
            }

            public String getMoney() {
                return money;
            }

            public String getYear() {
                return year;
            }
        }
    }
}
