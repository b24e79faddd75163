/*
 * Collects the HTTP endpoint URLs the app calls, each held in a static field built by
 * concatenating a shared base address with a path. Callers such as AuditListActivity read a field
 * like auditList1 and pass it to OkHttpUtils as the request URL. Every value is computed once
 * during class initialization, so it reflects the base address at the moment ServerApi is first
 * used. The class is abstract and holds only static members, so it is used without creating
 * instances.
 */
package com.example.lessonbike;

//服务器地址
public abstract class ServerApi {

    /**
     * Base address, read from the system property lessonbike.server and falling back to a built-in
     * default when that property is unset. It must end with a slash because each path is appended
     * directly: a base ending in "/" followed by "cmg/user/phoneLogin" yields base +
     * "cmg/user/phoneLogin". The property has to be set before ServerApi is first touched.
     * Changing it later has no effect, because the endpoint fields were already concatenated from
     * the value read here.
     */
    private static String server=System.getProperty("lessonbike.server", "http://203.0.113.10/");

    //    1验证码
    public static String phonecode=server+"cmg/user/getIdentityCode";

    //    2登录
    public static String login=server+"cmg/user/phoneLogin";

    //    3 获得用户详细信息
    public static String UserDetail=server+"cmg/user/getUserDetail";

    //  4  获取自由画像分类列表 cmg/guide/getType
    public static String getType=server+"/cmg/guide/getType";

    //  5  自由画像推荐列表
    public static String getList=server+"cmg/guide/getList";

    //  6 广告位
    public static String getAds=server+"cmg/home/getAds";

    //    7 获取用户信息
    public static String getUserInfo=server+"cmg/user/getUserInfo";

    //    8 修改用户昵称
    public static String updateName=server+"cmg/user/updateName";

    //    9 修改简介
    public static String updateIntroduction=server+"cmg/user/updateIntroduction";

    //10  个人学校信息
    public static String updateSchool=server+"cmg/user/updateSchool";

    //11  个人工作信息
    public static String updateCompany=server+"cmg/user/updateCompany";

    //12 获取自由画像分类列表
    public static String addgetType=server+"cmg/guide/getType";

    //    13 获取自由画像金额
    public static String getAuditReward=server+"cmg/guide/getAuditReward";

    //    14 自由画像发布
    public static String publish=server+"cmg/guide/publish";

    //    15 修改头像
    public static String updateHead=server+"cmg/user/updateHead";

    //    16 实名认证
    public static String verified=server+"cmg/user/verified";

    //     17 会员详情  cmg/vip/getInfo
    public static String getInfo=server+"cmg/vip/getInfo";

    //      18 反馈  cmg/user/feedback
    public static String feedback=server+"cmg/user/feedback";

//    19 退出登录 cmg/user/logout
    public static String logout=server+"cmg/user/logout";

//    20 获取求职列表 cmg/employ/getList
    public static String getfindList=server+"cmg/employ/getList";

//    21 签到  cmg/vip/getList
    public static String getvipList=server+"cmg/vip/getList";

//    22 签到详情 cmg/vip/signDetail
    public static String signDetail=server+"cmg/vip/signDetail";

//    23 签到 cmg/vip/sign
    public static String sign=server+"cmg/vip/sign";

//    24 消息列表 cmg/message/getList
    public static String mesgetList=server+"cmg/message/getList";

//    25 我的需求列表 cmg/my/demandList
    public static String demandList=server+"cmg/my/demandList";

//    26 删除需求信息
    public static String delDemand=server+"cmg/my/delDemand";

//    27 加入列表 cmg/my/myJoin
    public static String myJoin=server+"cmg/my/myJoin";

//    28 我的发布列表 cmg/my/myPublish
    public static String myPublish=server+"cmg/my/myPublish";

//    29 删除我的发布 cmg/my/delMyPublish
    public static String delMyPublish=server+"cmg/my/delMyPublish";

