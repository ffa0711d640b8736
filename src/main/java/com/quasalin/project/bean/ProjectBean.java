/*
 * Holds a result code, an extras object of three count-like strings, and a paged result with a
 * total and a list of row items whose fields are all strings.
 */
package com.quasalin.project.bean;

import java.util.List;

public class ProjectBean {

    public String resultCode;
    public Extras extras;
    public ResultValue resultValue;

    public static class Extras {
        public String completed;
        public String ongoing;
        public String fordispatching;
    }

    public static class ResultValue {
        /**
         * A primitive int, so it reads 0 when never assigned; nothing ties it to rows.size(), and
         * rows may still be null.
         */
        public int total;
        public List<RowsItem> rows;

        public static class RowsItem {
            public String projectInfoId;
            public String bulidingName;
            public String addressDetail;
            public String customerName;
            public String projectTypeName;
            public String customerShopName;
            public String saleMan;
            public String constructLeader;
            public String supervisor;
            public String currentProgress;
            public String score;
            public String colorShow;
            public String customerOpenId;
            public String createTime;
        }
    }
}
