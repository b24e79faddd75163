package com.qw.soul;

public final class R {
    private R() {
    }

    public static final class string {

        /**
         * 日历
         */
        public static final int permission_calender = 2131624005;
        /**
         * 拨打电话
         */
        public static final int permission_call = 2131624006;
        /**
         * 相机
         */
        public static final int permission_camera = 2131624007;
        /**
         * 联系人
         */
        public static final int permission_contact = 2131624008;
        /**
         * 跳转权限设置页面失败
         */
        public static final int permission_jump_failed = 2131624009;
        /**
         * 定位
         */
        public static final int permission_location = 2131624010;
        /**
         * 录音
         */
        public static final int permission_microphone = 2131624011;
        /**
         * 获取设备信息
         */
        public static final int permission_phone_status = 2131624012;
        /**
         * 获取传感器权限
         */
        public static final int permission_sensor = 2131624013;
        /**
         * 短信
         */
        public static final int permission_sms = 2131624014;
        /**
         * 存储
         */
        public static final int permission_storage = 2131624015;
        /**
         * 未定义的权限
         */
        public static final int permission_undefined = 2131624016;

        private string() {
        }
    }
}
