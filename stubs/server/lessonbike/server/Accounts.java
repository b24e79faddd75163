// Backend replacement (stubs/server): users and login, profile, follows, membership and daily
// sign-in, coins and money, Alipay order strings, messages.
package lessonbike.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static lessonbike.server.Backend.m;
import static lessonbike.server.Backend.need;
import static lessonbike.server.Backend.newest;
import static lessonbike.server.Backend.page;

/**
 * register binds each cmg/ path to a handler that reads text parameters through q.p or q.num and
 * usually resolves the acting user with b.authAs, given the parameter that names that user. The
 * handler then changes the in-memory Data and User objects, sets q.msg, and returns a map, a page
 * of rows, an Html page or null; a refusal throws Backend.Fail with a number and a text. Login
 * takes two calls in order: sendCode issues a six-digit code and a pending token, and login must
 * match both. The token stays the same over repeated sendCode calls while each call makes a new
 * code. After a match, login clears the code and token and maps the token to the user in d.tokens.
 * Following updates both sides at once, the follower's follows and the followed user's fans.
 */
final class Accounts {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final long DAY = 24L * 3600 * 1000;

    private Accounts() {
    }

    static String code() {
        return String.valueOf(100000 + RANDOM.nextInt(900000));
    }

    /** Creates the user if new, sends (prints) a code and returns the token the login will activate. */
    static String sendCode(Backend b, String tel) {
        if (!tel.matches("1\\d{10}")) {
            throw new Backend.Fail(400, "请输入正确的手机号");
        }
        User u = b.d.phones.get(tel);
        if (u == null) {
            u = new User(b.d.next(), tel);
            b.d.users.put(u.id, u);
            b.d.phones.put(tel, u);
        }
        u.code = code();
        u.lastCode = u.code;
        System.out.println("SMS to " + tel + ": " + u.code);
        if (u.pendingToken == null) {
            u.pendingToken = UUID.randomUUID().toString().replace("-", "");
        }
        return u.pendingToken;
    }

    static User login(Backend b, String tel, String code, String token) {
        User u = b.d.phones.get(tel);
        if (u == null || u.code == null || !u.code.equals(code)) {
            throw new Backend.Fail(500, "验证码错误");
        }
        if (token == null || !token.equals(u.pendingToken)) {
            throw new Backend.Fail(500, "请重新获取验证码");
        }
        u.code = null;
        u.pendingToken = null;
        b.d.tokens.put(token, u);
        return u;
    }

