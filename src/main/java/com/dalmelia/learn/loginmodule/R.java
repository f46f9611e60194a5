package com.dalmelia.learn.loginmodule;

public final class R {
    public static final class anim {

        /**
         * lm activity 切换动画
         */
        public static final int lm_anim_activity_translate_in = 0x7f050002;

        /**
         * pickerview 弹窗缩放动画效果
         */
        public static final int pickerview_dialog_scale_in = 0x7f050005;
        public static final int pickerview_dialog_scale_out = 0x7f050006;
        public static final int pickerview_slide_in_bottom = 0x7f050007;
        public static final int pickerview_slide_out_bottom = 0x7f050008;
    }

    public static final class array {

        /**
         * 中文服务器返回错误码对应提示语
         */
        public static final int lm_server_return_error_msg_cn = 0x7f0d0000;

        /**
         * 中文台服务器返回错误码对应提示语
         */
        public static final int lm_server_return_error_msg_cnt = 0x7f0d0001;

        /**
         * 海外服务器返回错误码对应提示语
         */
        public static final int lm_server_return_error_msg_en = 0x7f0d0002;

        /**
         * 中文服务器返回成功码对应提示语
         */
        public static final int lm_server_return_success_msg_cn = 0x7f0d0003;

        /**
         * 中文台服务器返回成功码对应提示语
         */
        public static final int lm_server_return_success_msg_cnt = 0x7f0d0004;

        /**
         * 海外服务器返回成功码对应提示语
         */
        public static final int lm_server_return_success_msg_en = 0x7f0d0005;
    }

    public static final class attr {

        /**
         * wheelview attr
         */
        public static final int pickerview_dividerColor = 0x7f010004;
        public static final int pickerview_gravity = 0x7f010000;
        public static final int pickerview_lineSpacingMultiplier = 0x7f010005;
        public static final int pickerview_textColorCenter = 0x7f010003;
        public static final int pickerview_textColorOut = 0x7f010002;
        public static final int pickerview_textSize = 0x7f010001;
    }

    public static final class color {

        /**
         * 时间按钮不可点击时颜色
         */
        public static final int pickerview_timebtn_nor = 0x7f070011;

        /**
         * 点击时颜色
         */
        public static final int pickerview_timebtn_pre = 0x7f070012;

        /**
         * 标题处背景颜色
         */
        public static final int pickerview_bg_topbar = 0x7f070013;

        /**
         * 标题处文字颜色
         */
        public static final int pickerview_topbar_title = 0x7f070014;

        /**
         * 滚轮外文字颜色
         */
        public static final int pickerview_wheelview_textcolor_out = 0x7f070015;

        /**
         * 滚轮中间选中条目文字颜色
         */
        public static final int pickerview_wheelview_textcolor_center = 0x7f070016;

        /**
         * 滚轮中间隔离线颜色
         */
        public static final int pickerview_wheelview_textcolor_divider = 0x7f070017;

        /**
         * 默认背景阴影色
         */
        public static final int pickerview_bgColor_overlay = 0x7f070018;

        /**
         * 默认背景色
         */
        public static final int pickerview_bgColor_default = 0x7f070019;
    }

    public static final class dimen {

        /**
         * 顶部标题栏padding外边距
         */
        public static final int pickerview_topbar_padding = 0x7f08022b;

        /**
         * 顶部标题栏高度
         */
        public static final int pickerview_topbar_height = 0x7f08022a;

        /**
         * 按钮文字大小
         */
        public static final int pickerview_topbar_btn_textsize = 0x7f08022c;

        /**
         * 标题文字大小
         */
        public static final int pickerview_topbar_title_textsize = 0x7f08022d;

        /**
         * 条目item文字大小
         */
        public static final int pickerview_textsize = 0x7f08022e;

        /**
         * login modulr title高度
         */
        public static final int lm_title_height = 0x7f08022f;

        /**
         * 标题与EditText间距
         */
        public static final int lm_distance_between_title_edt = 0x7f080230;

        /**
         * 忘记密码距离登录按钮距离
         */
        public static final int lm_distance_loginbtn_forgetpwd = 0x7f080231;

        /**
         * 海外登录页登录按钮距离底部距离
         */
        public static final int lm_distance_loginbtn_bottom = 0x7f080232;

        /**
         * 跳过登录与登录按钮之间距离
         */
        public static final int lm_skipbtn_lgoinbtn = 0x7f080233;

