/*
 * Holds a server reply: a result code, a message and a list of project types. Each type has a
 * selection flag that starts false.
 */
package com.quasalin.project.activity.mine;

import java.util.List;

public class AvaData {

    public String resultCode;
    public String resultMsg;
    public List<ProjectChooseBean> resultValue;


    public static class ProjectChooseBean {

        public String projectTypeId = "";
        public boolean isSelector = false;//是否选中
        public String projectTypeName;
        public String customerId;
        public String status;
    }
}
