/*
 * Holds a result code and a list of shops, each an id and a name. Each shop also carries a
 * selection flag that starts as false and is kept on the item itself.
 */
package com.quasalin.project.bean;

import java.util.List;

public class ProjectChooseShopBean {

    public String resultCode;
    public List<ResultValueItem> resultValue;

    public static class ResultValueItem {
        public String customerShopId;
        public String shopName;
        public boolean isSelector = false;//是否选中
    }
}