        /**
         * 海外登录页登录，注册，跳过登录布局顶部距离
         */
        public static final int lm_foreign_login_registerbtn_top = 0x7f080234;
    }

    public static final class drawable {

        /**
         * 圆角边框
         */
        public static final int lm_border_while_roval = 0x7f0200b5;

        /**
         * 通用按钮样式
         */
        public static final int lm_btn = 0x7f0200b6;
        public static final int lm_btn_colorzhucestate = 0x7f0200b7;
        public static final int lm_btn_enabled = 0x7f0200b8;

        /**
         * 跳过登录按钮
         */
        public static final int lm_btn_foreign_skip_login = 0x7f0200b9;

        /**
         * 登录按钮绘制
         */
        public static final int lm_btn_normal = 0x7f0200ba;

        /**
         * 登录按钮按下绘制
         */
        public static final int lm_btn_pressed = 0x7f0200bb;

        /**
         * 选择照片确定样式
         */
        public static final int lm_btn_shape_album_bg = 0x7f0200bc;

        /**
         * 选择照片取消样式
         */
        public static final int lm_btn_shape_cancel_bg = 0x7f0200bd;

        /**
         * 选择照片照相样式
         */
        public static final int lm_btn_shape_capture_bg = 0x7f0200be;

        /**
         * 登录按钮tetxtcolor绘制
         */
        public static final int lm_btn_textcolor = 0x7f0200bf;

        /**
         * 注册按钮绘制
         */
        public static final int lm_btn_zhuce = 0x7f0200c0;

        /**
         * 跳过登录checkbox Background Color
         */
        public static final int lm_checkbox_normal = 0x7f0200c1;

        /**
         * 跳过登录checkbox选中颜色
         */
        public static final int lm_checkbox_pressed = 0x7f0200c2;

        /**
         * checkbox style
         */
        public static final int lm_checkbox_style = 0x7f0200c3;

        /**
         * app icon drawable
         */
        public static final int lm_ic_launcher = 0x7f0200c4;

        /**
         * 图片边框
         */
        public static final int lm_iv_bg = 0x7f0200c5;

        /**
         * listview divider绘制
         */
        public static final int lm_listview_divider = 0x7f0200c6;
        public static final int lm_photo_message = 0x7f0200c7;
        public static final int lm_rabtn = 0x7f0200c8;

        /**
         * 选中
         */
        public static final int lm_rad_checked = 0x7f0200c9;

        /**
         * 正常
         */
        public static final int lm_rad_normal = 0x7f0200ca;

        /**
         * scrollview滚动条样式
         */
        public static final int lm_scrollbar_vertical_thumb = 0x7f0200cb;

        /**
         * 海外版跳过登录正常绘制
         */
        public static final int lm_skip_login_normal = 0x7f0200cc;

        /**
         * 海外版跳过登录按下绘制
         */
        public static final int lm_skip_login_pressed = 0x7f0200cd;

        /**
         * 时间wheelview底部选择按钮选择器
         */
        public static final int selector_pickerview_btn = 0x7f020103;
    }

    public static final class id {

        /**
         * content container
         */
        public static final int content_container = 0x7f0900e3;

        /**
         * outer parent container
         */
        public static final int outmost_container = 0x7f0900e2;

        /**
         * activity_main
         */
        public static final int activity_main = 0x7f0900e4;

        /**
         * xiugaimima_head
         */
        public static final int xiugaimima_head = 0x7f0900e5;

        /**
         * xiugaimima_edt_oldmima
         */
        public static final int xiugaimima_edt_oldmima = 0x7f0900e8;

        /**
         * xiugaimima_iv_showhide
         */
        public static final int xiugaimima_iv_showhide = 0x7f0900e9;

        /**
         * xiugaimima_ll_oldmima
         */
        public static final int xiugaimima_ll_oldmima = 0x7f0900e7;

        /**
         * xiugaimima_ll_newmima
         */
        public static final int xiugaimima_ll_newmima = 0x7f0900eb;

        /**
         * xiugaimima_edt_newmima
         */
        public static final int xiugaimima_edt_newmima = 0x7f0900ec;

        /**
         * xiugaimima_iv_showhidenew
         */
        public static final int xiugaimima_iv_showhidenew = 0x7f0900ed;

        /**
         * xiugaimima_btn_login
         */
        public static final int xiugaimima_btn_login = 0x7f0900ee;

        /**
         * xiugaimyxinxi_iv_hengxian1
         */
        public static final int xiugaimyxinxi_iv_hengxian1 = 0x7f0900f1;

