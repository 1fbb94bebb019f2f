package app.text;

// 顺序与 Typeface 的样式常量一致，按 ordinal 使用
public enum TextStyle {
    /**
     * Reordering changes the Typeface style that Builder.style passes.
     */
    NORMAL,
    BOLD,
    ITALIC,
    BOLD_ITALIC
}
