// Backend replacement (stubs/server): what the publish screens send (guidance requests, jobs and
// internships, projects, lectures, round tables), its lists and details, and the actions on it:
// sign-ups, notices, comments, answers, task acceptance, audits, my lists.
package lessonbike.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static lessonbike.server.Backend.m;
import static lessonbike.server.Backend.need;
import static lessonbike.server.Backend.newest;
import static lessonbike.server.Backend.page;

final class Posts {
    private static final String[] JOB = {"name", "salary", "projectName", "city", "companyIntroduction", "tel", "email",
            "address", "education", "experience", "positionIntroduction", "endTime"};
    private static final String[] PROJECT = {"name", "salary", "projectName", "city", "projectIntroduction", "tel", "email",
            "address", "education", "experience", "positionIntroduction", "endTime"};
    private static final List<String> KINDS = Arrays.asList("guide", "employ", "project", "lecture", "discuss");
    private final Backend b;
    private final Data d;

    private Posts(Backend b) {
        this.b = b;
        this.d = b.d;
    }

    static void register(Backend b) {
        new Posts(b).routes();
    }

    private void routes() {
        b.on("cmg/guide/getType", q -> {
            List<Object> types = new ArrayList<>();
            for (Map.Entry<Integer, String> e : d.guideTypes.entrySet()) {
                types.add(m("guideTypeId", e.getKey(), "guideTypeName", e.getValue()));
            }
            return m("typeList", types);
        });
        b.on("cmg/home/getAds", q -> m("adList", d.ads));
        b.on("cmg/guide/getAuditReward", q -> m("money", d.auditReward));

        // guidance requests
        b.on("cmg/guide/alipayPublish", q -> {
            User u = b.authAs(q, "userId");
            need(q.p("title"), "请输入标题");
            need(q.p("content"), "请输入指导需求");
            int reward = q.num("reward", 0), date = q.num("date", 0), type = q.num("guideTypeId", 0);
            if (reward <= 0 || date <= 0 || !d.guideTypes.containsKey(type)) {
                throw new Backend.Fail(400, reward <= 0 ? "请输入咨询费" : date <= 0 ? "请选择指导时间" : "请选择指导类型");
            }
            if (u.coins < reward) {
                throw new Backend.Fail(503, "小蘑菇不足，请先充值");
            }
            u.coins -= reward;
            Data.Item it = add(q, "guide", u, new String[]{"title", "content"},
                    "guideTypeId", type, "reward", reward, "date", date, "audit", "1".equals(q.p("audit")) ? 1 : 0);
            Data.record(u.coinRecords, -reward, "发布需求《" + title(it) + "》");
            q.msg = "发布成功";
            return m("orderstr", b.order(u, "发布需求", String.valueOf(reward)), "id", it.id);
        });
        b.on("cmg/guide/getList", q -> {
            int type = q.num("guideTypeId", 0);
            List<Object> rows = new ArrayList<>();
            for (Data.Item it : all("guide")) {
                if (type == 0 || it.num("guideTypeId") == type) {
                    rows.add(view(it, null));
                }
            }
            return page(rows, q);
        });
        b.on("cmg/guide/getDetail", q -> view(d.item(q.p("id"), "guide"), d.user(q.p("userId"))));
        b.on("cmg/guide/getEvaluates", q -> page(notes(newest(d.item(q.p("id"), "guide").comments)), q));
        b.on("cmg/guide/evaluate", q -> comment(q, "guide", 8, "评论了您的需求"));
        b.on("cmg/guide/receive", q -> {
            User u = b.authAs(q, "userId");
            Data.Item it = d.item(q.p("id"), "guide");
            if (it.owner == u) {
                throw new Backend.Fail(400, "不能接自己发布的需求");
            }
            if (it.receiver != null) {
                throw new Backend.Fail(510, "该需求已被接单");
            }
            it.receiver = u;
            d.message(it.owner, 4, it.id, u.nickName + "接了您的需求《" + title(it) + "》");
            q.msg = "接单成功";
            return null;
        });
        b.on("cmg/guide/alipayAudit", q -> {
            User u = b.authAs(q, "userId");
            Data.Item it = d.item(q.p("id"), "guide");
            if (it.num("audit") != 1 || it.receiver == null || it.owner == u || it.receiver == u) {
                throw new Backend.Fail(400, it.receiver == null ? "该需求还未被接单" : "您不能旁听该需求");
            }
            if (it.auditors.contains(u.id)) {
                throw new Backend.Fail(509, "您已在旁听");
            }
            if (u.coins < d.auditReward) {
                throw new Backend.Fail(503, "小蘑菇不足，请先充值");
            }
            u.coins -= d.auditReward;
            Data.record(u.coinRecords, -d.auditReward, "旁听《" + title(it) + "》");
            it.owner.money += d.auditReward;
            Data.record(it.owner.moneyRecords, d.auditReward, "旁听收益《" + title(it) + "》");
            it.auditors.add(u.id);
            d.message(it.owner, 8, it.id, u.nickName + "旁听了您的需求《" + title(it) + "》");
            q.msg = "旁听成功";
            return m("orderstr", b.order(u, "旁听", String.valueOf(d.auditReward)));
        });
        b.on("cmg/guide/getDemandInfoList", q -> {
            User u = b.authAs(q, "userId");
            Data.Item it = d.item(q.p("guideDemandId"), "guide");
            int status = it.owner == u ? 1 : it.receiver == u ? 2 : it.auditors.contains(u.id) ? 3 : 0;
            if (status == 0) {
                throw new Backend.Fail(400, "旁听后才能查看回答");
            }
            Map<String, Object> r = page(notes(it.posts), q);
            r.put("userStatus", status);
            return r;
        });
        b.on("cmg/guide/answer", q -> {
            User u = b.authAs(q, "userId");
            Data.Item it = d.item(q.p("guideDemandId"), "guide");
            if (q.p("content").isEmpty() && q.files.isEmpty()) {
                throw new Backend.Fail(400, "请输入内容");
            }
            int type;
            if (it.owner == u && it.receiver != null) {
                type = 1;
                d.message(it.receiver, 7, it.id, u.nickName + "追问了需求《" + title(it) + "》");
            } else if (it.receiver == u) {
                type = 2;
                if (!it.rewardPaid) {
                    it.rewardPaid = true;
                    u.money += it.num("reward");
                    Data.record(u.moneyRecords, it.num("reward"), "咨询费《" + title(it) + "》");
                }
                d.message(it.owner, 6, it.id, u.nickName + "回答了您的需求《" + title(it) + "》");
            } else {
                throw new Backend.Fail(400, it.owner == u ? "还没有人接单" : "您不能回答该需求");
            }
            it.posts.add(new Data.Note(d.next(), u, type, q.p("content"), b.saveAll(q)));
            q.msg = "提交成功";
            return null;
        });

        // jobs and internships
        b.on("cmg/employ/publish", q -> {
            User u = b.authAs(q, "userId");
            int type = q.num("employTypeId", 0);
            if (type != 1 && type != 2) {
                throw new Backend.Fail(400, "请选择类型");
            }
            need(q.p("name"), "请输入职位名称");
            add(q, "employ", u, JOB, "employTypeId", type, "peopleNum", q.num("peopleNum", 0));
            q.msg = "发布成功";
            return null;
        });
        b.on("cmg/employ/getList", q -> {
            int type = q.num("employTypeId", 0);
            List<Object> rows = new ArrayList<>();
            for (Data.Item it : all("employ")) {
                if ((type == 0 || it.num("employTypeId") == type) && inCity(it, q)) {
                    rows.add(view(it, null));
                }
            }
            return page(rows, q);
        });
        b.on("cmg/employ/getDetail", q -> view(d.item(q.p("id"), "employ"), null));
        b.on("cmg/employ/report", q -> {
            User u = b.authAs(q, "userId");
            Data.Item it = d.item(q.p("employInfoId"), "employ");
            String reason = need(q.p("reason"), "请输入举报内容");
            d.reports.add(new String[]{String.valueOf(u.id), String.valueOf(it.id), reason, Data.now()});
            d.system(u, "举报已受理", "您对《" + title(it) + "》的举报已收到，我们会尽快核实。");
            q.msg = "举报成功";
            return null;
        });

        // projects (typeId 1 enterprise practice, 2 research) and lectures
        b.on("cmg/project/publish", q -> {
            User u = b.authAs(q, "userId");
            int type = q.num("typeId", 0);
            if (type != 1 && type != 2) {
                throw new Backend.Fail(400, "项目类型错误");
            }
            need(q.p("name"), "请输入名称");
            add(q, "project", u, PROJECT, "typeId", type, "coinNum", q.num("coinNum", 0), "quota", q.num("quota", 0),
                    "peopleNum", q.num("peopleNum", 0));
            q.msg = "发布成功";
            return null;
        });
        b.on("cmg/project/getDetail", q -> view(d.item(q.p("id"), "project"), d.user(q.p("userId"))));
        b.on("cmg/project/join", q -> join(q, "project"));
        b.on("cmg/message/projectJoin", q -> page(signUps(own(q, "id", "project")), q));
        b.on("cmg/lecture/publish", q -> {
            User u = b.authAs(q, "userId");
            need(q.p("title"), "请输入讲座名称");
            add(q, "lecture", u, new String[]{"title", "content", "tel", "email", "startTime", "endTime"},
                    "fee", q.num("fee", 0), "num", q.num("num", 0), "type", q.num("type", 0));
            q.msg = "发布成功";
            return null;
        });
        b.on("cmg/lecture/getDetail", q -> view(d.item(q.p("id"), "lecture"), d.user(q.p("userId"))));
        b.on("cmg/lecture/join", q -> join(q, "lecture"));
        b.on("cmg/message/lectureJoin", q -> page(signUps(own(q, "id", "lecture")), q));
        b.on("cmg/lecture/sendMessage", q -> {
            Data.Item it = own(q, "id", "1".equals(q.p("type")) ? "lecture" : "project");
            String content = need(q.p("content"), "请输入通知内容");
            for (Data.Join j : it.joins) {
                d.message(j.user, 5, it.owner.id, "《" + title(it) + "》通知：" + content);
            }
            q.msg = "发送通知成功";
            return null;
        });
        b.on("cmg/vip/getList", q -> {
            int type = q.num("typeId", 0);
            String kind = type == 1 || type == 2 ? "project" : type == 3 ? "lecture" : type == 4 ? "discuss" : null;
            if (kind == null) {
                throw new Backend.Fail(400, "类型错误");
            }
            List<Object> rows = new ArrayList<>();
            for (Data.Item it : all(kind)) {
                if (!kind.equals("project") || it.num("typeId") == type && inCity(it, q)) {
                    rows.add(view(it, null));
                }
            }
            return page(rows, q);
        });

        // round tables
        b.on("cmg/discuss/publish", q -> {
            User u = b.authAs(q, "userId");
            need(q.p("title"), "请输入讨论标题");
            add(q, "discuss", u, new String[]{"title", "content"});
            q.msg = "发布成功";
            return null;
        });
        b.on("cmg/discuss/getDetail", q -> view(d.item(q.p("id"), "discuss"), d.user(q.p("userId"))));
        b.on("cmg/discuss/getEvaluates", q -> page(notes(newest(d.item(q.p("id"), "discuss").comments)), q));
        b.on("cmg/discuss/evaluate", q -> comment(q, "discuss", 10, "评论了您的圆桌讨论"));

        // my lists
        b.on("cmg/my/demandList", q -> {
            User u = b.authAs(q, "userId");
            List<Object> rows = new ArrayList<>();
            for (Data.Item it : all("guide")) {
                if (it.owner == u) {
                    rows.add(view(it, u));
                }
            }
            return page(rows, q);
        });
        b.on("cmg/my/auditList", q -> {
            User u = b.authAs(q, "userId");
            List<Object> rows = new ArrayList<>();
            for (Data.Item it : all("guide")) {
                if (it.auditors.contains(u.id)) {
                    rows.add(view(it, u));
                }
            }
            return page(rows, q);
        });
        b.on("cmg/message/auditList", q -> {
            List<Object> rows = new ArrayList<>();
            for (Integer id : own(q, "id", "guide").auditors) {
                rows.add(Backend.who(d.users.get(id)));
            }
            return page(newest(rows), q);
        });
        b.on("cmg/my/delDemand", q -> remove(q, own(q, "id", "guide")));
        b.on("cmg/my/delMyPublish", q -> {
            int type = q.num("typeId", 0);
            return remove(q, own(q, "id", KINDS.get(type >= 1 && type <= 5 ? type - 1 : 4)));
        });
        b.on("cmg/my/myPublish", q -> mine(q, false));
        b.on("cmg/my/myJoin", q -> mine(q, true));
    }

