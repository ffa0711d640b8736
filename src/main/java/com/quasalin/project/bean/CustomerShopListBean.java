/*
 * Holds a result code and a list of entries, each an id paired with a name.
 */
package com.quasalin.project.bean;

import java.util.List;

public class CustomerShopListBean {

    public String resultCode;
    public List<ResultValue> resultValue;

    public static class ResultValue {
        public String customerShopId;
        public String shopName;
    }
}
