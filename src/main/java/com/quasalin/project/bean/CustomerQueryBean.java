/*
 * Holds a result code and one value with three strings and a list of picture entries. Each entry
 * pairs an id with an image URL string, and the list may be null.
 */
package com.quasalin.project.bean;

import java.util.List;

public class CustomerQueryBean {

    public String resultCode;
    public ResultValue resultValue;

    public static class ResultValue {
        public String companyName;
        public String addressDetail;
        public String mobile;
        public List<PicPist> picPist;

        public static class PicPist {
            public String customerPicId;
            public String smallImageUrls;
        }
    }
}