        /**
         * xiugaimyxinxi_edt_yourname
         */
        public static final int xiugaimyxinxi_edt_yourname = 0x7f0900f0;

        /**
         * xiugaimyxinxi_ll_two
         */
        public static final int xiugaimyxinxi_ll_two = 0x7f0900fa;

        /**
         * xiugaimyxinxi_tv_birthday
         */
        public static final int xiugaimyxinxi_tv_birthday = 0x7f0900fb;

        /**
         * xiugaimyxinxi_radiobtngirl
         */
        public static final int xiugaimyxinxi_radiobtngirl = 0x7f0900f9;

        /**
         * xiugaimyxinxi_radiobtnboy
         */
        public static final int xiugaimyxinxi_radiobtnboy = 0x7f0900f8;

        /**
         * xiugaimyxinxi_radiogroup
         */
        public static final int xiugaimyxinxi_radiogroup = 0x7f0900f7;

        /**
         * xiugaimyxinxi_iv_hengxian3
         */
        public static final int xiugaimyxinxi_iv_hengxian3 = 0x7f0900f6;

        /**
         * xiugaimyxinxi_ll_one
         */
        public static final int xiugaimyxinxi_ll_one = 0x7f0900f4;

        /**
         * xiugaimyxinxi_iv_hengxian2
         */
        public static final int xiugaimyxinxi_iv_hengxian2 = 0x7f0900f3;

        /**
         * xiugaimyxinxi_edt_youxiang
         */
        public static final int xiugaimyxinxi_edt_youxiang = 0x7f0900f2;

        /**
         * xiugaimyxinxi_iv_hengxian4
         */
        public static final int xiugaimyxinxi_iv_hengxian4 = 0x7f0900fc;

        /**
         * xiugaimyxinxi_edt_childname
         */
        public static final int xiugaimyxinxi_edt_childname = 0x7f0900f5;

        /**
         * xiugaimyxinxi_btn_tijiao
         */
        public static final int xiugaimyxinxi_btn_tijiao = 0x7f0900fd;

        /**
         * rl_country_bg_top
         */
        public static final int rl_country_bg_top = 0x7f0900fe;

        /**
         * tv_country_choose
         */
        public static final int tv_country_choose = 0x7f0900ff;

        /**
         * btn country back clicked
         */
        public static final int btn_country_back = 0x7f090103;

        /**
         * lv_country
         */
        public static final int lv_country = 0x7f090101;

        /**
         * mllv_country_letter
         */
        public static final int mllv_country_letter = 0x7f090102;

        /**
         * outdenglu_head_ll
         */
        public static final int outdenglu_head_ll = 0x7f090104;

        /**
         * outdenglu_ll_uesr
         */
        public static final int outdenglu_ll_uesr = 0x7f090105;

        /**
         * outdenglu_edt_user
         */
        public static final int outdenglu_edt_user = 0x7f090106;

        /**
         * outdenglu_iv_hengxian1
         */
        public static final int outdenglu_iv_hengxian1 = 0x7f090107;

        /**
         * outdenglu_btn_regist
         */
        public static final int outdenglu_btn_regist = 0x7f09010a;

        /**
         * outdenglu_tv_wangjimima
         */
        public static final int outdenglu_tv_wangjimima = 0x7f090109;

        /**
         * outdenglu_btn_login
         */
        public static final int outdenglu_btn_login = 0x7f090108;

        /**
         * outdenglu_tv_skipdalu
         */
        public static final int outdenglu_tv_skipdalu = 0x7f09010c;

        /**
         * outdenglu_iv_facebook
         */
        public static final int outdenglu_iv_facebook = 0x7f09010e;

        /**
         * outdenglu_ll_mima
         */
        public static final int outdenglu_ll_mima = 0x7f09010b;

        /**
         * outdenglu_edt_mima
         */
        public static final int outdenglu_edt_mima = 0x7f09010f;

        /**
         * outdenglu_iv_showhidemima
         */
        public static final int outdenglu_iv_showhidemima = 0x7f090110;

        /**
         * checkbox skip login
         */
        public static final int checkbox_skip_login = 0x7f090111;

        /**
         * outbackmima_head
         */
        public static final int outbackmima_head = 0x7f090113;

        /**
         * outbackmima_edt_youryouxiang
         */
        public static final int outbackmima_edt_youryouxiang = 0x7f090115;

