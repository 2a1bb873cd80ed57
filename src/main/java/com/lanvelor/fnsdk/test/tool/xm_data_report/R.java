package com.lanvelor.fnsdk.test.tool.xm_data_report;

/**
 * 自动生成的
 */
public final class R {

    /**
     * 图片
     */
    public static final class drawable {
        private drawable() {}
        public static final int fnsdk_demo_app_icon = 2130771968;
    }
    /**
     * xml
     */
    public static final class xml {
        public static final int fn_file_paths = 2131689473;
    }
    /**
     * 字符串
     */
    public static final class string {
        public static final int fnsdk_demo_app_name = 2130837572;
    }
    /**
     * 布局
     */
    public static final class layout {
        public static final int fnsdk_demo_activity_main_v2 = 2131558432;
        public static final int fnsdk_demo_div_line = 2131558433;
        public static final int fnsdk_demo_panel_view = 2131558434;
        public static final int fnsdk_demo_panel_view_tab_btn = 2131558435;
        public static final int fnsdk_demo_trace_list_item = 2131558436;
    }
    /**
     * 视图id
     */
    public static final class id {
        public static final int fn_btn_clear = 2131427457;
        public static final int fn_div_line_title = 2131427461;
        public static final int fn_layout_all = 2131427463;
        public static final int fn_layout_custom = 2131427464;
        public static final int fn_layout_trace = 2131427465;
        public static final int fn_line_for_horizontal = 2131427466;
        public static final int fn_line_for_vertical = 2131427467;
        public static final int fn_list = 2131427468;
        public static final int fn_panel_layout = 2131427469;
        public static final int fn_panel_layout_content = 2131427470;
        public static final int fn_panel_layout_title = 2131427471;
        public static final int fn_panel_layout_title_extra = 2131427472;
        public static final int fn_panel_layout_title_tab = 2131427473;
        public static final int fn_panel_tab_btn = 2131427474;
        public static final int fn_panel_tab_btn_bg = 2131427475;
        public static final int fn_title = 2131427476;
        public static final int fn_trace_tv_expand = 2131427477;
        public static final int fn_trace_tv_msg = 2131427478;
    }
}
