package com.valmeza.view;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int ic_expandable_view_chevron = 2131231158;
        public static final int ic_expandable_view_plus = 2131231159;
    }

    public static final class id {
        private id() {}

        public static final int expandable_view_clickable_content = 2131296695;
        public static final int expandable_view_content_layout = 2131296696;
        public static final int expandable_view_image = 2131296697;
        public static final int expandable_view_right_icon = 2131296698;
        public static final int expandable_view_separator = 2131296699;
        public static final int expandable_view_title = 2131296700;
    }

    public static final class layout {
        private layout() {}

        public static final int expandable_view = 2131493035;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131755058;
    }

    public static final class style {
        private style() {}

        public static final int ExpandableView_TextView = 2131820761;
    }

    public static final class dimen {
        private dimen() {}

        public static final int activity_vertical_margin = 2131165262;
    }
}