    static void register(final Backend b) {
        final Data d = b.d;
        b.on("cmg/user/getIdentityCode", q -> {
            String token = sendCode(b, q.p("tel"));
            q.msg = "验证码已发送";
            return m("token", token);
        });
        b.on("cmg/user/phoneLogin", q -> {
            User u = login(b, q.p("tel"), q.p("identityCode"), q.token);
            q.msg = "登录成功";
            return m("id", u.id, "token", q.token);
        });
        b.on("cmg/user/logout", q -> {
            b.authAs(q, "userId");
            d.tokens.remove(q.token);
            q.msg = "已退出登录";
            return null;
        });
        b.on("cmg/user/getUserDetail", q -> {
            User u = b.authAs(q, "userId");
            Map<String, Object> r = Backend.who(u);
            r.putAll(m("id", u.id, "phone", u.phone, "school", u.school, "company", u.company, "education", u.education,
                    "educationStatus", u.educationStatus, "coinNum", u.coins, "money", u.money,
                    "attentionNum", u.follows.size(), "fansNum", u.fans.size(), "vipStatus", u.isVip() ? 1 : 0));
            return r;
        });
        b.on("cmg/user/getUserInfo", q -> {
            User me = b.authAs(q, "myUserId"), u = b.user(q.p("userId"), true);
            Map<String, Object> r = Backend.who(u);
            r.putAll(m("id", u.id, "education", u.education, "educationStatus", u.educationStatus,
                    "attentionNum", u.follows.size(), "fansNum", u.fans.size(),
                    "attentionStatus", me.follows.contains(u.id) ? 1 : 0));
            return r;
        });
        b.on("cmg/user/updateName", q -> {
            b.authAs(q, "userId").nickName = need(q.p("nickName"), "请输入昵称");
            return changed(q);
        });
        b.on("cmg/user/updateIntroduction", q -> {
            b.authAs(q, "userId").introduction = orNull(q.p("introduction"));
            return changed(q);
        });
        b.on("cmg/user/updateSchool", q -> {
            b.authAs(q, "userId").school = orNull(q.p("school"));
            return changed(q);
        });
        b.on("cmg/user/updateCompany", q -> {
            b.authAs(q, "userId").company = orNull(q.p("company"));
            return changed(q);
        });
        b.on("cmg/user/updateHead", q -> {
            User u = b.authAs(q, "userId");
            if (q.files.isEmpty()) {
                throw new Backend.Fail(400, "请选择头像图片");
            }
            u.head = b.save(q.files.get(0));
            return changed(q);
        });
        b.on("cmg/user/verified", q -> {
            User u = b.authAs(q, "userId");
            String name = need(q.p("name"), "请输入真实姓名");
            if (q.files.size() < 2) {
                throw new Backend.Fail(400, "请上传身份证正反面照片");
            }
            u.realName = name;
            u.papers.addAll(b.saveAll(q));
            u.verifiedStatus = 2;
            q.msg = "提交成功，请等待审核";
            return null;
        });
        b.on("cmg/user/education", q -> {
            User u = b.authAs(q, "userId");
            u.education = need(q.p("education"), "请输入学历");
            u.papers.addAll(b.saveAll(q));
            u.educationStatus = q.files.isEmpty() ? 0 : 2;
            q.msg = "提交成功";
            return null;
        });
        b.on("cmg/user/feedback", q -> {
            String content = need(q.p("content"), "请输入内容");
            d.feedback.add(new String[]{q.p("userId"), q.p("tel"), content, Data.now()});
            User u = d.user(q.p("userId"));
            if (u != null) {
                d.system(u, "反馈已收到", "感谢您的反馈：" + content);
            }
            q.msg = "提交成功";
            return null;
        });
        b.on("cmg/user/payAttention", q -> {
            User me = b.authAs(q, "myUserId"), u = b.user(q.p("userId"), true);
            if (u == me || me.follows.contains(u.id)) {
                throw new Backend.Fail(400, u == me ? "不能关注自己" : "您已关注");
            }
            me.follows.add(u.id);
            u.fans.add(me.id);
            d.message(u, 1, me.id, me.nickName + "关注了你");
            q.msg = "关注成功";
            return null;
        });
        b.on("cmg/user/cancelAttention", q -> {
            User me = b.authAs(q, "myUserId"), u = b.user(q.p("userId"), true);
            if (!me.follows.remove(u.id)) {
                throw new Backend.Fail(400, "您还没有关注");
            }
            u.fans.remove(me.id);
            q.msg = "已取消关注";
            return null;
        });
        b.on("cmg/my/fans", q -> page(people(d, b.authAs(q, "userId").fans), q));
        b.on("cmg/my/attention", q -> page(people(d, b.authAs(q, "userId").follows), q));

        b.on("cmg/vip/getInfo", q -> {
            User u = b.authAs(q, "userId");
            long left = u.vipUntil - System.currentTimeMillis();
            return m("vipStatus", u.isVip() ? 1 : 0, "days", u.isVip() ? (left + DAY - 1) / DAY : 0, "price", d.vipPrice);
        });
        b.on("cmg/vip/signDetail", q -> {
            User u = b.authAs(q, "userId");
            Calendar c = Calendar.getInstance();
            String today = day(c);
            c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
            List<Object> week = new ArrayList<>();
            for (int i = 1; i <= 7; i++, c.add(Calendar.DAY_OF_MONTH, 1)) {
                String day = day(c);
                week.add(m("day", day, "status", u.signedDays.contains(day) ? 1 : 0, "weekend", i, "today", day.equals(today) ? 1 : 0));
            }
            return m("signStatus", week);
        });
        b.on("cmg/vip/sign", q -> {
            User u = b.authAs(q, "userId");
            String today = day(Calendar.getInstance());
            if (!u.isVip()) {
                throw new Backend.Fail(506, "您还不是会员，开通会员后才能签到");
            }
            if (!q.p("day").isEmpty() && !q.p("day").equals(today)) {
                throw new Backend.Fail(400, "只能签到今天");
            }
            if (!u.signedDays.add(today)) {
                throw new Backend.Fail(507, "今天已经签到过了");
            }
            u.coins += 1;
            Data.record(u.coinRecords, 1, "每日签到");
            q.msg = "签到成功";
            return null;
        });

        b.on("cmg/alipay/createVipOrder", q -> {
            User u = b.authAs(q, "userId");
            q.msg = "下单成功";
            return m("orderstr", b.order(u, "开通会员", String.valueOf(d.vipPrice)));
        });
        b.on("cmg/alipay/createOrder", q -> {
            User u = b.authAs(q, "userId");
            q.msg = "下单成功";
            return m("orderstr", b.order(u, "充值小蘑菇", amount(q.p("money"))));
        });
        b.on("cmg/alipay/order", q -> {
            User u = d.user(q.p("userId"));
            String money = amount(q.p("money"));
            return new Backend.Html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>充值订单</title></head><body>"
                    + "<h3>充值订单</h3><p>用户：" + (u == null ? "未知用户" : esc(u.nickName) + "（" + u.id + "）") + "</p>"
                    + "<p>金额：￥" + money + "</p><p>商品：小蘑菇 × " + money + "</p>"
                    + "<p>订单号：" + b.orderNo() + "</p><p>请在支付宝中完成支付。</p></body></html>");
        });
        b.on("cmg/money/bill", q -> page(newest(b.authAs(q, "userId").coinRecords), q));
        b.on("cmg/money/moneyRecord", q -> page(newest(b.authAs(q, "userId").moneyRecords), q));
        b.on("cmg/money/feeRate", q -> m("rate", d.feeRate));
        b.on("cmg/money/getCode", q -> {
            User u = b.authAs(q, "userId");
            u.withdrawCode = code();
            System.out.println("Withdrawal code for user " + u.id + " (" + u.phone + "): " + u.withdrawCode);
            q.msg = "验证码已发送";
            return null;
        });
        b.on("cmg/alipay/withdraw", q -> {
            User u = b.authAs(q, "userId");
            if (u.withdrawCode == null || !u.withdrawCode.equals(q.p("code"))) {
                throw new Backend.Fail(504, "验证码错误");
            }
            String account = need(q.p("account"), "请输入账号"), name = need(q.p("name"), "请输入收款人姓名");
            int money = q.num("money", 0);
            if (money <= 0) {
                throw new Backend.Fail(400, "请选择提现金额");
            }
            if (money > u.money) {
                throw new Backend.Fail(505, "余额不足");
            }
            String fee = BigDecimal.valueOf(money).multiply(BigDecimal.valueOf(d.feeRate)).setScale(2, RoundingMode.HALF_UP).toPlainString();
            u.money -= money;
            u.withdrawCode = null;
            Data.record(u.moneyRecords, -money, "提现到支付宝" + account + "（" + name + "，手续费" + fee + "元）");
            d.system(u, "提现申请已提交", "您提现" + money + "元到支付宝" + account + "的申请已提交，手续费" + fee + "元。");
            q.msg = "提现申请已提交";
            return null;
        });

