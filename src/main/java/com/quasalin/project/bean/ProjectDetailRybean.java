/*
 * Holds a result code and a list of step items with string fields and a selection flag; both the
 * bean and its items implement Serializable.
 */
package com.quasalin.project.bean;

import java.io.Serializable;
import java.util.List;

public class ProjectDetailRybean implements Serializable {

    public String resultCode;
    public List<ResultValueItem> resultValue;

    /**
     * Inner (non-static) class, so an item can only be created through an enclosing
     * ProjectDetailRybean instance.
     */
    public class ResultValueItem implements Serializable {
        public String stepId;
        public String stepName;
        public String stepPercent;
        public String sysRoleId;
        public String projectStatus;
        public boolean isSelected;
    }
}
