/*
 * Holds a result code and one detailed value made of many strings plus three lists: linked users,
 * pictures and contacts. ProjectInfoBean itself is not Serializable, but ResultValue and each of
 * its element classes are, so a ResultValue can be serialized on its own.
 */
package com.quasalin.project.bean;

import java.io.Serializable;
import java.util.List;

public class ProjectInfoBean {

    public String resultCode;
    public ResultValue resultValue;

    /**
     * Serializing this object also writes its three lists. That works only while every element
     * class below stays Serializable and the list instances themselves are serializable.
     */
    public static class ResultValue implements Serializable {
        public String projectInfoId;
        public String buildingName;
        public String addressDetail;
        public String customerName;
        public String customerMobile;
        public String contractNumber;
        public String customerShopId;
        public String customerShopName;
        public String projectTypeId;
        public String projectTypeName;
        public String saleMan;
        public String designMan;
        public String constructLeader;
        public String supervisor;
        public String contractShortImageUrls;
        public String contractImageUrls;
        public String constructionShortImageUrls;
        public String constructionImageUrls;
        /**
         * Each of these three lists may be null when never assigned, so check it before iterating.
         */
        public List<LinkUsersItem> linkUsers;
        public List<ProjectPicsItem> projectPics;
        public List<ProjectContacts> projectContacts;

        public static class LinkUsersItem implements Serializable {
            public String sysUserId;
            public String realName;
            public String mobile;
        }

        public static class ProjectPicsItem implements Serializable {
            public String type;
            public String smallImageUrls;
            public String imgUrls;
            public String projectPicId;
        }

        public static class ProjectContacts implements Serializable {
            public String name;
            public String telphone;
            public String typeOfWork;
        }
    }
}
