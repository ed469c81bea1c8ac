/*
 * Stand-in for the FancyWalkthrough library fork (com.lorbevel.walkthroughlib.fancywalkthroughlib,
 * not served here): one walkthrough page - an icon, a title and a description. Colours are colour
 * resource ids (0 = not set). Icon sizes and margins are in dp; a width or height of 0 or less keeps
 * the icon's own size.
 */
package com.lorbevel.walkthroughlib.fancywalkthroughlib;

public class FancyWalkthroughCard {

    final String title;
    final String description;
    final int iconResId;

    int backgroundColor;
    int titleColor;
    int descriptionColor;

    int iconWidth;
    int iconHeight;
    int iconMarginTop;
    int iconMarginLeft;
    int iconMarginRight;
    int iconMarginBottom;

    public FancyWalkthroughCard(String title, String description, int iconResId) {
        this.title = title;
        this.description = description;
        this.iconResId = iconResId;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setDescriptionColor(int descriptionColor) {
        this.descriptionColor = descriptionColor;
    }

    public void setIconLayoutParams(int width, int height, int marginTop, int marginLeft, int marginRight, int marginBottom) {
        iconWidth = width;
        iconHeight = height;
        iconMarginTop = marginTop;
        iconMarginLeft = marginLeft;
        iconMarginRight = marginRight;
        iconMarginBottom = marginBottom;
    }
}