    /** Items of one kind, newest first. */
    private List<Data.Item> all(String kind) {
        List<Data.Item> l = new ArrayList<>();
        for (Data.Item it : d.items.values()) {
            if (it.kind.equals(kind)) {
                l.add(it);
            }
        }
        return newest(l);
    }

    private Data.Item add(Backend.Req q, String kind, User owner, String[] texts, Object... nums) {
        Map<String, String> f = new LinkedHashMap<>();
        for (String k : texts) {
            f.put(k, q.p(k));
        }
        Data.Item it = new Data.Item(d.next(), kind, owner, f, b.saveAll(q));
        for (int i = 0; i < nums.length; i += 2) {
            it.n.put((String) nums[i], (Integer) nums[i + 1]);
        }
        d.items.put(it.id, it);
        return it;
    }

    /** The item named by the parameter, which the token's user (= userId) must own. */
    private Data.Item own(Backend.Req q, String key, String kind) {
        User u = b.authAs(q, "userId");
        Data.Item it = d.item(q.p(key), kind);
        if (it.owner != u) {
            throw new Backend.Fail(400, "这不是您发布的内容");
        }
        return it;
    }

    private static String title(Data.Item it) {
        return it.f.containsKey("title") ? it.f.get("title") : it.f.get("name");
    }

