// Backend replacement (stubs/server): the in-memory data of the backend and its small records.
package lessonbike.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Data {
    private int seq = 100;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, User> phones = new HashMap<>(), tokens = new HashMap<>();
    final Map<Integer, Item> items = new LinkedHashMap<>();
    final List<Msg> msgs = new ArrayList<>();
    final Map<Integer, String[]> systemMessages = new HashMap<>();
    final Map<String, Upload> files = new HashMap<>();
    final List<String[]> feedback = new ArrayList<>(), reports = new ArrayList<>();
    final Map<Integer, String> guideTypes = new LinkedHashMap<>();
    final List<Map<String, Object>> ads = new ArrayList<>();
    int auditReward = 5, vipPrice = 30;
    double feeRate = 0.01;

    int next() {
        return ++seq;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    User user(String id) {
        try {
            return users.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    Item item(String id, String kind) {
        Item it;
        try {
            it = items.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            it = null;
        }
        if (it == null || !it.kind.equals(kind)) {
            throw new Backend.Fail(404, "内容不存在或已删除");
        }
        return it;
    }

    void message(User to, int type, int messageId, String content) {
        msgs.add(new Msg(next(), to.id, type, messageId, content));
    }

    void system(User to, String title, String content) {
        int id = next();
        systemMessages.put(id, new String[]{String.valueOf(to.id), title, content, now()});
        message(to, 11, id, title);
    }

    static void record(List<Map<String, Object>> list, int num, String content) {
        list.add(Backend.m("num", Math.abs(num), "time", now(), "content", content, "status", num < 0 ? -1 : 1));
    }

    static class Item {
        final int id;
        final String kind, time = now();
        final User owner;
        final Map<String, String> f;
        final Map<String, Integer> n = new HashMap<>();
        final List<String> pics;
        final List<Join> joins = new ArrayList<>();
        final List<Note> comments = new ArrayList<>(), posts = new ArrayList<>();
        final Set<Integer> auditors = new LinkedHashSet<>();
        User receiver;
        boolean rewardPaid;

        Item(int id, String kind, User owner, Map<String, String> f, List<String> pics) {
            this.id = id;
            this.kind = kind;
            this.owner = owner;
            this.f = f;
            this.pics = pics;
        }

        int num(String k) {
            Integer v = n.get(k);
            return v == null ? 0 : v;
        }

        boolean joined(User u) {
            for (Join j : joins) {
                if (j.user == u) {
                    return true;
                }
            }
            return false;
        }
    }

    static class Join {
        final User user;
        final String tel, qq, email, time = now();

        Join(User user, String tel, String qq, String email) {
            this.user = user;
            this.tel = tel;
            this.qq = qq;
            this.email = email;
        }
    }

    static class Note {
        final int id, type;
        final User user;
        final String content, time = now();
        final List<String> pics;

        Note(int id, User user, int type, String content, List<String> pics) {
            this.id = id;
            this.user = user;
            this.type = type;
            this.content = content;
            this.pics = pics;
        }
    }

    static class Msg {
        final int id, userId, type, messageId;
        final String content, time = now();
        int status;

        Msg(int id, int userId, int type, int messageId, String content) {
            this.id = id;
            this.userId = userId;
            this.type = type;
            this.messageId = messageId;
            this.content = content;
        }
    }

    static class Upload {
        final String name, fileName, type;
        final byte[] bytes;

        Upload(String name, String fileName, String type, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.type = type;
            this.bytes = bytes;
        }
    }
}