        /**
         * outbackmima_ll_yanzhengma
         */
        public static final int outbackmima_ll_yanzhengma = 0x7f090117;

        /**
         * outbackmima_tv_getyanzhengma
         */
        public static final int outbackmima_tv_getyanzhengma = 0x7f090119;

        /**
         * outbackmima_edt_inyanzhengma
         */
        public static final int outbackmima_edt_inyanzhengma = 0x7f090118;

        /**
         * outbackmima_ll_setmima
         */
        public static final int outbackmima_ll_setmima = 0x7f09011b;

        /**
         * outbackmima_edt_setmima
         */
        public static final int outbackmima_edt_setmima = 0x7f09011c;

        /**
         * outbackmima_iv_showhide
         */
        public static final int outbackmima_iv_showhide = 0x7f09011d;

        /**
         * outzhuce_head
         */
        public static final int outzhuce_head = 0x7f09011f;

        /**
         * outzhuce_ll_country
         */
        public static final int outzhuce_ll_country = 0x7f090120;

        /**
         * outzhuce_tv_country
         */
        public static final int outzhuce_tv_country = 0x7f090121;

        /**
         * outzhuce_iv_righticon
         */
        public static final int outzhuce_iv_righticon = 0x7f090122;

        /**
         * outzhuce_iv_hengxian1
         */
        public static final int outzhuce_iv_hengxian1 = 0x7f090123;

        /**
         * outzhuce_edt_youryouxiang
         */
        public static final int outzhuce_edt_youryouxiang = 0x7f090125;

        /**
         * outzhuce_ll_youyouxiang
         */
        public static final int outzhuce_ll_youyouxiang = 0x7f090124;

        /**
         * outzhuce_iv_hengxian2
         */
        public static final int outzhuce_iv_hengxian2 = 0x7f090126;

        /**
         * outzhuce_ll_yanzhengma
         */
        public static final int outzhuce_ll_yanzhengma = 0x7f090127;

        /**
         * outzhuce_edt_inyanzhengma
         */
        public static final int outzhuce_edt_inyanzhengma = 0x7f090128;

        /**
         * outzhuce_tv_getyanzhengma
         */
        public static final int outzhuce_tv_getyanzhengma = 0x7f090129;

        /**
         * outzhuce_tv_qin
         */
        public static final int outzhuce_tv_qin = 0x7f09012a;

        /**
         * outzhuce_ll_setmima
         */
        public static final int outzhuce_ll_setmima = 0x7f09012b;

        /**
         * outzhuce_edt_setmima
         */
        public static final int outzhuce_edt_setmima = 0x7f09012c;

        /**
         * outzhuce_iv_showhide
         */
        public static final int outzhuce_iv_showhide = 0x7f09012d;

        /**
         * outzhuce_checkbox
         */
        public static final int outzhuce_checkbox = 0x7f09012e;

        /**
         * outzhuce_tv_xieyi
         */
        public static final int outzhuce_tv_xieyi = 0x7f09012f;

        /**
         * infbm_iv_hengxian1
         */
        public static final int infbm_iv_hengxian1 = 0x7f090133;

        /**
         * infbm_ll_yanzhengma
         */
        public static final int infbm_ll_yanzhengma = 0x7f090134;

        /**
         * infbm_ll_newmima
         */
        public static final int infbm_ll_newmima = 0x7f090138;

        /**
         * inzhuce_head_ll
         */
        public static final int inzhuce_head_ll = 0x7f09016a;

        /**
         * inzhuce_ll_uesr
         */
        public static final int inzhuce_ll_uesr = 0x7f09016b;

        /**
         * inzhuce_edt_number
         */
        public static final int inzhuce_edt_number = 0x7f09016c;

        /**
         * inzhuce_iv_hengxian1
         */
        public static final int inzhuce_iv_hengxian1 = 0x7f09016d;

        /**
         * inzhuce_ll_yanzhengma
         */
        public static final int inzhuce_ll_yanzhengma = 0x7f09016e;

        /**
         * inzhuce_edt_yanzhengma
         */
        public static final int inzhuce_edt_yanzhengma = 0x7f09016f;

        /**
         * inzhuce_tv_getyanzhengma
         */
        public static final int inzhuce_tv_getyanzhengma = 0x7f090170;

        /**
         * inzhuce_iv_hengxian2
         */
        public static final int inzhuce_iv_hengxian2 = 0x7f090171;

        /**
         * inzhuce_ll_mima
         */
        public static final int inzhuce_ll_mima = 0x7f090172;

