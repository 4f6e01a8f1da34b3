package ru.noties.jlatexmath.android;

public final class R {
    private R() {}

    /** 
 * 关联 values/attrs.xml 中各 declare-styleable 里声明的属性。
 */
public static final class attr {

    private attr() {}

    public static int jlmv_alignHorizontal = 2130969277;
    public static int jlmv_alignVertical = 2130969278;
    public static int jlmv_background = 2130969279;
    public static int jlmv_latex = 2130969280;
    public static int jlmv_textColor = 2130969281;
    public static int jlmv_textSize = 2130969282;
}
    /** 
 * 布局、控件等关联的 ID。
 */
public static final class id {

    private id() {}

public static int center = 2131361938;
    public static int end = 2131362045;
    public static int start = 2131362536;
}
    public static final class styleable {

    private styleable() {}

    public static int[] JLatexMathView = { 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282 };

    public static int JLatexMathView_jlmv_alignHorizontal = 0;
    public static int JLatexMathView_jlmv_alignVertical = 1;
    public static int JLatexMathView_jlmv_background = 2;
    public static int JLatexMathView_jlmv_latex = 3;
    public static int JLatexMathView_jlmv_textColor = 4;
    public static int JLatexMathView_jlmv_textSize = 5;
}
}
