/*
 * Holds a result code and a list of users, each an id and a name. Each user also carries a
 * selection flag that starts as false and is kept on the item itself.
 */
package com.quasalin.project.bean;

import java.util.List;

public class ProjectChooseTeamLeaderBean {

    public String resultCode;
    public List<ResultValueItem> resultValue;

    public static class ResultValueItem {
        public String sysUserId;
        public String realName;
        public boolean isSelector = false;//是否选中
    }
}