        b.on("cmg/message/getList", q -> {
            User u = b.authAs(q, "userId");
            List<Object> rows = new ArrayList<>();
            for (Data.Msg x : newest(d.msgs)) {
                if (x.userId == u.id) {
                    rows.add(m("id", x.id, "type", x.type, "messageId", x.messageId, "content", x.content, "time", x.time, "status", x.status));
                }
            }
            return page(rows, q);
        });
        b.on("cmg/message/read", q -> {
            msg(d, b.authAs(q, "userId"), q.p("id"), false).status = 1;
            return null;
        });
        b.on("cmg/message/delete", q -> {
            msg(d, b.authAs(q, "userId"), q.p("id"), true);
            q.msg = "删除成功";
            return null;
        });
        b.on("cmg/user/systemMessage", q -> {
            User u = b.authAs(q, "userId");
            String[] s = d.systemMessages.get(q.num("id", 0));
            if (s == null || !s[0].equals(String.valueOf(u.id))) {
                throw new Backend.Fail(404, "消息不存在");
            }
            return m("id", q.num("id", 0), "title", s[1], "content", s[2], "time", s[3]);
        });
    }

    private static Object changed(Backend.Req q) {
        q.msg = "修改成功";
        return null;
    }

    private static String orNull(String v) {
        return v.isEmpty() ? null : v;
    }

    private static String day(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private static String amount(String v) {
        try {
            BigDecimal a = new BigDecimal(v);
            if (a.signum() > 0) {
                return a.stripTrailingZeros().toPlainString();
            }
        } catch (NumberFormatException e) {
            // falls through
        }
        throw new Backend.Fail(400, "请输入正确的金额");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static List<Object> people(Data d, Iterable<Integer> ids) {
        List<Object> rows = new ArrayList<>();
        for (Integer id : ids) {
            rows.add(Backend.who(d.users.get(id)));
        }
        return newest(rows);
    }

    private static Data.Msg msg(Data d, User u, String id, boolean remove) {
        for (Iterator<Data.Msg> it = d.msgs.iterator(); it.hasNext(); ) {
            Data.Msg x = it.next();
            if (String.valueOf(x.id).equals(id) && x.userId == u.id) {
                if (remove) {
                    it.remove();
                }
                return x;
            }
        }
        throw new Backend.Fail(404, "消息不存在");
    }
}
