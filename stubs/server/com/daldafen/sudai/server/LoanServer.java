/*
 * Stand-in for the loan backend (the app's server, for the calls of common.http.api.ApiService).
 * A small in-memory HTTP server on the JDK's com.sun.net.httpserver with Gson: it checks the
 * signature and token of every call, keeps users, auth states, loans, messages and uploaded
 * images in memory and computes every answer from them. The SMS gateway is its console:
 * each code it "sends" is printed as "SMS <mobile> <code>".
 * Tests start it on a free port of 127.0.0.1 (start(), getPort(), stop()); main() runs it alone.
 */
package com.daldafen.sudai.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class LoanServer {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Pattern ROUTE = Pattern.compile("/v1/(oauth|basci)/([A-Za-z]+)/?");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS");

    // ---- the server's data and rates ----
    private static final int DAY = 1;                      // period unit code: days (TimeType)
    private static final int PROJECT_INTERVAL = 7;         // days of one period
    private static final double TRIAL_RATE = 0.02;         // review fee, of the amount, per period
    private static final double ADMIN_RATE = 0.002;        // account fee, per day
    private static final double INTEREST_RATE = 0.001;     // interest, per day
    private static final double LATE_RATE = 0.01;         // late fee per day after the end date
    private static final double PENALTY_RATE = 0.02;       // penalty per day after the grace days
    private static final double DELAY_RATE = 0.002;        // renewal fee per renewed day
    private static final int GRACE_DAYS = 3;
    private static final String[] BANKS = {"工商银行", "农业银行", "中国银行", "建设银行", "交通银行",
            "招商银行", "邮储银行", "浦发银行", "民生银行", "兴业银行"};
    private static final String[] PROFESSIONS = {"企业职员", "公务员/事业单位", "个体经营", "自由职业", "学生", "其他"};
    private static final String[] FLOW = {"提交申请", "确认银行卡", "签约", "放款", "还款"};
    private static final String[] FLOW_REMARK = {"资料审核", "确认收款银行卡", "签署借款合同", "放款到银行卡", "到期还款或续期"};
    private static final String[] STATE_MSG = {"待完善资料", "审核通过，请确认银行卡", "待签约", "放款中", "还款中",
            "已逾期", "已还清", "已取消"};
    private static final String[][] FAQ = {
            {"如何申请借款？", "登录后完成实名、个人信息、手机运营商和银行卡认证，在首页选择额度和期限提交申请。"},
            {"借款多久到账？", "审核通过并确认银行卡、签约后即放款到绑定的银行卡。"},
            {"如何还款或续期？", "在首页或借款详情中点击“还款/续期”，选择还款方式提交。"},
            {"逾期会怎样？", "到期后3天内收取滞纳金，超过3天另收逾期罚金，请按时还款。"}};
    private static final String WEIXIN = "sudai_kefu";
    private static final String TEL = "400-000-0000";

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();

    private HttpServer http;
    private ExecutorService pool;

    // ---- in-memory state ----
    private final Map<String, String[]> codes = new HashMap<>();     // mobile -> {code, sent millis}
    private final Map<String, String> sms = new HashMap<>();         // mobile -> last code sent
    private final Map<String, User> users = new HashMap<>();         // mobile -> user
    private final Map<String, User> tokens = new HashMap<>();
    private final List<Loan> loans = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private Map<Integer, String> areas;
    private int nextUserId = 1;
    private int nextPushId = 1;
    private int nextLoan = 1;
    private int nextImage = 1;
    private int dayOffset = 0;
    private int updateVersion = 1;
    private String updateName = "1.0.0";
    private String updateText = "已是最新版本";
    private int[] payOrder = {0, 1, 2};

    private static class User {
        int id;
        String mobile;
        int invitedBy;
        String realName = "";
        String idCard = "";
        int realState, basciState, mobileState, identityState, bankState;
        String mobileTime = "";
        JsonObject selfInfo = new JsonObject();
        JsonObject bank;                       // the bound card
        JsonObject identity = new JsonObject();
        String taskId, taskMobile, taskCode;
        boolean taskAccepted;
        JsonElement contacts;
        final List<JsonObject> pushes = new ArrayList<>();
        int pushedUpTo;                        // the newest push delivered to the current token
    }

    private static class Loan {
        String number;
        User user;
        int projectId, amount, interval, period, trialfee, adminfee, interest, coupon;
        int state, schedule;
        boolean signed;
        LocalDate apply, start, end, complete;
        JsonObject bank;
    }

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static class Part {
        String name, filename;
        byte[] data;
    }

    // ------------------------------------------------------------------ start / stop

    public LoanServer start() throws IOException {
        return start(0);
    }

    public LoanServer start(int port) throws IOException {
        images.put("qrcode.png", qrImage(WEIXIN));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
        return this;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** host:port, as the app's DEV host setting takes it */
    public String getHost() {
        return "127.0.0.1:" + getPort();
    }

    public void stop() {
        if (null != http) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    /** the last code "sent" to this mobile (login or operator SMS), as printed on the console */
    public synchronized String lastSms(String mobile) {
        return sms.get(mobile);
    }

    /** moves the server's calendar (loan due dates, overdue) by the given days */
    public synchronized void advanceDays(int days) {
        dayOffset += days;
    }

    /** the latest app version the server announces on upgrade/ */
    public synchronized void setUpdate(int versionCode, String versionName, String text) {
        updateVersion = versionCode;
        updateName = versionName;
        updateText = text;
    }

    /** lists paytype/'s rows in this order of its default rows (0 bank withholding, 1 signed payment, 2 other card) */
    public synchronized void setPayTypeOrder(int... order) {
        payOrder = order;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8008;
        LoanServer server = new LoanServer().start(port);
        System.out.println("Loan server on http://" + server.getHost() + "/v1/");
    }

    // ------------------------------------------------------------------ transport

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] raw = readAll(ex.getRequestBody());
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/img/")) {
                byte[] image;
                synchronized (this) {
                    image = images.get(path.substring(5));
                }
                if (null == image) {
                    send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
                } else {
                    send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", image);
                }
                return;
            }
            Matcher m = ROUTE.matcher(path);
            if (!"POST".equals(ex.getRequestMethod()) || !m.matches()) {
                send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
                return;
            }
            JsonObject answer;
            synchronized (this) {
                try {
                    answer = call(ex, m.group(1), m.group(2), raw);
                } catch (Fail f) {
                    answer = answer(f.code, f.getMessage(), null);
                }
            }
            send(ex, 200, "application/json;charset=utf-8", gson.toJson(answer).getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonObject call(HttpExchange ex, String module, String name, byte[] raw) {
        String host = "http://" + ex.getRequestHeaders().getFirst("Host");
        boolean upload = "identityupload".equals(name) || "LivingUpload".equals(name);
        JsonObject req = new JsonObject();
        JsonElement body = req;
        List<Part> parts = null;
        String plain;
        if (upload) {
            parts = multipart(raw, ex.getRequestHeaders().getFirst("Content-Type"));
            String fileType = "";
            for (Part p : parts) {
                if (null == p.filename && "fileType".equals(p.name)) fileType = new String(p.data, UTF_8);
            }
            plain = "fileType" + fileType;
        } else {
            String text = new String(raw, UTF_8).trim();
            if (!text.isEmpty()) {
                try {
                    body = new JsonParser().parse(new String(Base64.getDecoder().decode(text), UTF_8));
                } catch (Exception e) {
                    throw new Fail(3, "请求数据错误");
                }
            }
            if (body.isJsonObject()) req = body.getAsJsonObject();
            plain = signString(req);
        }
        String signature = ex.getRequestHeaders().getFirst("signature");
        // UploadManager's tracked uploads carry only the token (no signature header, no fileType)
        boolean tracked = upload && null == signature;
        if (!tracked && !md5(plain).equalsIgnoreCase(String.valueOf(signature))) {
            throw new Fail(2, "签名错误");
        }
        User user = tokens.get(ex.getRequestHeaders().getFirst("accessToken"));
        if ((module.equals("basci") || name.equals("logout")) && null == user) {
            throw new Fail(40009, "登录超时，请重新登录！");
        }
        if (null != user) {
            for (Loan loan : loans) {
                if (loan.user == user) refresh(loan);
            }
        }
        if (upload) return upload(host, parts);

        switch (module + "/" + name) {
            case "oauth/getcode": return ok(getCode(str(req, "user_mobile")));
            case "oauth/login": return ok(login(req));
            case "oauth/logout":
                tokens.remove(ex.getRequestHeaders().getFirst("accessToken"));
                return ok(null);
            case "oauth/upgrade": return ok(upgrade(host));
            case "basci/realname": return ok(realName(user));
            case "basci/realnamesubmit": return realNameSubmit(user, req);
            case "basci/authstate": return ok(authState(user));
            case "basci/selfinfo": return ok(user.selfInfo);
            case "basci/selfinfosubmit": return ok(selfInfoSubmit(user, req));
            case "basci/mobileauth": return ok(mobileAuth(user, req));
            case "basci/identityinfo": return ok(identityInfo(user));
            case "basci/identitysubmit": return ok(identitySubmit(user, req));
            case "basci/bankinfo": return ok(bankInfo(user));
            case "basci/banklist": return ok(idNameList(BANKS, "bank_id", "bank_name"));
            case "basci/banksubmit": return ok(bankSubmit(user, req));
            case "basci/bankconfirm": return ok(bankConfirm(user, req));
            case "basci/profession": return ok(idNameList(PROFESSIONS, "profession_id", "profession_name"));
            case "basci/contact": return ok(contact(host));
            case "basci/question": return ok(questions());
            case "basci/feedback": return ok(feedback(user, req));
            case "basci/pushlist": return ok(pushList(user));
            case "basci/userinfo": return ok(userInfo(user));
            case "basci/contacts":
                user.contacts = body;
                return ok(null);
            case "basci/quota": return ok(quota(user));
            case "basci/project": return ok(projects(num(req, "project_amount")));
            case "basci/loanapply": return ok(loanApply(user, req));
            case "basci/loancontinue": return ok(loanContinue(user, req));
            case "basci/loanlist": return ok(loanList(user, req));
            case "basci/loandetail": return ok(loanDetail(loan(user, req)));
            case "basci/loancancel": return ok(loanCancel(user, req));
            case "basci/contract": return ok(contract(loan(user, req)));
            case "basci/sign": return ok(sign(loan(user, req)));
            case "basci/loansubmit": return ok(loanSubmit(loan(user, req)));
            case "basci/repayinfo": return ok(repayInfo(loan(user, req)));
            case "basci/paytype": return ok(payTypes());
            case "basci/repay": return ok(repay(user, req));
            default: throw new Fail(9, "接口不存在");
        }
    }

    // ------------------------------------------------------------------ oauth

    private JsonObject getCode(String mobile) {
        if (!mobile.matches("1\\d{10}")) throw new Fail(3, "请填写正确的手机号码");
        long now = System.currentTimeMillis();
        String[] last = codes.get(mobile);
        if (null != last && now - Long.parseLong(last[1]) < 60000L) throw new Fail(4, "请稍后再试");
        String code = String.valueOf(10000 + random.nextInt(90000));
        codes.put(mobile, new String[]{code, String.valueOf(now)});
        sendSms(mobile, code);
        JsonObject data = new JsonObject();
        data.addProperty("code", code);
        data.addProperty("device", "");
        data.addProperty("interval", 60);
        data.addProperty("time", now);
        return data;
    }

    private JsonObject login(JsonObject req) {
        String mobile = str(req, "user_mobile");
        String[] sent = codes.get(mobile);
        if (null == sent || !sent[0].equals(str(req, "user_code"))
                || System.currentTimeMillis() - Long.parseLong(sent[1]) > 5 * 60000L) {
            throw new Fail(3, "验证码错误");
        }
        codes.remove(mobile);
        User user = users.get(mobile);
        if (null == user) {
            user = new User();
            user.id = nextUserId++;
            user.mobile = mobile;
            int inviter = num(req, "user_invite");
            for (User u : users.values()) {
                if (u.id == inviter) user.invitedBy = inviter;
            }
            users.put(mobile, user);
        }
        for (Iterator<User> it = tokens.values().iterator(); it.hasNext(); ) {
            if (it.next() == user) it.remove();
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        user.pushedUpTo = 0;
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        return data;
    }

    private JsonObject upgrade(String host) {
        JsonObject data = new JsonObject();
        data.addProperty("upgrade_version", updateVersion);
        data.addProperty("upgrade_name", updateName);
        data.addProperty("upgrade_content", updateText);
        data.addProperty("upgrade_url", host + "/v1/basci/download/");
        return data;
    }

    // ------------------------------------------------------------------ user and auth

    private JsonObject realName(User user) {
        JsonObject data = new JsonObject();
        data.addProperty("user_realname_state", user.realState);
        data.addProperty("user_name", user.realName);
        data.addProperty("user_identity_card", user.idCard);
        return data;
    }

    private JsonObject realNameSubmit(User user, JsonObject req) {
        String name = str(req, "user_name").trim();
        String card = str(req, "user_identity_card").trim().toUpperCase();
        String msg;
        if (name.isEmpty()) {
            msg = "请填写真实姓名";
        } else if (!validIdCard(card)) {
            msg = "身份证号码不正确";
        } else {
            msg = "实名认证成功";
        }
        user.realName = name;
        user.idCard = card;
        user.realState = "实名认证成功".equals(msg) ? 2 : 3;
        push(user, "实名认证", user.realState == 2 ? "实名认证成功" : "实名认证失败：" + msg);
        return answer(1, msg, realName(user));
    }

    private static boolean validIdCard(String card) {
        if (!card.matches("\\d{17}[\\dX]")) return false;
        int[] weight = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (card.charAt(i) - '0') * weight[i];
        return "10X98765432".charAt(sum % 11) == card.charAt(17);
    }

    private JsonObject authState(User user) {
        JsonObject data = new JsonObject();
        data.addProperty("auth_basci_state", user.basciState);
        data.addProperty("auth_mobile_state", user.mobileState);
        data.addProperty("user_mobile_time", user.mobileTime);
        data.addProperty("auth_identity_state", user.identityState);
        data.addProperty("auth_bank_state", user.bankState);
        for (String key : new String[]{"auth_weixin_state", "auth_alipay_state", "auth_jd_state",
                "auth_study_state", "auth_credit_state"}) {
            data.addProperty(key, 0);
        }
        boolean inFlow = false;
        for (Loan loan : loans) {
            if (loan.user == user && inFlow(loan)) inFlow = true;
        }
        data.addProperty("auth_flow_state", inFlow ? 1 : 0);
        return data;
    }

    private Object selfInfoSubmit(User user, JsonObject req) {
        for (Map.Entry<String, JsonElement> e : req.entrySet()) {
            if (e.getKey().startsWith("user_")) user.selfInfo.add(e.getKey(), e.getValue());
        }
        JsonObject s = user.selfInfo;
        boolean basic = filled(s, "user_qq", "user_email", "user_address") && set(s, "user_education", "user_address_time");
        boolean contact = filled(s, "user_contact_one_name", "user_contact_one_tel", "user_contact_two_name",
                "user_contact_two_tel") && set(s, "user_contact_one", "user_contact_two");
        boolean profession = filled(s, "user_unit", "user_unit_address", "user_unit_tel")
                && set(s, "user_profession", "user_income", "user_unit_province", "user_unit_city");
        int state = basic && contact && profession ? 2 : 1;
        if (state != user.basciState) {
            push(user, "个人信息认证", state == 2 ? "个人信息认证完成" : "个人信息已保存，请继续完善");
        }
        user.basciState = state;
        return null;
    }

    private JsonObject mobileAuth(User user, JsonObject req) {
        int type = num(req, "auth_type");
        String taskId = str(req, "task_id");
        JsonObject inner = new JsonObject();
        JsonObject data = new JsonObject();
        int code;
        String message;
        if (type == 1 || type == 2) {
            String mobile = str(req, "user_mobile");
            if (!mobile.matches("1\\d{10}")) throw new Fail(3, "请填写正确的手机号码");
            user.taskId = UUID.randomUUID().toString().replace("-", "");
            user.taskMobile = mobile;
            user.taskCode = null;
            user.taskAccepted = false;
            code = 100;
            message = "任务已创建";
            data.addProperty("next_stage", "login");
        } else if (null == user.taskId || !user.taskId.equals(taskId)) {
            code = 2600;
            message = "认证任务不存在，请重新开始";
        } else if (type == 3 || type == 6) {
            if (type == 3 && !str(req, "user_servicepass").matches("\\d{6,}")) {
                code = 104;
                message = "服务密码错误";
            } else {
                if (type == 3 && !str(req, "user_mobile").isEmpty()) user.taskMobile = str(req, "user_mobile");
                user.taskCode = String.valueOf(100000 + random.nextInt(900000));
                user.taskAccepted = false;
                sendSms(user.taskMobile, user.taskCode);
                code = 105;
                message = "短信验证码已发送";
                data.addProperty("next_stage", "sms");
            }
        } else if (type == 4) {
            if (null != user.taskCode && user.taskCode.equals(str(req, "user_smscode"))) {
                user.taskAccepted = true;
                if (user.mobileState != 2) user.mobileState = 1;
                code = 100;
                message = "验证码已提交";
            } else {
                code = 104;
                message = "短信验证码错误";
            }
        } else if (type == 5) {
            if (user.taskAccepted) {
                code = 2007;
                message = "认证成功";
                if (user.mobileState != 2) push(user, "手机运营商认证", "手机运营商认证成功");
                user.mobileState = 2;
                user.mobileTime = today().toString();
            } else {
                code = 104;
                message = "短信验证码错误";
            }
        } else {
            throw new Fail(3, "认证类型不正确");
        }
        inner.addProperty("code", code);
        inner.addProperty("message", message);
        inner.addProperty("task_id", user.taskId);
        inner.add("data", data);
        return inner;
    }

    private JsonObject identityInfo(User user) {
        JsonObject data = new JsonObject();
        data.addProperty("user_name", user.realName);
        data.addProperty("user_identity_card", user.idCard);
        for (String k : new String[]{"user_identity_a", "user_identity_b", "user_identity_c", "user_identity_d"}) {
            data.addProperty(k, user.identity.has(k) ? user.identity.get(k).getAsString() : "");
        }
        data.addProperty("user_identity_type", num(user.identity, "user_identity_type"));
        data.addProperty("user_identity_state", user.identityState);
        return data;
    }

    private Object identitySubmit(User user, JsonObject req) {
        int type = num(req, "user_identity_type");
        String[] need = type == 1 ? new String[]{"user_identity_a", "user_identity_b", "user_identity_c"}
                : type == 2 ? new String[]{"user_identity_a", "user_identity_b", "user_identity_d"} : null;
        if (null == need || !filled(req, need)) throw new Fail(3, "请完成未编辑项目");
        user.identity = new JsonObject();
        for (String k : need) user.identity.addProperty(k, str(req, k));
        user.identity.addProperty("user_identity_type", type);
        user.identityState = 1;
        push(user, "身份证认证", "身份证资料已提交");
        return null;
    }

    private JsonObject upload(String host, List<Part> parts) {
        String first = null;
        for (Part p : parts) {
            if (null == p.filename) continue;
            String ext = p.filename.toLowerCase().endsWith(".jpg") || p.filename.toLowerCase().endsWith(".jpeg")
                    ? ".jpg" : ".png";
            String name = "u" + (nextImage++) + ext;
            images.put(name, p.data);
            if (null == first) first = host + "/img/" + name;
        }
        if (null == first) throw new Fail(3, "未收到上传的图片");
        return answer(1, "上传成功", gson.toJsonTree(first));
    }

    private JsonObject bankInfo(User user) {
        JsonObject b = null == user.bank ? new JsonObject() : user.bank;
        JsonObject data = new JsonObject();
        data.addProperty("user_name", user.realName);
        data.addProperty("user_mobile", user.mobile);
        data.addProperty("user_identity_card", user.idCard);
        data.addProperty("user_bank", num(b, "user_bank"));
        data.addProperty("user_bank_name", bankName(num(b, "user_bank")));
        data.addProperty("user_bank_province", num(b, "user_bank_province"));
        data.addProperty("user_bank_province_name", areaName(num(b, "user_bank_province")));
        data.addProperty("user_bank_city", num(b, "user_bank_city"));
        data.addProperty("user_bank_city_name", areaName(num(b, "user_bank_city")));
        data.addProperty("user_bank_card", str(b, "user_bank_card"));
        data.addProperty("user_bank_state", user.bankState);
        data.addProperty("user_bank_mobile", str(b, "user_bank_mobile"));
        return data;
    }

    /** province and city names by GB/T 2260 code, from the app's own area data file */
    private String areaName(int code) {
        if (null == areas) {
            areas = new HashMap<>();
            try {
                for (String line : Files.readAllLines(Paths.get("src/main/assets/area.txt"), UTF_8)) {
                    String[] pairs = line.trim().split("\\s+");
                    for (int i = 0; !line.startsWith("#") && i + 1 < pairs.length; i += 2) {
                        areas.put(Integer.valueOf(pairs[i]), pairs[i + 1]);
                    }
                }
            } catch (Exception e) {
                // no data file (server started outside the project): names stay empty
            }
        }
        String name = areas.get(code);
        return null == name ? "" : name;
    }

    private static String bankName(int id) {
        return id >= 1 && id <= BANKS.length ? BANKS[id - 1] : "";
    }

    /** the names as [{idKey: 1.., nameKey: name}] */
    private static JsonArray idNameList(String[] names, String idKey, String nameKey) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < names.length; i++) {
            JsonObject item = new JsonObject();
            item.addProperty(idKey, i + 1);
            item.addProperty(nameKey, names[i]);
            list.add(item);
        }
        return list;
    }

    /** the card fields of a request, checked */
    private JsonObject card(JsonObject req) {
        if (bankName(num(req, "user_bank")).isEmpty()) throw new Fail(3, "开户行未选择");
        if (!str(req, "user_bank_card").matches("\\d{12,19}")) throw new Fail(3, "银行卡号不正确");
        JsonObject card = new JsonObject();
        for (String k : new String[]{"user_bank", "user_bank_province", "user_bank_city"}) {
            card.addProperty(k, num(req, k));
        }
        card.addProperty("user_bank_card", str(req, "user_bank_card"));
        card.addProperty("user_bank_mobile", str(req, "user_bank_mobile"));
        return card;
    }

    private Object bankSubmit(User user, JsonObject req) {
        user.bank = card(req);
        user.bankState = 2;
        push(user, "银行卡认证", "银行卡绑定成功，尾号" + tail(str(req, "user_bank_card")));
        return null;
    }

    private Object bankConfirm(User user, JsonObject req) {
        Loan loan = loan(user, req);
        if (loan.state != 1) throw new Fail(4, "当前借款无需确认银行卡");
        loan.bank = card(req);
        setState(loan, 2, 1);
        return null;
    }

    private JsonObject contact(String host) {
        JsonObject data = new JsonObject();
        data.addProperty("contact_weixin", WEIXIN);
        data.addProperty("contact_qrcode", host + "/img/qrcode.png");
        data.addProperty("contact_tel", TEL);
        return data;
    }

    private JsonObject questions() {
        JsonArray items = new JsonArray();
        for (String[] q : FAQ) {
            JsonObject item = new JsonObject();
            item.addProperty("question_title", q[0]);
            item.addProperty("question_content", q[1]);
            items.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("item", items);
        return data;
    }

    private Object feedback(User user, JsonObject req) {
        if (str(req, "feedback_content").trim().isEmpty()) throw new Fail(3, "反馈内容不能为空");
        JsonObject item = req.deepCopy();
        item.addProperty("user_mobile", user.mobile);
        item.addProperty("time", now());
        feedback.add(item);
        return null;
    }

    private JsonObject pushList(User user) {
        JsonArray items = new JsonArray();
        for (JsonObject p : user.pushes) {
            if (p.get("push_id").getAsInt() > user.pushedUpTo) items.add(p);
        }
        if (!user.pushes.isEmpty()) user.pushedUpTo = user.pushes.get(0).get("push_id").getAsInt();
        JsonObject data = new JsonObject();
        data.add("item", items);
        return data;
    }

    private JsonObject userInfo(User user) {
        int invited = 0;
        for (User u : users.values()) {
            if (u.invitedBy == user.id) invited++;
        }
        JsonObject data = new JsonObject();
        data.addProperty("user_coupon", 0);
        data.addProperty("user_invite", invited);
        return data;
    }

    private void push(User user, String title, String msg) {
        JsonObject p = new JsonObject();
        p.addProperty("push_id", nextPushId++);
        p.addProperty("push_title", title);
        p.addProperty("push_msg", msg);
        p.addProperty("push_time", now());
        user.pushes.add(0, p);
    }

    private void sendSms(String mobile, String code) {
        sms.put(mobile, code);
        System.out.println("SMS " + mobile + " " + code);
    }

    // ------------------------------------------------------------------ loans

    private LocalDate today() {
        return LocalDate.now().plusDays(dayOffset);
    }

    private String now() {
        return LocalDateTime.now().plusDays(dayOffset).format(TIME);
    }

    private static boolean inFlow(Loan loan) {
        return (loan.state == 0 && loan.schedule == 1) || (loan.state >= 1 && loan.state <= 5);
    }

    private void setState(Loan loan, int state, int schedule) {
        loan.state = state;
        loan.schedule = schedule;
        push(loan.user, "借款通知", String.format("您的%d元借款（编号%s）%s", loan.amount,
                loan.number, STATE_MSG[state]));
    }

    /** a loan in repayment becomes overdue after its end date */
    private void refresh(Loan loan) {
        if ((loan.state == 4 || loan.state == 5) && (loan.state == 5) != today().isAfter(loan.end)) {
            if (today().isAfter(loan.end)) setState(loan, 5, 2);
            else setState(loan, 4, 1);
        }
    }

    private Loan loan(User user, JsonObject req) {
        String number = str(req, "loan_number");
        for (Loan loan : loans) {
            if (loan.user == user && loan.number.equals(number)) return loan;
        }
        throw new Fail(5, "借款不存在");
    }

    private static int fee(int amount, double rate) {
        return (int) Math.round(amount * rate);
    }

    private static BigDecimal money(int value) {
        return new BigDecimal(value);
    }

    private JsonArray projects(int tier) {
        if (tier < 1 || tier > 2) throw new Fail(3, "无可用借款额度");
        JsonArray list = new JsonArray();
        for (int id = 1; id <= tier; id++) {
            int amount = 500 * id;
            int trial = fee(amount, TRIAL_RATE), admin = fee(amount, ADMIN_RATE * PROJECT_INTERVAL),
                    interest = fee(amount, INTEREST_RATE * PROJECT_INTERVAL);
            JsonObject p = new JsonObject();
            p.addProperty("project_id", id);
            p.addProperty("project_name", amount + "元借款");
            p.addProperty("project_amount", amount);
            p.addProperty("project_trialfee", money(trial));
            p.addProperty("project_adminfee", money(admin));
            p.addProperty("project_inierest", money(interest));
            p.addProperty("project_coupon", money(0));
            p.addProperty("project_actual", money(amount + trial + admin + interest));
            p.addProperty("project_period", DAY);
            p.addProperty("project_inierval", PROJECT_INTERVAL);
            list.add(p);
        }
        return list;
    }

    private static boolean authOk(User user) {
        return user.realState == 2 && user.basciState >= 1 && user.basciState <= 2 && user.mobileState >= 1
                && user.mobileState <= 2 && user.bankState >= 1 && user.bankState <= 2;
    }

    private JsonObject applyResult(Loan loan) {
        if (authOk(loan.user)) setState(loan, 1, 1);
        JsonObject data = new JsonObject();
        data.addProperty("Loan_number", loan.number);
        data.addProperty("state", loan.state == 1);
        return data;
    }

    private JsonObject loanApply(User user, JsonObject req) {
        int projectId = num(req, "loan_type");
        int period = num(req, "loan_period");
        if (projectId < 1 || projectId > 2 || period < 1 || period > 2) throw new Fail(3, "借款项目不正确");
        for (Loan l : loans) {
            if (l.user == user && l.state <= 5) throw new Fail(4, "您还有未完成的借款");
        }
        Loan loan = new Loan();
        loan.number = LocalDateTime.now().format(STAMP) + String.format("%07d", nextLoan++);
        loan.user = user;
        loan.projectId = projectId;
        loan.amount = 500 * projectId;
        loan.period = period;
        loan.interval = PROJECT_INTERVAL * period;
        loan.trialfee = fee(loan.amount, TRIAL_RATE) * period;
        loan.adminfee = fee(loan.amount, ADMIN_RATE * PROJECT_INTERVAL) * period;
        loan.interest = fee(loan.amount, INTEREST_RATE * PROJECT_INTERVAL) * period;
        loan.apply = today();
        loans.add(0, loan);
        push(user, "借款申请", String.format("您的%d元借款申请已提交，编号%s", loan.amount, loan.number));
        return applyResult(loan);
    }

    private JsonObject loanContinue(User user, JsonObject req) {
        Loan loan = loan(user, req);
        if (loan.state != 0 || loan.schedule != 0) throw new Fail(4, "该借款已提交");
        return applyResult(loan);
    }

    private Object loanCancel(User user, JsonObject req) {
        Loan loan = loan(user, req);
        if (loan.state != 0) throw new Fail(4, "当前借款不能取消");
        setState(loan, 7, 0);
        return null;
    }

    private JsonObject loanItem(Loan loan) {
        JsonObject item = new JsonObject();
        item.addProperty("loan_name", loan.amount + "元借款");
        item.addProperty("loan_number", loan.number);
        item.addProperty("loan_amount", loan.amount);
        item.addProperty("loan_state", loan.state);
        item.addProperty("loan_schedule", loan.schedule);
        item.addProperty("loan_type", DAY);
        item.addProperty("loan_interval", loan.interval);
        item.addProperty("loan_msg", STATE_MSG[loan.state]);
        return item;
    }

    private JsonObject loanList(User user, JsonObject req) {
        int page = Math.max(1, num(req, "page"));
        int size = Math.max(1, num(req, "pagesize"));
        List<Loan> mine = new ArrayList<>();
        for (Loan loan : loans) {
            if (loan.user == user) mine.add(loan);
        }
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
            items.add(loanItem(mine.get(i)));
        }
        JsonObject data = new JsonObject();
        data.addProperty("pageCount", (mine.size() + size - 1) / size);
        data.add("item", items);
        return data;
    }

    private int actual(Loan loan) {
        return loan.amount + fees(loan);
    }

    private static int fees(Loan loan) {
        return loan.trialfee + loan.adminfee + loan.interest - loan.coupon;
    }

    private long daysLate(Loan loan) {
        return null == loan.end ? 0 : Math.max(0, ChronoUnit.DAYS.between(loan.end, today()));
    }

    private int lateFee(Loan loan) {
        return (int) daysLate(loan) * fee(loan.amount, LATE_RATE);
    }

    private int penalty(Loan loan) {
        return (int) Math.max(0, daysLate(loan) - GRACE_DAYS) * fee(loan.amount, PENALTY_RATE);
    }

    private static String date(LocalDate d) {
        return null == d ? "" : d.toString();
    }

    private JsonObject loanDetail(Loan loan) {
        JsonObject data = new JsonObject();
        data.addProperty("loan_number", loan.number);
        data.addProperty("loan_applydate", date(loan.apply));
        data.addProperty("loan_startdate", date(loan.start));
        data.addProperty("loan_enddate", date(loan.end));
        data.addProperty("loan_completedate", date(loan.complete));
        data.addProperty("loan_amount", loan.amount);
        data.addProperty("loan_trialfee", money(loan.trialfee));
        data.addProperty("loan_adminfee", money(loan.adminfee));
        data.addProperty("loan_interest", money(loan.interest));
        data.addProperty("loan_coupon", money(loan.coupon));
        data.addProperty("loan_actual", money(actual(loan)));
        data.addProperty("loan_tearfee", money(lateFee(loan)));
        data.addProperty("loan_day", null == loan.end ? loan.interval
                : (int) Math.abs(ChronoUnit.DAYS.between(today(), loan.end)));
        data.addProperty("loan_type", DAY);
        data.addProperty("loan_interval", loan.interval);
        data.addProperty("loan_state", loan.state);
        data.addProperty("loan_schedule", loan.schedule);
        data.addProperty("loan_msg", STATE_MSG[loan.state]);
        return data;
    }

    private JsonObject quota(User user) {
        Loan active = null, unfinished = null;
        for (Loan loan : loans) {
            if (loan.user != user) continue;
            if (null == active && inFlow(loan)) active = loan;
            if (null == unfinished && loan.state == 0 && loan.schedule == 0) unfinished = loan;
        }
        JsonObject data = new JsonObject();
        data.addProperty("quota_success", 100);
        data.addProperty("quota_coupon", 0);
        data.add("quota_myquota", quotaItem(1, "新手额度", 500, 1, "完成认证即可借款"));
        data.add("quota_nextquota", quotaItem(2, "进阶额度", 1000, 2, "按时还款提升额度"));
        data.addProperty("user_frozen", 0);
        data.addProperty("user_frozen_days", 0);
        if (null != active && active.state >= 4) {
            data.addProperty("quota_type", 4);
            data.add("quota_inloan", quotaLoan(active));
        } else if (null != active) {
            data.addProperty("quota_type", 3);
            JsonObject flow = new JsonObject();
            flow.addProperty("loan_number", active.number);
            flow.addProperty("loan_state", active.state);
            flow.addProperty("loan_schedule", active.schedule);
            JsonArray nodes = new JsonArray();
            for (int i = 0; i < FLOW.length; i++) {
                JsonObject node = new JsonObject();
                node.addProperty("flow_number", i + 1);
                node.addProperty("flow_name", FLOW[i]);
                node.addProperty("flow_remark", FLOW_REMARK[i]);
                nodes.add(node);
            }
            flow.add("loan_flowdata", nodes);
            data.add("quota_flow", flow);
        } else if (null != unfinished) {
            data.addProperty("quota_type", 2);
            data.add("quota_uncommitted", quotaLoan(unfinished));
        } else {
            data.addProperty("quota_type", 1);
        }
        return data;
    }

    private static JsonObject quotaItem(int id, String name, int amount, int type, String remark) {
        JsonObject item = new JsonObject();
        item.addProperty("quota_id", id);
        item.addProperty("quota_name", name);
        item.addProperty("quota_amount", amount);
        item.addProperty("quota_type", type);
        item.addProperty("quota_rmark", remark);
        return item;
    }

    private JsonObject quotaLoan(Loan loan) {
        JsonObject item = new JsonObject();
        item.addProperty("loan_number", loan.number);
        item.addProperty("loan_amount", loan.amount);
        item.addProperty("loan_interval", loan.interval);
        item.addProperty("loan_type", DAY);
        item.addProperty("loan_enddate", date(loan.end));
        item.addProperty("loan_overdue", (int) daysLate(loan));
        item.addProperty("loan_day", null == loan.end ? loan.interval
                : (int) Math.abs(ChronoUnit.DAYS.between(today(), loan.end)));
        item.addProperty("loan_tearfee", money(lateFee(loan)));
        return item;
    }

    private JsonObject contract(Loan loan) {
        LocalDate end = null == loan.end ? today().plusDays(loan.interval) : loan.end;
        int delay = fee(loan.amount, DELAY_RATE * PROJECT_INTERVAL);
        int penaltyDay = fee(loan.amount, PENALTY_RATE);
        String name = loan.user.realName;
        JsonObject data = new JsonObject();
        data.addProperty("loan_number", loan.number);
        data.addProperty("volume_text", String.format("到期可续期%d天，续期费%d元", PROJECT_INTERVAL, delay));
        data.addProperty("overdue_text", String.format("逾期%d天内每天收取滞纳金%d元，超过后每天另收逾期罚金%d元",
                GRACE_DAYS, fee(loan.amount, LATE_RATE), penaltyDay));
        data.addProperty("loan_enddate", end.toString());
        data.addProperty("loan_completedate", date(loan.complete));
        data.addProperty("loan_amount", money(loan.amount));
        data.addProperty("loan_trialfee", money(loan.trialfee));
        data.addProperty("loan_adminfee", money(loan.adminfee));
        data.addProperty("loan_interest", money(loan.interest));
        data.addProperty("loan_coupon", money(loan.coupon));
        data.addProperty("loan_actual", money(actual(loan)));
        data.addProperty("loan_type", DAY);
        data.addProperty("loan_interval", loan.interval);
        data.addProperty("loan_contact", TEL);
        data.addProperty("loan_agreement", "<h3>借款协议</h3>"
                + "<p>借款编号：" + loan.number + "</p>"
                + "<p>借款人：" + name + "（身份证号 " + loan.user.idCard + "）</p>"
                + "<p>借款金额：" + loan.amount + "元，期限" + loan.interval + "天，自放款日起算，到期日 " + end + "。</p>"
                + "<p>审核费" + loan.trialfee + "元，账户管理费" + loan.adminfee + "元，利息" + loan.interest
                + "元，到期一次性还款" + actual(loan) + "元。</p>"
                + "<p>逾期" + GRACE_DAYS + "天内每天收取滞纳金" + fee(loan.amount, LATE_RATE) + "元，超过后每天另收逾期罚金"
                + penaltyDay + "元。到期前可申请续期，续期费" + delay + "元/" + PROJECT_INTERVAL + "天。</p>");
        data.addProperty("interest_rate", INTEREST_RATE);
        data.addProperty("interest_overdue_rate", PENALTY_RATE);
        data.addProperty("adminfee_rate", ADMIN_RATE);
        data.addProperty("adminfee_overdue_rate", LATE_RATE);
        data.addProperty("volume_amount", money(delay));
        data.addProperty("overdue_amount", money(penaltyDay));
        return data;
    }

    private Object sign(Loan loan) {
        if (loan.state != 2) throw new Fail(4, "当前借款不能签约");
        loan.signed = true;
        return null;
    }

    private Object loanSubmit(Loan loan) {
        if (loan.state != 2 || !loan.signed) throw new Fail(4, "请先签约");
        setState(loan, 3, 1);
        loan.start = today();
        loan.end = loan.start.plusDays(loan.interval);
        setState(loan, 4, 1);
        return null;
    }

    private int overdueLevel(Loan loan) {
        long late = daysLate(loan);
        return late == 0 ? 0 : late <= GRACE_DAYS ? 1 : 2;
    }

    /** the late fee and penalty fields shared by the repay and renewal beans */
    private void lateFields(Loan loan, JsonObject bean) {
        bean.addProperty("loan_tearfee", lateFee(loan));
        bean.addProperty("loan_tearfee_overdue", penalty(loan));
        bean.addProperty("loan_tearfee_total", lateFee(loan) + penalty(loan));
        bean.addProperty("loan_tearfee_value", String.format("到期后%d天内每天%d元，已产生%d元", GRACE_DAYS,
                fee(loan.amount, LATE_RATE), lateFee(loan)));
        bean.addProperty("loan_tearfee_overdue_value", String.format("逾期超过%d天后每天%d元，已产生%d元", GRACE_DAYS,
                fee(loan.amount, PENALTY_RATE), penalty(loan)));
    }

    private JsonObject repayInfo(Loan loan) {
        if (loan.state != 4 && loan.state != 5) throw new Fail(4, "当前借款不在还款期");
        int late = lateFee(loan) + penalty(loan);
        JsonObject detail = new JsonObject();
        detail.addProperty("loan_enddate", date(loan.end));
        detail.addProperty("loan_actual", actual(loan));
        detail.addProperty("loan_amount", loan.amount);
        detail.addProperty("loan_trialfee", loan.trialfee);
        detail.addProperty("loan_adminfee", loan.adminfee);
        detail.addProperty("loan_coupon", loan.coupon);
        detail.addProperty("loan_interest", loan.interest);
        detail.addProperty("loan_amount_total", actual(loan) + late);
        detail.addProperty("loan_day", overdueLevel(loan) == 0
                ? (int) ChronoUnit.DAYS.between(today(), loan.end) : (int) daysLate(loan));
        detail.addProperty("loan_interval", loan.interval);
        detail.addProperty("loan_type", DAY);
        detail.addProperty("loan_overdue", overdueLevel(loan));
        detail.addProperty("loan_interest_rate", INTEREST_RATE);
        detail.addProperty("loan_interest_overdue_rate", PENALTY_RATE);
        detail.addProperty("loan_adminfee_rate", ADMIN_RATE);
        detail.addProperty("loan_adminfee_overdue_rate", LATE_RATE);
        detail.addProperty("loan_delay", fee(loan.amount, DELAY_RATE * PROJECT_INTERVAL));
        lateFields(loan, detail);
        JsonObject data = new JsonObject();
        data.addProperty("loan_number", loan.number);
        data.add("loan_repay_detailed", detail);
        data.add("loan_delay_detailed_min", delayBean(loan, 1));
        data.add("loan_delay_detailed_max", delayBean(loan, 2));
        return data;
    }

    private JsonObject delayBean(Loan loan, int period) {
        int days = PROJECT_INTERVAL * period;
        int delay = fee(loan.amount, DELAY_RATE * days);
        JsonObject bean = new JsonObject();
        bean.addProperty("loan_enddate", loan.end.plusDays(days).toString());
        bean.addProperty("loan_actual", fees(loan));
        bean.addProperty("loan_amount", loan.amount);
        bean.addProperty("loan_trialfee", loan.trialfee);
        bean.addProperty("loan_adminfee", loan.adminfee);
        bean.addProperty("loan_interest", loan.interest);
        bean.addProperty("loan_interval", days);
        bean.addProperty("loan_type", DAY);
        bean.addProperty("loan_delay", delay);
        lateFields(loan, bean);
        bean.addProperty("loan_amount_total", fees(loan) + delay + lateFee(loan) + penalty(loan));
        return bean;
    }

    private JsonArray payTypes() {
        JsonArray list = new JsonArray();
        int[] numbers = {2, 1, 3};
        String[] names = {"银行卡代扣", "签约支付", "其他银行卡"};
        for (int i : payOrder) {
            JsonObject type = new JsonObject();
            type.addProperty("pay_number", numbers[i]);
            type.addProperty("pay_name", names[i]);
            list.add(type);
        }
        return list;
    }

    private JsonObject repay(User user, JsonObject req) {
        Loan loan = loan(user, req);
        if (loan.state != 4 && loan.state != 5) throw new Fail(4, "当前借款不在还款期");
        int pay = num(req, "loan_pay");
        int repay = num(req, "loan_repay");
        int period = num(req, "loan_period");
        if (pay < 1 || pay > 3) throw new Fail(3, "还款方式不正确");
        if (repay == 1 && (period < 1 || period > 2)) throw new Fail(3, "续期期限不正确");
        if (pay == 2 && null == loan.bank && null == user.bank) throw new Fail(4, "未绑定银行卡");
        if (pay == 3) card(req);
        int late = lateFee(loan) + penalty(loan);
        int delay = repay == 1 ? fee(loan.amount, DELAY_RATE * PROJECT_INTERVAL * period) : 0;
        int total = repay == 1 ? fees(loan) + delay + late : actual(loan) + late;
        JsonObject plan = new JsonObject();
        String transNo = "P" + LocalDateTime.now().format(STAMP) + (nextLoan++);
        plan.addProperty("plan_trans_no", transNo);
        plan.addProperty("plan_amount", total);
        plan.addProperty("plan_actual", repay == 1 ? fees(loan) : actual(loan));
        plan.addProperty("plan_tearfee", late);
        plan.addProperty("plan_day", repay == 1 ? PROJECT_INTERVAL * period : 0);
        plan.addProperty("plan_renewal", delay);
        plan.addProperty("plan_repay", repay);
        plan.addProperty("plan_period", period);
        plan.addProperty("plan_sign", pay == 1 ? "trans_no=" + transNo + "&amount=" + total + "&loan_number="
                + loan.number : "");
        if (pay != 1) {
            // bank withholding, done at once
            if (repay == 0) {
                loan.complete = today();
                setState(loan, 6, 0);
            } else {
                loan.end = loan.end.plusDays(PROJECT_INTERVAL * period);
                push(user, "借款通知", String.format("您的借款（编号%s）已续期%d天，到期日%s", loan.number,
                        PROJECT_INTERVAL * period, loan.end));
                refresh(loan);
            }
        }
        return plan;
    }

    // ------------------------------------------------------------------ helpers

    private static JsonObject answer(int code, String msg, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        if (null != data) answer.add("data", data);
        return answer;
    }

    private JsonObject ok(Object data) {
        return answer(1, "成功", null == data ? null : data instanceof JsonElement ? (JsonElement) data
                : gson.toJsonTree(data));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return null == e || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject o, String key) {
        try {
            return Integer.parseInt(str(o, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean filled(JsonObject o, String... keys) {
        for (String k : keys) {
            if (str(o, k).trim().isEmpty()) return false;
        }
        return true;
    }

    private static boolean set(JsonObject o, String... keys) {
        for (String k : keys) {
            if (num(o, k) == 0) return false;
        }
        return true;
    }

    private static String tail(String card) {
        return card.substring(Math.max(0, card.length() - 4));
    }

    /** the pairs of the request sorted by key, written key+value */
    private static String signString(JsonObject req) {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : req.entrySet()) {
            if (!e.getValue().isJsonNull()) sorted.put(e.getKey(), str(req, e.getKey()));
        }
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) plain.append(e.getKey()).append(e.getValue());
        return plain.toString();
    }

    private static String md5(String plain) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(plain.getBytes(UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** multipart/form-data: the fields and files of an upload */
    private static List<Part> multipart(byte[] body, String contentType) {
        String boundary = null;
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(null == contentType ? "" : contentType);
        if (m.find()) {
            boundary = m.group(1).trim();
        } else {
            int eol = indexOf(body, "\r\n".getBytes(UTF_8), 0);
            if (eol > 2) boundary = new String(body, 2, eol - 2, UTF_8);
        }
        List<Part> parts = new ArrayList<>();
        if (null == boundary) return parts;
        byte[] delimiter = ("--" + boundary).getBytes(UTF_8);
        Pattern nameAttr = Pattern.compile("(?:^|[;\\s])name=\"?([^\";\\r\\n]*)");
        Pattern fileAttr = Pattern.compile("filename=\"?([^\";\\r\\n]*)");
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(UTF_8), start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, UTF_8);
            Part part = new Part();
            Matcher n = nameAttr.matcher(head);
            part.name = n.find() ? n.group(1) : "";
            Matcher f = fileAttr.matcher(head);
            part.filename = f.find() ? f.group(1) : null;
            part.data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            parts.add(part);
            pos = next;
        }
        return parts;
    }

    /** a square black-and-white pattern drawn from the text (the customer-service QR picture) */
    private static byte[] qrImage(String text) {
        try {
            int cells = 21, scale = 8;
            byte[] bits = MessageDigest.getInstance("SHA-256").digest(text.getBytes(UTF_8));
            BufferedImage image = new BufferedImage(cells * scale, cells * scale, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < cells; y++) {
                for (int x = 0; x < cells; x++) {
                    int bit = (y * cells + x) % (bits.length * 8);
                    boolean dark = ((bits[bit / 8] >> (bit % 8)) & 1) == 1;
                    for (int dy = 0; dy < scale; dy++) {
                        for (int dx = 0; dx < scale; dx++) {
                            image.setRGB(x * scale + dx, y * scale + dy, dark ? 0x000000 : 0xFFFFFF);
                        }
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