    private static boolean inCity(Data.Item it, Backend.Req q) {
        String c = q.p("city");
        return c.isEmpty() || c.equals("全国") || c.equals(it.f.get("city"));
    }

    /** An item as lists and details read it, with the state of the viewer (null for none). */
    private Map<String, Object> view(Data.Item it, User viewer) {
        Map<String, Object> r = m("id", it.id, "userId", it.owner.id, "userid", it.owner.id, "nickName", it.owner.nickName,
                "head", it.owner.head, "verifiedStatus", it.owner.verifiedStatus, "time", it.time, "pics", it.pics);
        r.putAll(it.f);
        r.putAll(it.n);
        if (it.kind.equals("guide")) {
            r.put("guideTypeName", d.guideTypes.get(it.num("guideTypeId")));
            r.put("status", it.receiver == null ? 0 : 1);
            r.put("receiverStatus", viewer != null && it.receiver == viewer ? 1 : 0);
            r.put("auditStatus", viewer != null && it.auditors.contains(viewer.id) ? 1 : 0);
        } else if (it.kind.equals("project") || it.kind.equals("lecture")) {
            r.put("vipFee", it.num(it.kind.equals("project") ? "coinNum" : "fee"));
            r.put("nowNum", it.joins.size());
            r.put("joinStatus", viewer != null && it.joined(viewer) ? 1 : 0);
            r.put("type", it.kind.equals("project") ? it.num("typeId") : it.num("type"));
            r.put("typeId", it.kind.equals("project") ? it.num("typeId") : 3);
        } else if (it.kind.equals("discuss")) {
            Set<Integer> people = new HashSet<>();
            for (Data.Note c : it.comments) {
                people.add(c.user.id);
            }
            r.putAll(m("num", people.size(), "typeId", 4, "guideTypeName", "圆桌讨论", "date", 0, "reward", 0));
        }
        return r;
    }

