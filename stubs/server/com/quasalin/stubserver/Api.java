// Stand-in for the app's REST back end: every endpoint of the app's API over an in-memory store (served by StubServer).
package com.quasalin.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quasalin.stubserver.StubServer.Blob;
import com.quasalin.stubserver.StubServer.Req;
import net.sourceforge.pinyin4j.PinyinHelper;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;

class Api {
    static final String[] ROLES = {"管理员", "店长", "施工队长", "设计", "监理", "销售", "总监", "财务", "平台超管"};
    static final String[] CODES = {"ROLE_ADMIN", "ROLE_SHOPMANAGER", "ROLE_TEAMLEADER", "ROLE_DESIGN", "ROLE_SUPERVISOR",
            "ROLE_SELLER", "ROLE_PMDIRECTOR", "ROLE_CFSSME", "ROLE_SUPERADMIN"};
    /** Permission catalogue: group title, then its labels; parentId = group number, permissionId = running number. */
    static final String[][] GROUPS = {{"主菜单", "工程,通讯录,我的"}, {"工程管理", "待派工,进行中,已完成,添加工程,修改工程,添加联系人"},
            {"工程步骤", "工程步骤审批,工程步骤提交,工程步骤整改,工程步骤修改"}, {"员工管理", "添加员工,修改员工,交接工作,删除员工"},
            {"系统设置", "公司设置,门店设置,工程设置,添加系统,修改手机号码,修改密码"}};
    static final String BASE = "工程,通讯录,我的,进行中,已完成,修改手机号码,修改密码,", PLAN = "待派工,添加工程,修改工程,添加联系人,";
    /** A new company's permissions per role id "1".."9" (null = all). */
    static final String[] DEFAULTS = {null, BASE + PLAN + "工程步骤审批,工程步骤整改,添加员工,修改员工,交接工作,门店设置",
            BASE + "工程步骤提交,工程步骤修改", BASE + "工程步骤提交", BASE + "工程步骤审批,工程步骤整改", BASE + PLAN,
            BASE + PLAN + "工程步骤审批,工程步骤整改,工程步骤修改", BASE, null};
    static final List<String[]> PERMS = new ArrayList<>(); // {parent, parentId, permissionId, label}
    static final Set<String> OPEN = new HashSet<>(Arrays.asList("/login", "/user/getuserinfobyusernum", "/sendSMSCode",
            "/validateSMSCode", "/customer/registerCustomer", "/user/office/list", "/user/changePassword"));

    static {
        for (int g = 0; g < GROUPS.length; g++)
            for (String label : GROUPS[g][1].split(","))
                PERMS.add(new String[]{GROUPS[g][0], "" + (g + 1), "" + (PERMS.size() + 1), label});
    }

    static class User {
        String id, username, password, mobile, realName, roleId, customerId, shopId = "", locked = "1", createUserId, token = "";
    }

    static class Company {
        String id, name, address = "", mobile, officeId;
        final List<Pic> pics = new ArrayList<>();
        final Map<String, Set<String>> perms = new HashMap<>();
    }

    static class Pic {
        String id, type, small, big;
    }

    static class Step {
        String id, name, percent, roleId, status = "";
        final List<Map<String, Object>> logs = new ArrayList<>();
    }

    static class Project {
        String id, customerId, createUserId, createTime, name, typeId, shopId, address, customerName, customerMobile, contract;
        String[] people = new String[4]; // saleMan, designMan, constructLeader, supervisor
        JsonArray contacts = new JsonArray();
        final List<Pic> pics = new ArrayList<>();
        List<Step> steps = new ArrayList<>();
    }

    static final String[] PEOPLE = {"saleMan", "designMan", "constructLeader", "supervisor"};

    private final StubServer server;
    final Map<String, String> sms = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<User> offices = new ArrayList<>();
    private final Map<String, Company> companies = new LinkedHashMap<>();
    private final Map<String, String[]> shops = new LinkedHashMap<>(); // id -> {customerId, name}
    private final Map<String, String[]> types = new LinkedHashMap<>(); // id -> {customerId, name}
    private final Map<String, List<Step>> templates = new HashMap<>(); // projectTypeId -> steps
    private final Map<String, Project> projects = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, Integer> seq = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Api(StubServer server) {
        this.server = server;
        for (String[] o : new String[][]{{"上海事务所", "13900000001"}, {"北京事务所", "13900000002"}}) {
            User u = new User();
            u.id = id("user");
            u.realName = o[0];
            u.mobile = o[1];
            u.username = "office" + u.id;
            offices.add(u);
        }
    }

