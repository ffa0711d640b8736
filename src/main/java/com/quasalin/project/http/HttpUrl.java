/*
 * Holds the server base address, the image base address and the relative endpoint paths as static
 * strings. Callers build a request URL by concatenating port with a path and any query, as
 * MineFragment does with port, myCenterInfo and "?sysUserId=". port and imgPort read JVM system
 * properties once, when the class loads, and fall back to their defaults when the property is
 * unset. The fields are not final, so an assignment changes only URLs built afterwards.
 */
package com.quasalin.project.http;

/**
 * Several paths share the same string, such as userInfo and delEmployee, or customerSet and
 * customer, so only the appended id and the HTTP method tell those calls apart. getVersion already
 * carries a query, so any further parameter must be joined with "&".
 */
public class HttpUrl {

    /**
     * 正式地址
     */
    public static String port = System.getProperty("quasalin.port", "https://api.example/");
    /**
     * 图片
     */
    public static String imgPort = System.getProperty("quasalin.imgPort", "https://img.example");
    /**
     * 1-登录
     */
    public static String login = "/login";
    /***
     * 2-获取当前人的所有通讯录
     */
    public static String addressbook = "/user/list";
    /***
     * 3-增加员工信息
     */
    public static String addEmployee = "/user/addEmployee";
    /***
     * 4-更新员工信息（编辑）
     */
    public static String updateEmployee = "/user/updateEmployee";
    /***
     * 5-查询权限角色
     */
    public static String roles = "/user/roles";
    /***
     * 6-根据多个类型查询客户门店
     * 添加门店
     */
    public static String addCustomerShop = "/customerShop";
    /***
     * 6-根据多个类型查询客户门店
     */
    public static String customerShopList = "/customerShop/list";
    /***
     * 7-通过客户Id查询客户门店
     */
    public static String userInfo = "/user/";          //加上userId
    /***
     * 8-在职离职
     */
    public static String handoverWork = "/user/handoverWork";
    /***
     * 9-删除员工
     */
    public static String delEmployee = "/user/";           //加userId
    /***
     * 10-获取短信验证码
     */
    public static String sendSMSCode = "/sendSMSCode";
    /***
     * 11-验证短信验证码
     */
    public static String validateSMSCode = "/validateSMSCode";
    /***
     * 12-修改密码
     */
    public static String changePassword = "/user/changePassword";

    /***
     * //3.6客户设置
     */
    public static String customerSet = "/customer/";                    //加上客户的id

    /**
     *  //3.7个人中心
     */
    public static String customer = "/customer/";                    //加上客户的id

    /**
     * 获取公司名称
     */
    public static String companyName = "/customer/names";

    /**
     * 获取步骤模板
     */
    public static String defaultStep = "/defaultStep/list";        //查看步骤模板
    public static String defaultStepAdd = "/defaultStep/add";      //步骤模板添加修改

    /**
     * APP客户端升级
     */
    public static String getVersion = "/appVersion/getVersion?type=android";
    /**
     * 更改手机号
     */
    public static String updateMobile = "/user/updateMobile";
    /**
     * 根据工号，获取用户姓名和手机号  "?employeeNum="
     */
    public static String getuserinfobyusernum = "/user/getuserinfobyusernum";
    /**
     * 删除门店
     */
    public static String deleteCustomerShop ="/customerShop/";
    /**
     * 组织机构
     */
    public static String officeList = "/user/office/list";
    /**
     * 会员注册
     */
    public static String register = "/customer/registerCustomer";
    /**
     * 人员设置个人中心
     */
    public static String myCenterInfo = "/user/getMyCenterInfo";
    /**
     * Like the paths above, these are plain fragments with no base address, and the parameters
     * noted beside them are added by the caller.
     */
    public static String getRoles = "/user/getRoles";           //查找此人可增加的角色，以及自身角色
    public static String getPermission = "/user/getPermission";  //传人权限，返回功能list
    public static String updatePermissions = "/user/updatePermissions";//权限修改
    public static String projectTypeList = "/projectType/list";  //查询工程类型(@RequestParam "roleid" )
    public static String projectTypeAdd = "/projectType/add";    //增加or修改工程类型
    public static String projectTypeDelete = "/projectType/delete"; //根据角色权限删除工程类型
    public static String listAva = "/projectType/listAva";          //查询可用的侧边栏
    public static String rolePermissions = "/user/rolePermissions";//根据角色查询该模块附属的功能
}