        /**
         * inzhuce_edt_setmima
         */
        public static final int inzhuce_edt_setmima = 0x7f090173;

        /**
         * inzhuce_iv_showhide
         */
        public static final int inzhuce_iv_showhide = 0x7f090174;

        /**
         * inzhuce_btn_regist
         */
        public static final int inzhuce_btn_regist = 0x7f090175;

        /**
         * inzhuce_checkbox
         */
        public static final int inzhuce_checkbox = 0x7f090176;

        /**
         * inzhuce_tv_xieyi
         */
        public static final int inzhuce_tv_xieyi = 0x7f090177;

        /**
         * centre_head
         */
        public static final int centre_head = 0x7f090156;

        /**
         * incentre_ll_photo
         */
        public static final int incentre_ll_photo = 0x7f090157;

        /**
         * incentre_iv_photoTop
         */
        public static final int incentre_iv_photoTop = 0x7f090159;

        /**
         * incentre_iv_photo
         */
        public static final int incentre_iv_photo = 0x7f090158;

        /**
         * incentre_tv_younumber
         */
        public static final int incentre_tv_younumber = 0x7f09015a;

        /**
         * incentre_ll_changemessage
         */
        public static final int incentre_ll_changemessage = 0x7f09015b;

        /**
         * incentre_iv_changemessage
         */
        public static final int incentre_iv_changemessage = 0x7f09015d;

        /**
         * incentre_tv_changemymessage
         */
        public static final int incentre_tv_changemymessage = 0x7f09015c;

        /**
         * incentre_iv_hengxian1
         */
        public static final int incentre_iv_hengxian1 = 0x7f09015e;

        /**
         * incentre_ll_changemima
         */
        public static final int incentre_ll_changemima = 0x7f09015f;

        /**
         * incentre_tv_changemima
         */
        public static final int incentre_tv_changemima = 0x7f090160;

        /**
         * incentre_iv_changemima
         */
        public static final int incentre_iv_changemima = 0x7f090161;

        /**
         * incentre_hengxiang2
         */
        public static final int incentre_hengxiang2 = 0x7f090162;

        /**
         * incentre_tv_normalquestion
         */
        public static final int incentre_tv_normalquestion = 0x7f090164;

        /**
         * incentre_iv_normalquestion
         */
        public static final int incentre_iv_normalquestion = 0x7f090165;

        /**
         * incentre_btn_exit
         */
        public static final int incentre_btn_exit = 0x7f090166;


