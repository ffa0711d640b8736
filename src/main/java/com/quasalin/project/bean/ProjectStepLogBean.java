/*
 * Holds a result code and a list of log entries of string fields. Each entry has its own nested
 * list of image URL strings, which may be null.
 */
package com.quasalin.project.bean;

import java.util.List;

public class ProjectStepLogBean {

    public String resultCode;
    public List<ResultValueItem> resultValue;

    public static class ResultValueItem {
        public String operateTitle;
        public String createTime;
        public String createUserName;
        public String operateContent;
        public String rectifyDate;
        public List<PicListItem> picList;

        public static class PicListItem {
            public String imgUrls;
        }
    }
}