    private static List<Object> notes(List<Data.Note> notes) {
        List<Object> rows = new ArrayList<>();
        for (Data.Note c : notes) {
            Map<String, Object> r = Backend.who(c.user);
            r.putAll(m("id", c.id, "evaluateId", c.id, "type", c.type, "content", c.content, "time", c.time, "pics", c.pics));
            rows.add(r);
        }
        return rows;
    }

    private static List<Object> signUps(Data.Item it) {
        List<Object> rows = new ArrayList<>();
        for (Data.Join j : newest(it.joins)) {
            Map<String, Object> r = Backend.who(j.user);
            r.putAll(m("tel", j.tel, "qq", j.qq, "email", j.email, "time", j.time));
            rows.add(r);
        }
        return rows;
    }

    private Object comment(Backend.Req q, String kind, int type, String what) {
        User u = b.authAs(q, "userId");
        Data.Item it = d.item(q.p("id"), kind);
        it.comments.add(new Data.Note(d.next(), u, 0, need(q.p("content"), "请输入评论内容"), new ArrayList<String>()));
        if (it.owner != u) {
            d.message(it.owner, type, it.id, u.nickName + what + "《" + title(it) + "》");
        }
        q.msg = "评论成功";
        return null;
    }

    private Object join(Backend.Req q, String kind) {
        User u = b.authAs(q, "userId");
        Data.Item it = d.item(q.p("id"), kind);
        boolean lecture = kind.equals("lecture");
        int price = it.num(lecture ? "fee" : "coinNum"), quota = it.num(lecture ? "num" : "quota");
        if (it.owner == u) {
            throw new Backend.Fail(400, "不能报名自己发布的内容");
        }
        if (it.joined(u)) {
            throw new Backend.Fail(509, "您已报名");
        }
        if (quota > 0 && it.joins.size() >= quota) {
            throw new Backend.Fail(508, "名额已满");
        }
        String tel = need(q.p("tel"), "请输入手机号");
        if (u.coins < price) {
            throw new Backend.Fail(503, "小蘑菇不足，请先充值");
        }
        u.coins -= price;
        if (price > 0) {
            Data.record(u.coinRecords, -price, "报名《" + title(it) + "》");
        }
        it.joins.add(new Data.Join(u, tel, q.p("qq"), q.p("email")));
        d.message(it.owner, lecture ? 9 : it.num("typeId") == 1 ? 2 : 3, it.id, u.nickName + "报名了《" + title(it) + "》");
        q.msg = "报名成功";
        return null;
    }