        /**
         * lll3
         */
        public static final int lll3 = 0x7f09010d;
        public static final int optionspicker = 0x7f090195;
        public static final int options1 = 0x7f090196;
        public static final int options2 = 0x7f090197;
        public static final int options3 = 0x7f090198;
        public static final int tv_forget_pwd = 0x7f090140;
        public static final int rl_country_list = 0x7f090100;
        public static final int tv_get_verify_code = 0x7f090136;
        public static final int tv_regist = 0x7f090141;
        public static final int et_verify_code = 0x7f090135;
        public static final int infbm_iv_hengxian2 = 0x7f090137;
        public static final int infbm_ll_user = 0x7f090131;
        public static final int et_phone_number = 0x7f090132;
        public static final int et_new_pwd = 0x7f090139;
        public static final int dialog_head = 0x7f090147;
        public static final int dialog_iv_hengxian2 = 0x7f09014b;
        public static final int activity_in_out_success_login = 0x7f090146;
        public static final int activity_plastic = 0x7f090178;
        public static final int btnCancel = 0x7f0900c9;
        public static final int btnSubmit = 0x7f0900cb;
        public static final int btn_login = 0x7f09013f;
        public static final int btn_skip_login = 0x7f090112;
        public static final int btn_submit = 0x7f09013b;
        public static final int center = 0x7f09000c;
        public static final int day = 0x7f09019c;
        public static final int dialog_btn_tijiao = 0x7f090155;
        public static final int dialog_edt_childname = 0x7f09014d;
        public static final int dialog_edt_yourname = 0x7f090148;
        public static final int dialog_edt_youxiang = 0x7f09014a;
        public static final int dialog_iv_hengxian1 = 0x7f090149;
        public static final int dialog_iv_hengxian3 = 0x7f09014e;
        public static final int dialog_iv_hengxian4 = 0x7f090154;
        public static final int dialog_ll_one = 0x7f09014c;
        public static final int dialog_ll_two = 0x7f090152;
        public static final int dialog_radiobtnboy = 0x7f090150;
        public static final int dialog_radiobtngirl = 0x7f090151;
        public static final int dialog_radiogroup = 0x7f09014f;
        public static final int dialog_tv_birthday = 0x7f090153;
        public static final int edt_pwd = 0x7f090145;
        public static final int edt_user_account_number = 0x7f09013e;
        public static final int head_iv_back = 0x7f090181;
        public static final int head_tv = 0x7f090182;
        public static final int hour = 0x7f09019d;
        public static final int inbackmima_head = 0x7f090130;
        public static final int incentre_ll_normalquestion = 0x7f090163;
        public static final int indenglu_head_ll = 0x7f09013c;
        public static final int indenglu_iv_hengxian1 = 0x7f0900e6;
        public static final int indenglu_iv_hengxian2 = 0x7f0900ea;
        public static final int indenglu_ll_mima = 0x7f090142;
        public static final int indenglu_ll_uesr = 0x7f09013d;
        public static final int indenglu_tv_skiphaiwai = 0x7f090143;
        public static final int item_alpha = 0x7f09017f;
        public static final int item_name = 0x7f090180;
        public static final int item_popupwindows_Photo = 0x7f09017d;
        public static final int item_popupwindows_camera = 0x7f09017c;
        public static final int item_popupwindows_cancel = 0x7f09017e;
        public static final int iv_pwd_showhide = 0x7f09013a;
        public static final int iv_third_party_login = 0x7f090144;
        public static final int left = 0x7f09000d;
        public static final int ll_popup = 0x7f09017b;
        public static final int mNormalWebview = 0x7f090169;
        public static final int min = 0x7f09019e;
        public static final int month = 0x7f09019b;
        public static final int normal_answer_back = 0x7f090167;
        public static final int normal_answer_tv = 0x7f090168;
        public static final int outbackmima_iv_hengxian1 = 0x7f090116;
        public static final int outbackmima_ll_youyouxiang = 0x7f090114;
        public static final int outbackmima_tv_qin = 0x7f09011a;
        public static final int outzhuce_btn_tijiao = 0x7f09011e;
        public static final int parent = 0x7f09017a;
        public static final int right = 0x7f09000e;
        public static final int rv_topbar = 0x7f0900c8;
        public static final int second = 0x7f09019f;
        public static final int textView = 0x7f0900af;
        public static final int textView2 = 0x7f090179;
        public static final int timepicker = 0x7f090199;
        public static final int tvTitle = 0x7f0900ca;
        public static final int xiugamssage = 0x7f0900ef;
        public static final int year = 0x7f09019a;
    }

    public static final class integer {

        /**
         * PickerView 默认动画时长
         */
        public static final int pickerview_animation_default_duration = 0x7f0c0000;
    }

    public static final class layout {

        /**
         * include pickerview topbar contrains two button text and title
         */
        public static final int include_pickerview_topbar = 0x7f040031;

        /**
         * 时间BaseDialog
         */
        public static final int layout_basepickerview = 0x7f040038;
        public static final int lm_activity_change_password = 0x7f040039;
        public static final int lm_activity_change_user_info = 0x7f04003a;
        public static final int lm_activity_country_list = 0x7f04003b;
        public static final int lm_activity_foregin_login = 0x7f04003c;
        public static final int lm_activity_foreign_forget_password = 0x7f04003d;
        public static final int lm_activity_foreign_register = 0x7f04003e;
        public static final int lm_activity_forget_password = 0x7f04003f;
        public static final int lm_activity_login = 0x7f040040;
        public static final int lm_activity_login_success = 0x7f040041;
        public static final int lm_activity_my_center = 0x7f040042;
        public static final int lm_activity_normal_question = 0x7f040043;
        public static final int lm_activity_register = 0x7f040044;
        public static final int lm_activity_transparent = 0x7f040045;
        public static final int lm_item_popupwindows = 0x7f040046;
        public static final int lm_list_item = 0x7f040047;
        public static final int lm_overlay = 0x7f040048;
        public static final int lm_title = 0x7f040049;

        /**
         * pickerview 选项布局
         */
        public static final int pickerview_options = 0x7f04004f;

        /**
         * pickerview 时间布局
         */
        public static final int pickerview_time = 0x7f040050;
    }

    public static final class mipmap {

        /**
         * app icon mipmap
         */
        public static final int lm_ic_launcher = 0x7f030005;

