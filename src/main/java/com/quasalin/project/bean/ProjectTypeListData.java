/*
 * Holds a result code and a list of type entries, each an id paired with a name.
 */
package com.quasalin.project.bean;

import java.util.List;

public class ProjectTypeListData {

    public String resultCode;
    public List<ProjectType> resultValue;

    public static class ProjectType {
        public String projectTypeId;
        public String projectTypeName;
    }
}
