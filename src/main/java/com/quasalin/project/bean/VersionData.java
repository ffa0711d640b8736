/*
 * Holds a result code, a message and a value with five strings. isUpdate and isAppMarket are
 * strings, not booleans, so callers must compare their text.
 */
package com.quasalin.project.bean;

public class VersionData {

    public String resultCode;
    public String resultMsg;
    public ResultValue resultValue;

    public static class ResultValue {
        public String version;
        public String content;
        public String updateUrl;
        public String isUpdate;
        public String isAppMarket;
    }
}