    private Object remove(Backend.Req q, Data.Item it) {
        if (it.kind.equals("guide") && !it.rewardPaid) {
            it.owner.coins += it.num("reward");
            Data.record(it.owner.coinRecords, it.num("reward"), "删除需求退还《" + title(it) + "》");
        }
        d.items.remove(it.id);
        q.msg = "删除成功";
        return null;
    }

    /** What the user published, or took part in (tasks taken, sign-ups, round-table comments). */
    private Object mine(Backend.Req q, boolean joined) {
        User u = b.user(q.p("userId"), true);
        List<Object> rows = new ArrayList<>();
        for (Data.Item it : newest(new ArrayList<>(d.items.values()))) {
            boolean in = !joined ? it.owner == u : it.receiver == u || it.joined(u) || commented(it, u);
            if (in) {
                int typeId = KINDS.indexOf(it.kind) + 1;
                int sub = it.num(it.kind.equals("employ") ? "employTypeId" : "typeId");
                String[] names = {"指导需求", sub == 1 ? "招聘" : "实习", sub == 1 ? "项目实践" : "科研项目", "知识讲座", "圆桌讨论"};
                rows.add(m("typeId", typeId, "subTypeId", sub, "typeName", names[typeId - 1], "id", it.id, "time", it.time, "title", title(it)));
            }
        }
        return page(rows, q);
    }

    private static boolean commented(Data.Item it, User u) {
        if (it.kind.equals("discuss")) {
            for (Data.Note c : it.comments) {
                if (c.user == u) {
                    return true;
                }
            }
        }
        return false;
    }
}
