// Backend replacement (stubs/server): one user of the in-memory backend. Public so that tests can
// give a user coins, money or membership, which the billing stand-in never pays for.
package lessonbike.server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class User {
    public final int id;
    public final String phone;
    public String nickName, head, introduction, school, company, education, realName;
    public int educationStatus, verifiedStatus;
    public int coins, money;
    /** Membership end in epoch millis; the user is a member while it lies ahead. */
    public long vipUntil;
    final Set<Integer> follows = new LinkedHashSet<>(), fans = new LinkedHashSet<>();
    final Set<String> signedDays = new HashSet<>();
    final List<Map<String, Object>> coinRecords = new ArrayList<>(), moneyRecords = new ArrayList<>();
    /** Addresses of the uploaded ID and education proofs. */
    public final List<String> papers = new ArrayList<>();
    String code, lastCode, pendingToken, withdrawCode;

    User(int id, String phone) {
        this.id = id;
        this.phone = phone;
        nickName = "用户" + phone.substring(phone.length() - 4);
    }

    public boolean isVip() {
        return vipUntil > System.currentTimeMillis();
    }
}