        /**
         * next right icon drawble
         */
        public static final int lm_next_right = 0x7f030009;

        /**
         * thirdhengxian
         */
        public static final int lm_thirdhengxian = 0x7f03000e;

        /**
         * iv username icon
         */
        public static final int lm_user_icon = 0x7f03000f;

        /**
         * iv passwrod icon
         */
        public static final int lm_password_icon = 0x7f03000a;

        /**
         * iv yanzhengma icon
         */
        public static final int lm_yanzhengma_icon = 0x7f030012;

        /**
         * black background
         */
        public static final int lm_black_bg = 0x7f030002;
        public static final int lm_white_bg = 0x7f030011;

        /**
         * android phone show icon
         */
        public static final int lm_androidphone_icon = 0x7f030000;

        /**
         * facebook logo icon
         */
        public static final int lm_facebook = 0x7f030004;

        /**
         * weixin logo icon
         */
        public static final int lm_weixin_icon = 0x7f030010;

        /**
         * toolbar back arrow icon
         */
        public static final int lm_back = 0x7f030001;
        public static final int lm_iv_return_unenable = 0x7f030006;
        public static final int lm_mimaeyeclose = 0x7f030007;
        public static final int lm_mimaeyeopen = 0x7f030008;
        public static final int lm_photo_head = 0x7f03000b;
        public static final int lm_photo_message = 0x7f03000c;
        public static final int lm_selectdown = 0x7f03000d;
        public static final int lm_editorselect = 0x7f030003;
    }

    public static final class string {

        /**
         * choose country or country code text
         */
        public static final int lm_countries = 0x7f0a003f;

        /**
         * country choose
         */
        public static final int lm_country_choose = 0x7f0a0041;

        /**
         * LoginModule应用名
         */
        public static final int lm_app_name = 0x7f0a0040;

        /**
         * 黑色字体颜色
         */
        public static final int lm_blacktextcolor = 0x7f0a0042;
        public static final int lm_passwrodtext = 0x7f0a0043;

        /**
         * dialog toast 提示语
         */
        public static final int lm_dialog_toast = 0x7f0a0044;

        /**
         * session id 过期toast提示语
         */
        public static final int lm_token_invalid = 0x7f0a0045;

        /**
         * 登录完成toast提示
         */
        public static final int lm_login_completed = 0x7f0a0046;

        /**
         * 海外登录页面跳过登录字
         */
        public static final int lm_foreign_login_skip_login = 0x7f0a0047;
        public static final int lm_never_show_again = 0x7f0a0048;
        public static final int lm_style_mistake = 0x7f0a0049;
        public static final int lm_style_getverify = 0x7f0a004a;
        public static final int lm_style_editemalil = 0x7f0a004b;
        public static final int lm_style_editpassword = 0x7f0a004c;
        public static final int lm_style_editnewpassword = 0x7f0a004d;
        public static final int lm_style_editphonenumber = 0x7f0a004e;
        public static final int lm_style_editverify = 0x7f0a004f;
        public static final int lm_input_name = 0x7f0a0050;
        public static final int lm_input_email = 0x7f0a0051;
        public static final int lm_input_child_name = 0x7f0a0052;
        public static final int lm_input_child_birth = 0x7f0a0053;
        public static final int lm_login_rbtn_boy = 0x7f0a0054;
        public static final int lm_login_rbtn_girl = 0x7f0a0055;
        public static final int lm_login_commit = 0x7f0a0056;
        public static final int lm_myself_input_name = 0x7f0a0057;
        public static final int lm_input_old_password = 0x7f0a0058;
        public static final int lm_input_new_password = 0x7f0a0059;
        public static final int lm_change_pas_commit = 0x7f0a005a;
        public static final int lm_commit = 0x7f0a005b;
        public static final int lm_register = 0x7f0a005c;
        public static final int lm_login = 0x7f0a005d;
        public static final int lm_forgot_password = 0x7f0a005e;
        public static final int lm_overseas_user_login = 0x7f0a005f;
        public static final int lm_three_account_login = 0x7f0a0060;
        public static final int lm_press_again_to_exit = 0x7f0a0061;
        public static final int lm_me_read_agree = 0x7f0a0067;
        public static final int lm_user_register_agreement = 0x7f0a0068;
        public static final int lm_send_verification_code = 0x7f0a0069;
        public static final int lm_china_user_login = 0x7f0a006a;
        public static final int lm_country_usa = 0x7f0a006b;
        public static final int lm_get_verification_code = 0x7f0a006c;
        public static final int lm_camera_picture = 0x7f0a006d;
        public static final int lm_choose_photo_album = 0x7f0a006e;
        public static final int lm_cancel = 0x7f0a006f;
        public static final int lm_personal_center = 0x7f0a0070;
        public static final int lm_upload_fail = 0x7f0a0071;
        public static final int lm_upload_success = 0x7f0a0072;
        public static final int lm_btn_confirm_exit = 0x7f0a0073;
        public static final int lm_btn_hint = 0x7f0a0074;
        public static final int lm_btn_confirm = 0x7f0a0075;
        public static final int lm_login_success = 0x7f0a0076;
        public static final int lm_change_password_success = 0x7f0a007e;
        public static final int lm_verification_code_receiver = 0x7f0a0078;
        public static final int lm_reset_get_verification_code = 0x7f0a0079;
        public static final int lm_reset_send = 0x7f0a007a;
        public static final int lm_constant_error_photo_number = 0x7f0a007b;
        public static final int lm_constant_error_email_format = 0x7f0a007c;
        public static final int lm_constant_error_password_number = 0x7f0a007d;
        public static final int lm_check_net = 0x7f0a0077;
        public static final int lm_common_question = 0x7f0a0064;
        public static final int lm_change_password = 0x7f0a0063;
        public static final int lm_change_person_message = 0x7f0a0062;
        public static final int lm_logout = 0x7f0a0065;
        public static final int lm_logout_success = 0x7f0a0066;
        public static final int pickerview_cancel = 0x7f0a0037;
        public static final int pickerview_day = 0x7f0a003b;
        public static final int pickerview_hours = 0x7f0a003c;
        public static final int pickerview_minutes = 0x7f0a003d;
        public static final int pickerview_month = 0x7f0a003a;
        public static final int pickerview_seconds = 0x7f0a003e;
        public static final int pickerview_submit = 0x7f0a0038;
        public static final int pickerview_year = 0x7f0a0039;
    }

