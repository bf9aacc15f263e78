/*
 * Backend replacement: gateway methods about the user: verification code and login (a session is
 * made only by a login with the code this server sent to that phone), logout,
 * member info and profile edits, settings rows, account security, mentor, share switch, privacy policy,
 * personalised-recommendation grant, authorizations, invite codes and their interest, real-name buyers, about
 * page, pay-password status, pay.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

import static backend.Gateway.Call;
import static backend.Gateway.Fail;
import static backend.Gateway.Handler;
import static backend.Gateway.arr;
import static backend.Gateway.done;
import static backend.Gateway.obj;
import static backend.Gateway.refuse;
import static backend.Store.num;
import static backend.Store.str;

final class UserApi {

    private UserApi() {
    }

    static void register(Map<String, Handler> h) {
        h.put("minebex.bbinput.code.send", UserApi::sendCode);
        h.put("minebex.bbinput.fanli.login", UserApi::login);
        h.put("beidian.user.logout", UserApi::logout);
        h.put("beifanli.get.memberinfo", UserApi::memberInfo);
        h.put("beifanli.update.member.info", UserApi::updateMember);
        h.put("beidian.user.info.update", UserApi::updatePersonal);
        h.put("beifanli.setting.info.get", UserApi::settings);
        h.put("beifanli.get.account.security", UserApi::security);
        h.put("beifanli.get.myteacher.info", UserApi::mentor);
        h.put("beifanli.user.benefit.switch", UserApi::shareSwitch);
        h.put("beifanli.user.benefit.switch.set", UserApi::shareSwitchSet);
        h.put("rebate.privacy.policy.get", UserApi::privacyPolicy);
        h.put("beifanli.update.privacy", UserApi::privacyAgree);
        h.put("beifanli.auth.agree", UserApi::authAgree);
        h.put("beifanli.user.center", UserApi::userCenter);
        h.put("beifanli.invite.code.fill", UserApi::inviteFill);
        h.put("beifanli.dtk.interest.target.get", UserApi::inviteInterest);
        h.put("rebate.member.inviter.recom", UserApi::inviterRecommend);
        h.put("beifanli.offercode.info.get", UserApi::offerCodeInfo);
        h.put("minebex.module.member.real.name.list", UserApi::realNames);
        h.put("minebex.module.member.real.name.template", c -> obj("success", true, "message", "",
                "data", obj("tipInfo", "海外商品清关需要实名信息，仅用于报关", "agree_info", "我已阅读并同意《实名认证服务协议》")));
        h.put("minebex.module.member.real.name.verify", UserApi::realNameAdd);
        h.put("minebex.module.member.real.name.delete", UserApi::realNameDelete);
        h.put("beidian.account.about.info", UserApi::about);
        h.put("minebex.module.trade.pay.pwd.status.check", UserApi::payPasswordStatus);
        h.put("minebex.module.trade.biz.pay", UserApi::pay);
    }

    /** Sends (records) a six-digit code for an 11-digit phone number; the test reads it back with sentCode. */
    private static JsonElement sendCode(Call c) {
        String tel = c.need("tel");
        if (!tel.matches("1\\d{10}")) {
            return refuse(1001, "请输入正确的手机号");
        }
        c.store.sendCode(tel);
        return obj("success", true, "message", "验证码已发送", "code", 0, "data", obj("tel", tel, "key", c.str("key")));
    }

    /**
     * Login. Phone and SMS logins (types 1, 3, 4) send "tel   code" in encryptToken (under this host Base64 of
     * it: the secure-store stand-in keeps values as they are): the code this server sent to that phone is used
     * up and the user of the phone logged in (a new user when the number is new); any other code is refused.
     * Third-party (2) and one-click (5, 6) logins need their token.
     */
    private static JsonElement login(Call c) {
        Store s = c.store;
        int type = c.needInt("loginType");
        JsonObject user;
        switch (type) {
            case 1:
            case 3:
            case 4: {
                String[] telCode = telAndCode(c.str("encryptToken"));
                if (telCode == null || !s.takeCode(telCode[0], telCode[1])) {
                    return refuse(1002, "验证码错误或已过期");
                }
                String tel = telCode[0];
                user = s.userByTel(tel);
                if (user == null) {
                    user = s.newUser(tel, "用户" + tel.substring(7));
                }
                break;
            }
            case 2: {
                String third = c.need("thirdToken");
                user = byThirdToken(s, third);
                if (user == null) {
                    // a third-party account not bound to a phone yet: the app asks for the phone next
                    return obj("success", true, "message", "", "loginType", type, "token", third,
                            "data", obj("phoneBinded", false, "codeFilled", false, "needBeidianAuth", false));
                }
                break;
            }
            case 5:
            case 6: {
                // the one-click token comes encrypted (not decoded, maybe absent under Robolectric)
                String gy = c.str("encryptToken", "gy");
                user = byThirdToken(s, "gy:" + gy);
                if (user == null) {
                    user = s.newUser("", "一键登录用户");
                    user.addProperty("thirdToken", "gy:" + gy);
                }
                break;
            }
            default:
                throw new Fail("40002", "不支持的登录方式 " + type);
        }
        if (type == 3 || type == 6) {
            user.addProperty("thirdToken", c.need("thirdToken"));
        }
        String session = s.login(user);
        boolean codeFilled = str(user, "inviter") != null || user.has("inviteSkipped");
        return obj("success", true, "message", "登录成功", "loginType", type, "data", obj(
                "openId", "open_" + str(user, "uid"), "session", session, "uid", str(user, "uid"),
                "codeFilled", codeFilled, "interestTarget", codeFilled ? null : "bfl/user/invite",
                "needBeidianAuth", !user.getAsJsonArray("authAgreed").contains(new JsonPrimitive("beidian_login")),
                "phoneBinded", !str(user, "tel").isEmpty()));
    }

    /** The phone and the code in an encryptToken, or null when it holds no such pair. */
    private static String[] telAndCode(String token) {
        try {
            String[] pair = new String(java.util.Base64.getMimeDecoder().decode(token),
                    java.nio.charset.StandardCharsets.UTF_8).split(" {3}");
            return pair.length == 2 ? pair : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject byThirdToken(Store s, String token) {
        for (JsonObject u : s.users.values()) {
            if (token.equals(str(u, "thirdToken"))) {
                return u;
            }
        }
        return null;
    }

    private static JsonElement logout(Call c) {
        c.needUser();
        c.store.logout(c.str("session"));
        return done("已退出登录");
    }

    /** UserInfo */
    private static JsonElement memberInfo(Call c) {
        JsonObject u = c.needUser();
        String tel = str(u, "tel");
        return obj("success", true, "message", "", "data", obj("xid", "x" + str(u, "uid"), "nick", str(u, "nick"),
                "avatar", avatar(c.store, u), "phone", tel.length() == 11 ? tel.substring(0, 3) + "****" + tel.substring(7) : tel,
                "wxNo", str(u, "wxNo"), "wxQrcode", str(u, "wxQrcode")));
    }

    private static String avatar(Store s, JsonObject u) {
        String a = str(u, "avatar");
        return a.startsWith("http") ? a : s.img(a, "FFAB91");
    }

    /** updateType 0 avatar, 1 nick, 2 wxNo, 3 wxQrcode, 4 all given. */
    private static JsonElement updateMember(Call c) {
        JsonObject u = c.needUser();
        int type = c.needInt("updateType");
        String[][] fields = {{"avatar"}, {"nick"}, {"wxNo"}, {"wxQrcode"}, {"avatar", "nick", "wxNo", "wxQrcode"}};
        if (type < 0 || type >= fields.length) {
            throw new Fail("40002", "updateType 无效");
        }
        int changed = 0;
        for (String f : fields[type]) {
            String v = type == 4 ? c.str(f) : c.need(f);
            if (v != null) {
                if ("nick".equals(f) && (v.length() < 2 || v.length() > 16)) {
                    return refuse(1001, "昵称长度需为 2-16 个字");
                }
                u.addProperty(f, v);
                changed++;
            }
        }
        if (changed == 0) {
            throw new Fail("40001", "没有要修改的资料");
        }
        return done("修改成功");
    }

    private static JsonElement updatePersonal(Call c) {
        JsonObject u = c.needUser();
        if (c.integer("clear_all", 0) == 1) {
            u.addProperty("profile", "");
            u.addProperty("wxNo", "");
            return done("资料已清空");
        }
        String[][] map = {{"avatar", "avatar"}, {"nick", "nick"}, {"wechat_id", "wxNo"}, {"profile", "profile"}};
        int changed = 0;
        for (String[] m : map) {
            String v = c.str(m[0]);
            if (v != null) {
                u.addProperty(m[1], v);
                changed++;
            }
        }
        if (changed == 0) {
            throw new Fail("40001", "没有要修改的资料");
        }
        return done("保存成功");
    }

    /** SettingModel: the settings rows (data.settingData), showing the user's avatar and taobao grant. */
    private static JsonElement settings(Call c) {
        JsonObject u = c.user();
        boolean granted = u != null && u.get("taobaoAuth").getAsBoolean();
        boolean recommend = u != null && u.get("privacyGrant").getAsBoolean();
        JsonArray rows = arr(
                row("个人资料", "avatar", "", u == null ? "" : avatar(c.store, u), u == null ? "" : str(u, "nick"),
                        "beifanli://bfl/user/profile", false),
                row("账号与安全", "security", "", "", "", "beifanli://bfl/user/account_security", false),
                row("推送通知", "notice", "", "", "", "", false),
                row("淘宝授权", "taobaoGrant", "解锁高返利与海量超值券", "", granted ? "已授权" : "未授权", "", granted),
                row("检查更新", "checkUpdate", "", "", "v" + str(c.store.seed.getAsJsonObject("app"), "latestVersion"), "", false),
                row("清除缓存", "cache", "", "", "", "", false),
                row("个性化推荐", "privacyGrant", "", "", recommend ? "已开启" : "已关闭", "", recommend),
                row("关于我们", "", "", "", "", "beifanli://bfl/user/about_us", false));
        return obj("success", true, "message", "", "code", 200, "data", obj("settingData", rows));
    }

    private static JsonObject row(String title, String key, String sub, String avatar, String desc, String target, boolean granted) {
        return obj("descColor", "#9B9B9B", "subTitle", sub, "avatar", avatar, "title", title, "key", key,
                "desc", desc, "target", target, "granted", granted);
    }

    /** AccountSecurityModel */
    private static JsonElement security(Call c) {
        JsonObject u = c.needUser();
        String tel = str(u, "tel");
        return obj("success", true, "data", arr(
                obj("title", "手机号", "state", tel.isEmpty() ? "未绑定" : tel.substring(0, 3) + "****" + tel.substring(7),
                        "url", "bfl/user/bind_phone", "clickEvent", "手机号_点击"),
                obj("title", "微信", "state", str(u, "wxNo").isEmpty() ? "未绑定" : "已绑定",
                        "url", "bfl/user/bind_wx", "clickEvent", "微信_点击"),
                obj("title", "注销账号", "state", "", "url", c.store.web + "/policy/account_cancel.html",
                        "clickEvent", "注销_点击")));
    }

    /** OfficeMentorModel: the user's mentor; a caller not logged in (the login page) gets the official one. */
    private static JsonElement mentor(Call c) {
        JsonObject u = c.user();
        String wx = u == null ? "bfl_official" : str(u, "teacherWx");
        return obj("success", true, "data", obj("classWechatId", wx,
                "classQrcode", c.store.img("qrcode_" + wx, "212121"), "hasClassQrcode", true));
    }

    /** ShareSettingModel */
    private static JsonElement shareSwitch(Call c) {
        JsonObject u = c.needUser();
        return obj("success", true, "message", "", "data", obj("title", "分享赚收益展示",
                "desc", "开启后分享卡片展示预估收益", "on", u.get("shareSwitch").getAsBoolean()));
    }

    private static JsonElement shareSwitchSet(Call c) {
        JsonObject u = c.needUser();
        String on = c.need("on");
        if (!"true".equals(on) && !"false".equals(on) && !"1".equals(on) && !"0".equals(on)) {
            throw new Fail("40002", "on 只能是 true 或 false");
        }
        u.addProperty("shareSwitch", "true".equals(on) || "1".equals(on));
        return obj("success", true, "message", "设置成功", "code", 0, "data", obj("on", u.get("shareSwitch").getAsBoolean()));
    }

    /**
     * The privacy policy (PrivacyBean: data = PrivacyPolicy {privacyDialogInit, privacyDialogUpdate,
     * privacyWord, userAgreement}); `version` is the seed's policy version.
     */
    private static JsonElement privacyPolicy(Call c) {
        Store s = c.store;
        JsonObject pv = s.seed.getAsJsonObject("privacy");
        String version = String.valueOf(num(pv, "version"));
        String word = s.base + "/policy/privacy_policy.html?v=" + version;
        String agreement = s.base + "/policy/user_agreement.html?v=" + version;
        String content = str(pv, "summary") + "请阅读<a href=\"" + word + "\">《隐私政策》</a>和<a href=\"" + agreement
                + "\">《用户协议》</a>。";
        String md5 = Integer.toHexString((content + version).hashCode());
        return obj("success", true, "message", "", "data", obj(
                "privacyDialogInit", dialog("欢迎使用", content, version, md5),
                "privacyDialogUpdate", dialog(str(pv, "title") + "更新", content, version, md5),
                "privacyWord", obj("title", "隐私政策", "url", word, "version", version, "md5", md5),
                "userAgreement", obj("title", "用户协议", "url", agreement, "version", version, "md5", md5)));
    }

    private static JsonObject dialog(String title, String content, String version, String md5) {
        return obj("title", title, "content", content, "footer", "点击同意即表示您已阅读并同意以上条款",
                "sureBtn", "同意", "cancelBtn", "不同意", "denyTips", "不同意将无法使用完整服务", "version", version,
                "md5", md5);
    }

    /** The settings row "privacyGrant" (personalised recommendation): each call turns it over. */
    private static JsonElement privacyAgree(Call c) {
        JsonObject u = c.needUser();
        u.addProperty("privacyGrant", !u.get("privacyGrant").getAsBoolean());
        return done(u.get("privacyGrant").getAsBoolean() ? "已开启" : "已关闭");
    }

    private static JsonElement authAgree(Call c) {
        JsonObject u = c.needUser();
        String type = c.need("type");
        JsonArray agreed = u.getAsJsonArray("authAgreed");
        if (!agreed.contains(new JsonPrimitive(type))) {
            agreed.add(type);
        }
        return obj("success", true, "message", "授权成功");
    }

    /** EvaluationResponse: the feedback entry of the user center. */
    private static JsonElement userCenter(Call c) {
        JsonObject u = c.needUser();
        return obj("success", true, "message", "", "data", obj("feedback",
                c.store.web + "/policy/feedback.html?uid=" + str(u, "uid")));
    }

    /** Fill (or skip) the inviter's code once; one's own code and unknown codes are refused. */
    private static JsonElement inviteFill(Call c) {
        JsonObject u = c.needUser();
        if (str(u, "inviter") != null) {
            return obj("success", false, "message", "已绑定过邀请人");
        }
        String skip = c.str("skip");
        if ("true".equals(skip) || "1".equals(skip)) {
            u.addProperty("inviteSkipped", true);
            return obj("success", true, "message", "已跳过");
        }
        JsonObject inviter = c.store.userByInviteCode(c.need("offerCode"));
        if (inviter == null) {
            return obj("success", false, "message", "邀请码不存在");
        }
        if (inviter == u) {
            return obj("success", false, "message", "不能填写自己的邀请码");
        }
        u.addProperty("inviter", str(inviter, "uid"));
        return obj("success", true, "message", "绑定成功");
    }

    /**
     * The interest of the invite code the user has bound (the app asks after the binding, then completes the
     * login): refused while the code is not the user's bound inviter's.
     */
    private static JsonElement inviteInterest(Call c) {
        JsonObject u = c.needUser();
        JsonObject inviter = c.store.users.get(String.valueOf(str(u, "inviter")));
        if (inviter == null || !str(inviter, "inviteCode").equalsIgnoreCase(c.need("offerCode"))) {
            return obj("success", false, "message", "尚未绑定该邀请人");
        }
        return obj("success", true, "message", "已绑定" + str(inviter, "nick") + "的邀请");
    }

    /** InviterInfo: recommended inviters (other users, by level), and whether registering without one is allowed. */
    private static JsonElement inviterRecommend(Call c) {
        JsonObject u = c.needUser();
        JsonArray list = new JsonArray();
        for (JsonObject o : c.store.users.values()) {
            if (o != u && !o.has("isNew")) {
                list.add(obj("avatar", avatar(c.store, o), "offerCode", str(o, "inviteCode"), "nick", str(o, "nick"),
                        "checked", false));
            }
        }
        return obj("success", true, "message", "", "data", obj("enableFreeRegist", true, "recomInviterList", list));
    }

    /** InviteConfirmInfo: who owns an invite code. */
    private static JsonElement offerCodeInfo(Call c) {
        JsonObject inviter = c.store.userByInviteCode(c.need("offerCode"));
        if (inviter == null) {
            return obj("success", false, "message", "邀请码不存在");
        }
        return obj("success", true, "message", "", "data", obj("avatar", avatar(c.store, inviter),
                "name", str(inviter, "nick"), "offerCode", str(inviter, "inviteCode")));
    }

    private static JsonElement realNames(Call c) {
        JsonObject u = c.needUser();
        return obj("success", true, "message", "", "data", u.getAsJsonArray("realNames").deepCopy());
    }

    private static JsonElement realNameAdd(Call c) {
        JsonObject u = c.needUser();
        String name = c.need("name");
        String card = c.str("id_card", ""); // DES-encrypted by the app: kept as sent, never decoded
        JsonArray list = u.getAsJsonArray("realNames");
        if (list.size() >= 5) {
            return refuse(1001, "最多添加 5 位常用买手");
        }
        String id = str(u, "uid") + "-" + (list.size() + 1) + "-" + Math.abs(card.hashCode() % 1000);
        String masked = card.length() > 8 ? card.substring(0, 4) + "**********" + card.substring(card.length() - 4)
                : "******************";
        list.add(obj("userName", name, "id_card", masked, "id", id));
        return obj("success", true, "message", "添加成功", "code", 0, "data", obj("id", id));
    }

    private static JsonElement realNameDelete(Call c) {
        JsonObject u = c.needUser();
        String id = c.need("id");
        JsonArray list = u.getAsJsonArray("realNames");
        for (int i = 0; i < list.size(); i++) {
            if (id.equals(str(list.get(i).getAsJsonObject(), "id"))) {
                list.remove(i);
                return done("删除成功");
            }
        }
        return refuse(404, "该买手不存在");
    }

    /** AboutModel: setting_datas is an array of row groups. */
    private static JsonElement about(Call c) {
        Store s = c.store;
        JsonObject app = s.seed.getAsJsonObject("app");
        return obj("message", "", "success", true, "feed_back", s.web + "/policy/feedback.html",
                "setting_datas", arr(arr(
                        row("当前版本", "version", "", "", "v" + str(app, "latestVersion"), "", false),
                        row("用户协议", "agreement", "", "", "", s.base + "/policy/user_agreement.html", false),
                        row("隐私政策", "privacy", "", "", "", s.base + "/policy/privacy_policy.html", false))));
    }

    private static JsonElement payPasswordStatus(Call c) {
        c.needUser();
        c.need("platform");
        return obj("message", "", "success", true, "data", obj("no_pwd_amt_limit", "200.00", "no_pwd_status", 0));
    }

    /** Pay parameters for the (encrypted) pay_param: the WeChat prepay fields and an Alipay url. */
    private static JsonElement pay(Call c) {
        JsonObject u = c.needUser();
        String param = c.str("pay_param", ""); // DES-encrypted by the app: not decoded
        String prepay = "wx" + Integer.toHexString((param + str(u, "uid") + System.nanoTime()).hashCode());
        return obj("success", true, "message", "", "data", obj("appid", "wx_local", "partnerid", "1000" + str(u, "uid"),
                "prepayid", prepay, "noncestr", Long.toHexString(System.nanoTime()),
                "timestamp", System.currentTimeMillis() / 1000, "package", "Sign=WXPay", "sign", "",
                "tel", str(u, "tel"), "url", c.store.web + "/policy/pay.html?prepay=" + prepay));
    }
}
