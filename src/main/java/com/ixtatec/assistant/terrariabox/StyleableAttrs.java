package com.ixtatec.assistant.terrariabox;

/**
 * Attribute arrays read by index in custom views. TitleView's order (res/values/attrs.xml): 0
 * center title, 1 left text, 2 right text, 3 center text size, 4 right text size, 5 left text
 * size, 6 center title colour, 7 right text colour, 8 left text colour, 9 left icon, 10 right icon.
 */
public final class StyleableAttrs {

    public static final int[] TitleView = R.styleable.TitleView;

    private StyleableAttrs() {
    }
}