    public static final class style {

        /**
         * PickerView Dialog样式
         */
        public static final int pickerview_custom_dialog2 = 0x7f0b0008;

        /**
         * PickerView Dialog动画
         */
        public static final int pickerview_dialogAnim = 0x7f0b0009;

        /**
         * 海外注册页，登录页密码显示与隐藏切换样式
         */
        public static final int lm_show_or_hide_style = 0x7f0b000a;
        public static final int lm_left_icon_style = 0x7f0b000c;
        public static final int lm_edit_email_style = 0x7f0b000d;
        public static final int lm_edit_password_style = 0x7f0b000e;
        public static final int lm_edit_password_1_style = 0x7f0b000f;
        public static final int lm_edit_new_password_style = 0x7f0b0010;
        public static final int lm_edit_mobile_style = 0x7f0b0011;
        public static final int lm_edit_input_verify_code_style = 0x7f0b0012;
        public static final int lm_horzional_line_style = 0x7f0b0013;
        public static final int lm_back_style = 0x7f0b0014;
        public static final int lm_bottom_view_style = 0x7f0b0015;
        public static final int lm_button_style = 0x7f0b0016;
        public static final int lm_normal_question_style = 0x7f0b0017;
        public static final int AppTheme = 0x7f0b0001;
        public static final int lm_blackbg_height_weight = 0x7f0b0019;
        public static final int lm_radio_button_style = 0x7f0b0018;
        public static final int lm_show_scrollbars = 0x7f0b001a;
        public static final int lm_verify_code_style = 0x7f0b000b;
    }

    public static final class styleable {

        /**
         * wheelview attrs name
         */
        public static final int[] pickerview = {0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005};

        /**
         * attr: pickerview_dividerColor
         */
        public static final int pickerview_pickerview_dividerColor = 4;

        /**
         * attr: pickerview_gravity
         */
        public static final int pickerview_pickerview_gravity = 0;

        /**
         * attr: pickerview_lineSpacingMultiplier
         */
        public static final int pickerview_pickerview_lineSpacingMultiplier = 5;

        /**
         * attr: pickerview_textColorCenter
         */
        public static final int pickerview_pickerview_textColorCenter = 3;

        /**
         * attr: pickerview_textColorOut
         */
        public static final int pickerview_pickerview_textColorOut = 2;

        /**
         * attr: pickerview_textSize
         */
        public static final int pickerview_pickerview_textSize = 1;
    }
}