    //    30 审核列表 cmg/my/auditList
    public static String auditList=server+"cmg/my/auditList";

//    31 完善学历 cmg/user/education
    public static String education=server+"cmg/user/education";

//    32 我的粉丝 cmg/my/fans
    public static String fans=server+"cmg/my/fans";

//    33 我的关注 cmg/my/attention
    public static String attention=server+"cmg/my/attention";

//    34 点击关注 cmg/user/payAttention
    public static String payAttention=server+"cmg/user/payAttention";

//    35 取消关注 cmg/user/cancelAttention
    public static String cancelAttention=server+"cmg/user/cancelAttention";

//    36 明细 cmg/money/moneyRecord
    public static String moneyRecord=server+"cmg/money/moneyRecord";

//    37 手续费 cmg/money/feeRate
    public static String feeRate=server+"cmg/money/feeRate";

//    38 提现验证码 cmg/money/getCode
    public static String getCode=server+"cmg/money/getCode";

//    39 提现 cmg/alipay/withdraw
    public static String withdraw=server+"cmg/alipay/withdraw";

//    40 发票记录 cmg/money/bill
    public static String bill=server+"cmg/money/bill";

//    41 购买会员  cmg/vip/joinVip
    public static String joinVip=server+"cmg/vip/joinVip";

//    42 项目消息列表 cmg/message/projectJoin
    public static String projectJoin=server+"cmg/message/projectJoin";

//    43 审核列表   cmg/message/auditList
    public static String auditList1=server+"cmg/message/auditList";

//    44 讲座消息列表 cmg/message/lectureJoin
    public static String lectureJoin=server+"cmg/message/lectureJoin";

//    45 消息已读 cmg/message/read
    public static String read=server+"cmg/message/read";

//    46 删除消息  cmg/message/delete
    public static String delete=server+"cmg/message/delete";

//    47 举报 cmg/employ/report
    public static String report=server+"cmg/employ/report";

//    48 发布招聘 cmg/employ/publish
    public static String zwpublish=server+"cmg/employ/publish";

//    49 招聘详情 cmg/employ/getDetail
    public static String getDetail=server+"cmg/employ/getDetail";

//    50 发布项目 cmg/project/publish
    public static String xiangmupublish=server+"cmg/project/publish";

//    51 项目详情 cmg/project/getDetail
    public static String xiangmDetail=server+"cmg/project/getDetail";

//    52 加入项目 cmg/project/join
    public static String join=server+"cmg/project/join";

    //    53 评论列表 cmg/guide/getEvaluates
    public static String getEvaluates=server+"cmg/guide/getEvaluates";

//    54  去审核列表 cmg/guide/audit
    public static String audit=server+"cmg/guide/audit";

//    55 审核订单 cmg/guide/receive
    public static String receive=server+"cmg/guide/receive";

//    56 我的评论  cmg/guide/evaluate
    public static String evaluate=server+"cmg/guide/evaluate";

//    57 我的活动 cmg/guide/getDemandInfoList
    public static String getDemandInfoList=server+"cmg/guide/getDemandInfoList";

//    58 报价 cmg/guide/answer
    public static String answer=server+"cmg/guide/answer";

//    详情 cmg/guide/getDetail
    public static String getDetailsy=server+"cmg/guide/getDetail";

//    59 门票发布 cmg/lecture/publish
    public static String jiagpublish=server+"cmg/lecture/publish";

//    60 门票详情   cmg/lecture/getDetail
    public static String jiaggetDetail=server+"cmg/lecture/getDetail";

//    61 加入  cmg/lecture/join
    public static String jiagjoin=server+"cmg/lecture/join";

//    62 讨论发布 cmg/discuss/publish
    public static String tlpublish=server+"cmg/discuss/publish";

//    63  圆桌详情 cmg/discuss/getDetail
    public static String yuangetDetail=server+"cmg/discuss/getDetail";

//    64 圆桌评论列表 cmg/discuss/getEvaluates
    public static String yuanggetEvaluates=server+"cmg/discuss/getEvaluates";

//    65 圆桌评论 cmg/discuss/evaluate
    public static String yuangevaluate=server+"cmg/discuss/evaluate";

    //    支付宝充值订单
    public static String createOrder=server+"cmg/alipay/createOrder";

//    消息通知
    public static String systemMessage=server+"cmg/user/systemMessage";

//    支付宝发布订单  cmg/guide/alipayPublish
    public static String alipayPublish=server+"cmg/guide/alipayPublish";

//  讲座审核订单  cmg/guide/alipayAudit
    public static String alipayAudit=server+"cmg/guide/alipayAudit";

//    支付宝充值会员  cmg/alipay/createVipOrder
    public static String createVipOrder=server+"cmg/alipay/createVipOrder";

//    发送消息  cmg/lecture/sendMessage
    public static String sendMessage=server+"cmg/lecture/sendMessage";

}
