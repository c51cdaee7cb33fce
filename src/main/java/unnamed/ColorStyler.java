/*
 * Styles views from one base color. Both background methods build a StateListDrawable of rounded
 * GradientDrawables, sized in dp through the Resources given at construction. Their pressed and
 * focused states use the base color blended with black if it counts as dark, and with white
 * otherwise; setTextColorStates applies the same rule to text. getTextColor uses the same darkness
 * test to pick one of two color resources.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class ColorStyler {

    private final Resources resources;

    public ColorStyler(Resources resources) {
        this.resources = resources;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setButtonBackground(View v, int normalColor) {
        StateListDrawable drawable = new StateListDrawable();
        // 5 dp in pixels for this display; at density 2.0 the corners get a 10.0 px radius.
        float cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                resources.getDisplayMetrics());

        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setCornerRadius(cornerRadius);
        int pressedColor = getPressedColor(normalColor);
        pressedDrawable.setColor(pressedColor);
        // StateListDrawable uses the first matching state set, so these go in before the wildcard;
        // any pressed state, or focus alone, shows the pressed drawable.
        drawable.addState(new int[]{android.R.attr.state_focused,
                android.R.attr.state_pressed}, pressedDrawable);
        drawable.addState(new int[]{-android.R.attr.state_focused,
                android.R.attr.state_pressed}, pressedDrawable);
        drawable.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);

        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setColor(normalColor);
        normalDrawable.setCornerRadius(cornerRadius);
        // WILD_CARD matches every state, so it must stay last or it would hide the entries above.
        drawable.addState(StateSet.WILD_CARD, normalDrawable);
        // @TargetApi only silences lint; this runtime check keeps devices below API 16 on the
        // deprecated setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(drawable);
        } else {
            //noinspection deprecation
            v.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Same state layout as setButtonBackground, but each drawable sets only a stroke and no fill,
     * so state changes alter just the border color.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setOutlinedBackground(View view, int normalColor) {
        StateListDrawable drawable = new StateListDrawable();
        float cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                resources.getDisplayMetrics());
        // 2 dp in pixels, truncated to int by the setStroke casts: density 1.5 gives 3.0 and so 3
        // px, while 1.33 gives about 2.66 and so 2 px.
        float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                resources.getDisplayMetrics());

        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setCornerRadius(cornerRadius);
        int pressedBorderColor = getPressedColor(normalColor);
        pressedDrawable.setStroke((int) strokeWidth, pressedBorderColor);
        drawable.addState(new int[]{android.R.attr.state_focused,
                android.R.attr.state_pressed}, pressedDrawable);
        drawable.addState(new int[]{-android.R.attr.state_focused,
                android.R.attr.state_pressed}, pressedDrawable);
        drawable.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);

        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setCornerRadius(cornerRadius);
        normalDrawable.setStroke((int) strokeWidth, normalColor);
        drawable.addState(StateSet.WILD_CARD, normalDrawable);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            //noinspection deprecation
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Passes 0.2 with black to ColorUtils.blendColors when isDarkColor reports the color dark, and
     * with white otherwise.
     */
    private int getPressedColor(int color) {
        if (ColorUtils.isDarkColor(color)) {
            return ColorUtils.blendColors(0.2, Color.BLACK, color);
        } else {
            return ColorUtils.blendColors(0.2, Color.WHITE, color);
        }
    }

    public void setPrimaryTextColor(TextView tv, int backgroundColor) {
        int textColor = getTextColor(backgroundColor);
        tv.setTextColor(textColor);
    }

    public void setTextColorStates(TextView tv, int baseColor) {
        int pressedColor = getPressedColor(baseColor);

        // ColorStateList also takes the first matching row, and rows pair by index with the colors
        // below: focused but not pressed gives baseColor, any pressed state the blended color,
        // everything else baseColor.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_focused, -android.R.attr.state_pressed},
                new int[]{android.R.attr.state_focused, android.R.attr.state_pressed},
                new int[]{-android.R.attr.state_focused, android.R.attr.state_pressed},
                StateSet.WILD_CARD
        };

        int[] colors = new int[]{
                baseColor,
                pressedColor,
                pressedColor,
                baseColor
        };

        tv.setTextColor(new ColorStateList(states, colors));

    }

    public int getTextColor(int backgroundColor) {
        if (ColorUtils.isDarkColor(backgroundColor)) {
            return resources.getColor(R.color.dgts__text_dark);
        } else {
            return resources.getColor(R.color.dgts__text_light);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void removeElevation(View v) {
        // Does nothing below API 21; from 21 on, the state list animator is removed as well as the
        // elevation zeroed, since that animator can change the view on state changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            v.setStateListAnimator(null);
            v.setElevation(0.0f);
        }
    }
}