    private String id(String kind) {
        Integer n = seq.get(kind);
        seq.put(kind, n = n == null ? 1 : n + 1);
        return "" + n;
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> fail(String code, String msg) {
        return m("resultCode", code, "resultMsg", msg);
    }

    static Map<String, Object> ok(Object value) {
        return m("resultCode", "00", "resultMsg", "操作成功", "resultValue", value);
    }

    static Map<String, Object> done(String msg) {
        return m("resultCode", "00", "resultMsg", msg);
    }

    synchronized Object handle(Req r) {
        String p = r.path, post = r.method.equals("GET") ? "" : r.method + " ";
        if (p.startsWith("/upload/")) return images.containsKey(p) ? new Blob(images.get(p), "image/jpeg") : null;
        if (p.startsWith("/appVersion/download/"))
            return new Blob(("stand-in apk " + p).getBytes(), "application/vnd.android.package-archive");
        if (p.equals("/appVersion/getVersion")) {
            String url = "/appVersion/download/app-" + server.version + ".apk";
            return ok(m("version", server.version, "content", "新版本" + server.version, "isUpdate", server.isUpdate,
                    "isAppMarket", server.isAppMarket, "updateUrl", server.isAppMarket.equals("0") ? "http://127.0.0.1:" + server.port() + url : url));
        }
        User me = null;
        if (!OPEN.contains(p)) {
            String[] a = (r.auth == null ? "" : r.auth).split("&&", -1);
            me = a.length == 2 ? byName(a[1]) : null;
            if (me == null || me.token.isEmpty() || !me.token.equals(a[0])) return fail("99", "token验证失败，禁止调用API");
        }
        String[] s = p.split("/");
        String last = s[s.length - 1];
        switch (post + p) {
            case "POST /login": return login(r);
            case "/user/getuserinfobyusernum": {
                User u = byName(r.get("userName"));
                return ok(u == null ? null : m("username", u.username, "realName", u.realName, "mobile", u.mobile, "locked", u.locked));
            }
            case "/sendSMSCode": {
                if (!r.get("mobile").matches("1\\d{10}")) return fail("01", "手机号码格式不正确");
                String code = String.format("%06d", random.nextInt(1000000));
                sms.put(r.get("mobile"), code);
                System.out.println("SMS " + r.get("mobile") + " " + code);
                return done("发送成功");
            }
            case "POST /validateSMSCode":
                return r.get("validateCode").equals(sms.get(r.get("mobile"))) ? done("验证成功") : fail("01", "验证码错误");
            case "POST /customer/registerCustomer": return register(r);
            case "/user/office/list": {
                List<Object> l = new ArrayList<>();
                for (User o : offices) l.add(m("sysUserId", o.id, "realName", o.realName, "mobile", o.mobile, "username", o.username));
                return ok(l);
            }
            case "POST /user/changePassword": {
                User u = byName(r.get("username"));
                if (u == null || u.locked.equals("3")) return fail("02", "用户不存在");
                u.password = r.get("password");
                return done("密码修改成功");
            }
            case "POST /user/updateMobile": {
                User u = users.get(r.get("userId"));
                if (u == null) return fail("01", "用户不存在");
                u.mobile = r.get("mobile");
                return done("修改成功");
            }
            case "/customer/names": {
                List<Object> l = new ArrayList<>();
                for (String id : r.get("customerIds").split(","))
                    if (companies.containsKey(id)) l.add(m("customerId", id, "companyName", companies.get(id).name));
                return l.isEmpty() ? fail("01", "查询数据为空") : ok(l);
            }
            case "/user/getMyCenterInfo": {
                User u = users.get(r.get("sysUserId"));
                if (u == null) return fail("01", "用户不存在");
                Company c = companies.get(u.customerId);
                if (c == null) return fail("01", "公司不存在");
                return ok(m("username", u.username, "realName", u.realName, "mobile", u.mobile, "roleName", CODES[idx(u.roleId)],
                        "companyName", c.name, "createUserName", office(c.officeId).realName));
            }
            case "/user/rolePermissions": {
                Company c = companies.get(r.get("customerId"));
                int role = Arrays.asList(CODES).indexOf(r.get("roleName"));
                if (c == null || role < 0) return fail("01", "角色不存在");
                return ok(menus(c, "" + (role + 1)));
            }
            case "/user/list": return ok(staff(me, r.get("customerId"), r.get("sysRoleId"), r.get("customerShopId"), r.get("searchContent")));
            case "/user/getallkindsroleuserlist": {
                int role = Arrays.asList("", "", "", "teamLeader", "designer", "supervision", "sale").indexOf(r.get("roleType"));
                return role < 0 ? fail("01", "角色类型不正确") : ok(staff(me, me.customerId, "" + role, r.get("customerShopId"), ""));
            }
            case "/user/constructLeader/list": return ok(staff(me, r.get("customerId"), "3", "", ""));
            case "/user/roles":
            case "/user/getRoles": {
                List<Object> l = new ArrayList<>();
                for (int i = 1; i < 8; i++) l.add(m("sysRoleId", "" + (i + 1), "name", ROLES[i]));
                return ok(l);
            }
            case "/user/getPermission": {
                Company c = companies.get(r.get("customerId"));
                if (c == null || !c.perms.containsKey(r.get("roleId"))) return fail("01", "角色不存在");
                List<Object> l = new ArrayList<>();
                for (String[] x : PERMS)
                    l.add(m("flag", c.perms.get(r.get("roleId")).contains(x[3]), "parent", x[0], "parentId", x[1], "permissionId", x[2], "description", x[3]));
                return ok(l);
            }
            case "POST /user/updatePermissions": {
                Company c = companies.get(r.get("customerId"));
                if (c == null || !c.perms.containsKey(r.get("roleId"))) return fail("01", "角色不存在");
                Set<String> on = new HashSet<>();
                for (JsonElement e : json(r.get("permissions"))) on.add(e.getAsJsonObject().get("permissionId").getAsString());
                Set<String> labels = new LinkedHashSet<>();
                for (String[] x : PERMS) if (on.contains(x[2])) labels.add(x[3]);
                c.perms.put(r.get("roleId"), labels);
                return done("修改成功");
            }
            case "POST /user/addEmployee": return saveUser(r, new User());
            case "POST /user/updateEmployee": {
                User u = users.get(r.get("sysUserId"));
                return u == null ? fail("01", "用户不存在") : saveUser(r, u);
            }
            case "PUT /user/handoverWork": {
                User from = users.get(r.get("handoverId")), to = users.get(r.get("beHandoverId"));
                if (from == null || to == null) return fail("01", "用户不存在");
                if (from == to) return fail("01", "不能交接给本人");
                for (Project x : projects.values())
                    for (int i = 0; i < 4; i++) if (from.id.equals(x.people[i])) x.people[i] = to.id;
                return done("交接成功");
            }
            case "/customerShop/list": {
                List<Object> l = new ArrayList<>();
                for (Map.Entry<String, String[]> e : shops.entrySet())
                    if (e.getValue()[0].equals(r.get("customerId"))) l.add(m("customerShopId", e.getKey(), "shopName", e.getValue()[1]));
                return ok(l);
            }
            case "POST /customerShop": {
                String name = r.get("shopName").trim();
                if (name.isEmpty()) return fail("01", "请输入门店名称");
                for (String[] x : shops.values()) if (x[0].equals(r.get("customerId")) && x[1].equals(name)) return fail("02", "门店名称已存在");
                shops.put(id("shop"), new String[]{r.get("customerId"), name});
                return done("保存成功");
            }
            case "/projectType/list":
            case "/projectType/listAva": {
                List<Object> l = new ArrayList<>();
                for (Map.Entry<String, String[]> e : types.entrySet())
                    if (e.getValue()[0].equals(r.get("customerId")))
                        l.add(m("projectTypeId", e.getKey(), "projectTypeName", e.getValue()[1], "customerId", e.getValue()[0], "status", "1"));
                return ok(l);
            }
            case "POST /projectType/add": {
                String name = r.get("projectTypeName").trim();
                if (name.isEmpty()) return fail("01", "请输入工程类型名称");
                for (String[] x : types.values()) if (x[0].equals(r.get("customerId")) && x[1].equals(name)) return fail("02", "工程类型已存在");
                types.put(id("type"), new String[]{r.get("customerId"), name});
                return done("添加成功");
            }
            case "POST /projectType/delete":
                if (types.remove(r.get("projectTypeId")) == null) return fail("01", "工程类型不存在");
                templates.remove(r.get("projectTypeId"));
                return done("删除成功");
            case "/defaultStep/list": return ok(stepViews(template(r.get("projectTypeId"))));
            case "POST /defaultStep/add": {
                JsonArray a = json(r.get("defaultStepJson"));
                if (a.size() == 0 || !types.containsKey(str(a.get(0), "projectTypeId"))) return fail("01", "工程类型不存在");
                templates.put(str(a.get(0), "projectTypeId"), steps(a));
                return done("保存成功");
            }
            case "POST /project/add": return saveProject(r, null);
            case "/project/list":
            case "/project/list_tab": return projectList(r, me);
            case "/project/deleteProject":
                return projects.remove(r.get("projectId")) == null ? fail("01", "工程不存在") : done("删除成功");
        }
        if (p.startsWith("/user/") && s.length == 3) { // GET details, PUT delete
            User u = users.get(last);
            if (u == null) return fail("01", "用户不存在");
            if (post.isEmpty()) return ok(userView(u));
            if (u.roleId.equals("1")) return fail("01", "管理员不能删除");
            u.locked = "3";
            return done("删除成功");
        }
        if (post.equals("PUT ") && p.startsWith("/customerShop/"))
            return shops.remove(last) == null ? fail("01", "门店不存在") : done("删除成功");
        if (p.startsWith("/customer/") && s.length == 3) {
            Company c = companies.get(last);
            if (post.isEmpty()) return ok(c == null ? null : companyView(c));
            if (c == null) return fail("01", "公司不存在");
            for (Company o : companies.values())
                if (o != c && o.name.equals(r.get("companyName"))) return fail("02", "公司名称已存在");
            c.name = r.get("companyName");
            c.address = r.get("addressDetail");
            c.mobile = r.get("mobile");
            removePics(c.pics, r.get("changeImageIds"));
            addPics(c.pics, null, r.files("imgFiles"), r.files("smallImgFiles"));
            return done("保存成功");
        }
        Project pr = null;
        if (p.startsWith("/project/projectStep/")) {
            if ((pr = projects.get(last)) == null) return fail("01", "工程不存在");
            if (post.isEmpty()) return ok(stepViews(pr.steps));
            pr.steps = steps(json(r.get("projectStepList")));
            return done("保存成功");
        }
        if (p.startsWith("/project/projectStepLog/list/")) {
            Step st = step(last);
            return st == null ? fail("01", "步骤不存在") : ok(st.logs);
        }
        if (post.equals("POST ") && p.startsWith("/project/opreateStep/")) return operate(r, step(r.get("stepId")));
        if (p.startsWith("/project/") && s.length == 3) {
            if ((pr = projects.get(last)) == null) return fail("01", "工程不存在");
            return post.isEmpty() ? ok(projectView(pr)) : saveProject(r, pr);
        }
        return null;
    }

    // ---- accounts and staff ----

    private Object login(Req r) {
        User u = byName(r.get("username"));
        if (u == null || u.customerId == null || !u.password.equals(r.get("password"))) return fail("01", "用户名或密码错误");
        if (!u.locked.equals("1")) return fail("01", u.locked.equals("2") ? "用户已被锁定" : "用户已被删除");
        u.token = UUID.randomUUID().toString().replace("-", "");
        Company c = companies.get(u.customerId);
        return m("resultCode", "00", "resultMsg", "登录成功", "extras", m("token", u.token),
                "resultValue", m("userid", u.id, "username", u.username, "userStatus", u.locked, "rolename", CODES[idx(u.roleId)],
                        "roleStatus", "1", "customerId", u.customerId, "customerShopId", u.shopId, "menus", menus(c, u.roleId)));
    }

    private Object register(Req r) {
        if (office(r.get("createUserId")) == null) return fail("01", "请选择事务所");
        if (r.get("companyName").trim().isEmpty()) return fail("01", "请输入公司名称");
        for (Company o : companies.values()) if (o.name.equals(r.get("companyName"))) return fail("02", "公司名称已存在");
        if (byName(r.get("username")) != null) return fail("02", "用户名已存在");
        Company c = new Company();
        c.id = id("company");
        c.name = r.get("companyName");
        c.mobile = r.get("mobile");
        c.officeId = r.get("createUserId");
        for (int i = 0; i < 9; i++) {
            Set<String> set = new LinkedHashSet<>();
            for (String[] x : PERMS) if (DEFAULTS[i] == null || ("," + DEFAULTS[i] + ",").contains("," + x[3] + ",")) set.add(x[3]);
            c.perms.put("" + (i + 1), set);
        }
        companies.put(c.id, c);
        User u = new User();
        u.id = id("user");
        u.username = u.realName = r.get("username");
        u.password = r.get("password");
        u.mobile = r.get("mobile");
        u.roleId = "1";
        u.customerId = c.id;
        u.createUserId = c.officeId;
        users.put(u.id, u);
        return done("注册成功");
    }

    private Object saveUser(Req r, User u) {
        User other = byName(r.get("username"));
        if (other != null && other != u) return fail("02", "用户名已存在");
        if (r.get("realName").isEmpty()) return fail("01", "请输入姓名");
        if (!companies.containsKey(r.get("customerId"))) return fail("01", "公司不存在");
        if (u.id == null) {
            u.id = id("user");
            u.createUserId = r.get("createUserId");
            users.put(u.id, u);
        }
        u.username = r.get("username");
        if (r.params.containsKey("password")) u.password = r.get("password");
        u.realName = r.get("realName");
        u.mobile = r.get("mobile");
        u.roleId = r.get("sysRoleId");
        u.customerId = r.get("customerId");
        u.shopId = r.get("customerShopId");
        u.locked = r.get("locked");
        return done(r.params.containsKey("createUserId") ? "添加成功" : "修改成功");
    }

    /** Not-deleted staff of the company, filtered, sorted by the pinyin of realName. */
    private List<Object> staff(User me, String customerId, String role, String shop, String search) {
        final Map<User, String> keys = new HashMap<>();
        List<User> l = new ArrayList<>();
        for (User u : users.values())
            if (u.customerId.equals(customerId.isEmpty() ? me.customerId : customerId) && !u.locked.equals("3")
                    && (role.isEmpty() || role.equals(u.roleId)) && (shop.isEmpty() || shop.equals(u.shopId))
                    && (u.realName.contains(search) || u.username.contains(search) || u.mobile.contains(search))) {
                l.add(u);
                keys.put(u, pinyin(u.realName));
            }
        Collections.sort(l, (a, b) -> keys.get(a).compareTo(keys.get(b)));
        List<Object> out = new ArrayList<>();
        for (User u : l) out.add(userView(u));
        return out;
    }

    private static String pinyin(String name) {
        StringBuilder b = new StringBuilder();
        for (char ch : name.toCharArray()) {
            String[] py = PinyinHelper.toHanyuPinyinStringArray(ch == '翟' ? '帝' : ch);
            b.append(py != null && py.length > 0 ? py[0] : String.valueOf(ch)).append(' ');
        }
        return b.toString().toUpperCase(Locale.ROOT);
    }

    private Map<String, Object> userView(User u) {
        String[] shop = shops.get(u.shopId);
        return m("sysUserId", u.id, "realName", u.realName, "username", u.username, "mobile", u.mobile, "sysRoleId", u.roleId,
                "sysRoleName", ROLES[idx(u.roleId)], "customerShopId", u.shopId, "shopName", shop == null ? "" : shop[1],
                "locked", u.locked, "customerId", u.customerId);
    }

    private List<Object> menus(Company c, String roleId) {
        List<Object> l = new ArrayList<>();
        for (String label : c.perms.get(roleId)) l.add(m("description", label));
        return l;
    }

    private User byName(String name) {
        for (User u : users.values()) if (u.username.equals(name)) return u;
        return null;
    }

    private User office(String id) {
        for (User o : offices) if (o.id.equals(id)) return o;
        return null;
    }

    private static int idx(String roleId) {
        try {
            return Math.max(0, Math.min(8, Integer.parseInt(roleId) - 1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Map<String, Object> companyView(Company c) {
        List<Object> pics = new ArrayList<>();
        for (Pic x : c.pics) pics.add(m("customerPicId", x.id, "smallImageUrls", x.small, "imgUrls", x.big));
        return m("customerId", c.id, "companyName", c.name, "addressDetail", c.address, "mobile", c.mobile, "picPist", pics);
    }

    // ---- pictures ----

    private String store(byte[] data) {
        String path = "/upload/" + id("image") + ".jpg";
        images.put(path, data);
        return path;
    }

    private void addPics(List<Pic> into, String type, List<byte[]> big, List<byte[]> small) {
        for (int i = 0; i < big.size(); i++) {
            Pic x = new Pic();
            x.id = id("pic");
            x.type = type;
            x.big = store(big.get(i));
            x.small = i < small.size() ? store(small.get(i)) : x.big;
            into.add(x);
        }
    }

    private static void removePics(List<Pic> from, String ids) {
        List<String> gone = Arrays.asList(ids.split(","));
        for (Iterator<Pic> it = from.iterator(); it.hasNext(); ) if (gone.contains(it.next().id)) it.remove();
    }

    // ---- projects and steps ----

    private static JsonArray json(String s) {
        return s.trim().isEmpty() ? new JsonArray() : JsonParser.parseString(s).getAsJsonArray();
    }

    private static String str(JsonElement o, String k) {
        JsonElement v = o.getAsJsonObject().get(k);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    /** Steps from the app's JSON array (ordered by stepOrder); a given stepId is kept. */
    private List<Step> steps(JsonArray a) {
        List<JsonElement> rows = new ArrayList<>();
        for (JsonElement e : a) rows.add(e);
        Collections.sort(rows, (x, y) -> Integer.compare(num(str(x, "stepOrder")), num(str(y, "stepOrder"))));
        List<Step> l = new ArrayList<>();
        for (JsonElement e : rows) {
            Step st = new Step();
            st.id = str(e, "stepId").isEmpty() ? id("step") : str(e, "stepId");
            st.name = str(e, "stepName");
            st.percent = str(e, "stepPercent").matches("\\d+(\\.\\d+)?") ? str(e, "stepPercent") : "0";
            st.roleId = str(e, "sysRoleId");
            l.add(st);
        }
        return l;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private List<Step> template(String typeId) {
        return templates.containsKey(typeId) ? templates.get(typeId) : new ArrayList<Step>();
    }

    private List<Object> stepViews(List<Step> steps) {
        List<Object> l = new ArrayList<>();
        for (int i = 0; i < steps.size(); i++) {
            Step st = steps.get(i);
            l.add(m("stepId", st.id, "stepName", st.name, "stepPercent", st.percent, "sysRoleId", st.roleId,
                    "sysRoleName", ROLES[idx(st.roleId)], "projectStatus", st.status, "stepOrder", "" + i));
        }
        return l;
    }

    private Step step(String id) {
        for (Project x : projects.values()) for (Step st : x.steps) if (st.id.equals(id)) return st;
        return null;
    }

    private static String progress(Project x) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Step st : x.steps) if (st.status.equals("3")) sum = sum.add(new BigDecimal(st.percent));
        return sum.stripTrailingZeros().toPlainString();
    }

    /** "1" awaiting dispatch (no team leader yet), "3" every step done, else "2" ongoing. */
    private static String listType(Project x) {
        if (x.people[2].isEmpty()) return "1";
        boolean all = !x.steps.isEmpty();
        for (Step st : x.steps) all &= st.status.equals("3");
        return all ? "3" : "2";
    }

    private static String color(Project x) {
        String t = listType(x), states = "";
        for (Step st : x.steps) states += st.status;
        return t.equals("1") ? "灰" : t.equals("3") ? "绿" : states.contains("2") ? "红" : states.contains("1") ? "黄" : "蓝";
    }

    private String realName(String userId) {
        User u = users.get(userId);
        return u == null ? "" : u.realName;
    }

    private Object saveProject(Req r, Project x) {
        for (String v : r.params.values())
            for (int i = 0; i < v.length(); i++) if (Character.isSurrogate(v.charAt(i))) return fail("01", "不支持特殊表情符号");
        boolean isNew = x == null;
        String customerId = isNew ? r.get("coustomerId") : x.customerId;
        if (customerId.isEmpty() && shops.containsKey(r.get("customerShopId"))) customerId = shops.get(r.get("customerShopId"))[0];
        if (customerId.isEmpty() && users.containsKey(r.get("createUserId"))) customerId = users.get(r.get("createUserId")).customerId;
        if (!companies.containsKey(customerId)) return fail("03", "公司不存在");
        for (Project o : projects.values())
            if (o != x && o.customerId.equals(customerId) && o.name.equals(r.get("buildingName")) && o.address.equals(r.get("addressDetail")))
                return fail("02", isNew ? "地址重复" : "工程名重复");
        if (isNew) {
            x = new Project();
            x.id = id("project");
            x.customerId = customerId;
            x.createUserId = r.get("createUserId");
            x.createTime = "" + System.currentTimeMillis();
        }
        x.name = r.get("buildingName");
        x.typeId = r.get("projectTypeId").isEmpty() ? r.get("projectType") : r.get("projectTypeId");
        x.shopId = r.get("customerShopId");
        x.address = r.get("addressDetail");
        x.customerName = r.get("customerName");
        x.customerMobile = r.get("customerMobile");
        x.contract = r.get("contractNumber").isEmpty() ? r.get("constructNumber") : r.get("contractNumber");
        for (int i = 0; i < 4; i++) x.people[i] = r.get(PEOPLE[i]);
        x.contacts = json(r.get("projectContacts"));
        removePics(x.pics, r.get("changeImageIds"));
        addPics(x.pics, "1", r.files("contractImagefiles"), r.files("contractImageShortfiles"));
        addPics(x.pics, "2", r.files("constructionfiles"), r.files("constructionShortfiles"));
        if (isNew) {
            for (Step t : template(x.typeId)) {
                Step st = new Step();
                st.id = id("step");
                st.name = t.name;
                st.percent = t.percent;
                st.roleId = t.roleId;
                x.steps.add(st);
            }
            projects.put(x.id, x);
        }
        return done(isNew ? "添加成功" : "修改成功");
    }

    private Object projectList(Req r, User me) {
        User u = users.containsKey(r.get("userId")) ? users.get(r.get("userId")) : me;
        boolean own = Arrays.asList("3", "4", "5", "6").contains(u.roleId); // team leader, designer, supervisor, seller: only their own projects
        String search = r.get("searchContent");
        int[] counts = new int[4];
        List<Project> rows = new ArrayList<>();
        for (Project x : projects.values()) {
            if (!x.customerId.equals(u.customerId) || own && !x.createUserId.equals(u.id) && !Arrays.asList(x.people).contains(u.id)
                    || !r.get("projectTypeId").isEmpty() && !r.get("projectTypeId").equals(x.typeId)
                    || !r.get("customerShopId").isEmpty() && !r.get("customerShopId").equals(x.shopId)
                    || !r.get("constructLeader").isEmpty() && !r.get("constructLeader").equals(x.people[2])
                    || !(x.name.contains(search) || x.address.contains(search) || x.customerName.contains(search) || x.customerMobile.contains(search)))
                continue;
            counts[num(listType(x))]++;
            if (listType(x).equals(r.get("listType"))) rows.add(0, x); // newest first
        }
        if (r.get("progressOrder").equals("1"))
            Collections.sort(rows, (a, b) -> new BigDecimal(progress(a)).compareTo(new BigDecimal(progress(b))));
        int page = Math.max(1, num(r.get("pageNub"))), size = 10;
        List<Object> out = new ArrayList<>();
        for (Project x : rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size))) {
            String[] shop = shops.get(x.shopId), type = types.get(x.typeId);
            out.add(m("projectInfoId", x.id, "bulidingName", x.name, "addressDetail", x.address, "customerName", x.customerName,
                    "projectTypeName", type == null ? "" : type[1], "customerShopName", shop == null ? "" : shop[1],
                    "saleMan", realName(x.people[0]), "constructLeader", realName(x.people[2]), "supervisor", realName(x.people[3]),
                    "currentProgress", progress(x), "score", "", "colorShow", color(x), "customerOpenId", "", "createTime", x.createTime));
        }
        return m("resultCode", "00", "resultMsg", "操作成功", "resultValue", m("total", rows.size(), "rows", out),
                "extras", m("fordispatching", "" + counts[1], "ongoing", "" + counts[2], "completed", "" + counts[3]));
    }

    private Map<String, Object> projectView(Project x) {
        List<Object> link = new ArrayList<>(), pics = new ArrayList<>();
        for (String id : new LinkedHashSet<>(Arrays.asList(x.people)))
            if (users.containsKey(id)) link.add(m("sysUserId", id, "realName", realName(id), "mobile", users.get(id).mobile));
        List<String> cs = new ArrayList<>(), cb = new ArrayList<>(), ks = new ArrayList<>(), kb = new ArrayList<>();
        for (Pic p : x.pics) {
            pics.add(m("projectPicId", p.id, "type", p.type, "smallImageUrls", p.small, "imgUrls", p.big));
            (p.type.equals("1") ? ks : cs).add(p.small);
            (p.type.equals("1") ? kb : cb).add(p.big);
        }
        String[] shop = shops.get(x.shopId), type = types.get(x.typeId);
        Map<String, Object> v = m("projectInfoId", x.id, "buildingName", x.name, "addressDetail", x.address, "customerName", x.customerName,
                "customerMobile", x.customerMobile, "contractNumber", x.contract, "customerShopId", x.shopId,
                "customerShopName", shop == null ? "" : shop[1], "projectTypeId", x.typeId, "projectTypeName", type == null ? "" : type[1],
                "linkUsers", link, "projectContacts", x.contacts, "projectPics", pics,
                "constructionShortImageUrls", String.join(",", cs), "constructionImageUrls", String.join(",", cb),
                "contractShortImageUrls", String.join(",", ks), "contractImageUrls", String.join(",", kb),
                "currentProgress", progress(x), "listType", listType(x), "createTime", x.createTime);
        for (int i = 0; i < 4; i++) v.put(PEOPLE[i], x.people[i]);
        return v;
    }

    /** 提交: "" or "2" -> "1"; 审核通过: "1" -> "3"; 整改: "3" -> "2" (with rectifyDate); 修改: "3" stays. Logs the operation. */
    private Object operate(Req r, Step st) {
        if (st == null) return fail("01", "步骤不存在");
        String t = r.get("opreateTitle"), to = null, rectify = "";
        if (t.equals("提交") && (st.status.isEmpty() || st.status.equals("2"))) to = "1";
        if (t.equals("审核通过") && st.status.equals("1")) to = "3";
        if ((t.equals("整改") || t.equals("修改")) && st.status.equals("3")) to = t.equals("整改") ? "2" : "3";
        if (to == null) return fail("01", "当前步骤不能" + t);
        if (t.equals("整改")) {
            try {
                rectify = "" + new SimpleDateFormat("yyyy.MM.dd").parse(r.get("rectifyDate")).getTime();
            } catch (ParseException e) {
                return fail("01", "整改日期格式不正确");
            }
        }
        Project x = null;
        for (Project o : projects.values()) if (o.steps.contains(st)) x = o;
        String before = progress(x);
        st.status = to;
        List<Pic> pics = new ArrayList<>();
        addPics(pics, null, r.files("imgFiles"), r.files("smallImgFiles"));
        List<Object> picList = new ArrayList<>();
        for (Pic p : pics) picList.add(m("imgUrls", p.big, "smallImageUrls", p.small));
        st.logs.add(0, m("operateTitle", t, "createTime", "" + System.currentTimeMillis(), "createUserName", realName(r.get("createUserId")),
                "operateContent", r.get("opreateContent"), "rectifyDate", rectify, "picList", picList));
        String after = progress(x);
        return done(after.equals(before) ? "操作成功" : after);
    }
}
