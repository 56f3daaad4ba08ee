/*
 * Keeps a process-wide list of named color themes, built from a JSON array (either passed in or
 * the built-in default string), and uses the selected theme to color an Android page. Until
 * InitColorThemes or InitDefaultColorThemes fills the shared list, every lookup fails and
 * ResetPageColors returns false; a non-empty fill also publishes description and name pairs to the
 * client settings. Each theme holds up to three ColorSet values, for the action bar, the page and
 * buttons, each with a background gradient plus text and label colors. ResetPageColors reads the
 * theme name stored in settings, resolves it with GetColorTheme, and pushes drawables and text
 * colors into whichever views it is given. ColorLighter and ColorDarker derive shaded variants for
 * labels, disabled buttons, borders and highlight views.
 */
package org.valletia.client.android;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Vector;

import org.valletia.client.gtc.GTClient;
import org.valletia.client.gtc.JSON;
import org.valletia.client.gtc.Settings;
import org.valletia.client.gtc.StringTools;

public class ColorTheme
{

    /**
     * Shared by all static lookups and refilled by the init methods in input order, so index 0 is
     * the theme chosen for a blank or "default" name.
     */
    private static final Vector<ColorTheme> ColorThemeList = new Vector<ColorTheme>();

    /**
     * Publishes rows of {description, name} in list order; a null argument means the shared list,
     * and an empty list publishes an empty array.
     */
    private static void _SetColorThemeList(Vector<ColorTheme> ctList) {
        if (ctList == null) { ctList = ColorThemeList; }
        String ctArry[][] = new String[ctList.size()][2];
        int ctLen = ctList.size();
        for (int i = 0; i < ctLen; i++) {
            ColorTheme CT = ctList.get(i);
            ctArry[i][0] = CT.getDescription();
            ctArry[i][1] = CT.getName();
        }
        GTClient gtc = GTClient.getInstance();
        Settings settings = gtc.getSettings();
        settings.setSettings_ColorTheme(ctArry);
    }

    /**
     * Clearing happens first, so null or empty input leaves no themes, and publishing to settings
     * is skipped in that case. Entries that are not objects, or whose theme fails isValid, are
     * dropped silently; duplicate names are kept and lookup later returns the first.
     */
    public static void InitColorThemes(JSON._Array colorThemes) {
        ColorThemeList.clear();
        if ((colorThemes != null) && (colorThemes.size() > 0)) {
            for (int i = 0; i < colorThemes.size(); i++) {
                JSON._Value ctObj = colorThemes.getValueAt(i);
                if ((ctObj != null) && ctObj.isObjectValue()) {
                    ColorTheme theme = new ColorTheme(ctObj.getObjectValue(null));
                    if (theme.isValid()) {
                        ColorThemeList.add(theme);
                    }
                }
            }
            _SetColorThemeList(ColorThemeList);
        }
    }

    /**
     * Built-in themes in the shape InitColorThemes expects: each entry has Name, Description and
     * ActionBar, Page and Button objects with a two-stop BackgroundGradient and a TextForeground,
     * and only the Page objects add a LabelForeground.
     */
    private static final String DefaultColorThemes =                        "" +
    "["                                                                 +
    "{\n"                                                               +
    "    \"Name\" : \"skyblue\",\n"                                     +
    "    \"Description\" : \"Sky Blue\",\n"                             +
    "    \"ActionBar\" : {\n"                                           +
    "        \"BackgroundGradient\": [ \"#FF5D9BEA\", \"#FF2D6BBA\" ],\n" +
    "        \"TextForeground\": \"#FFFFFFFF\"\n"                       +
    "        },\n"                                                      +
    "    \"Page\" : {\n"                                                +
    "        \"BackgroundGradient\": [ \"#FFC2DFF3\", \"#FFC2DFF3\" ],\n" +
    "        \"TextForeground\": \"#FF000000\",\n"                      +
    "        \"LabelForeground\": \"#FF0B243B\"\n"                      +
    "        },\n"                                                      +
    "    \"Button\" : {\n"                                              +
    "        \"BackgroundGradient\": [ \"#FF97BDCF\", \"#FF5A94D1\" ],\n" +
    "        \"TextForeground\": \"#FFFFFFFF\"\n"                       +
    "        }\n"                                                       +
    "},\n"                                                              +
    "{\n"                                                               +
    "    \"Name\" : \"black\",\n"                                       +
    "    \"Description\" : \"Black\",\n"                                +
    "    \"ActionBar\" : {\n"                                           +
    "        \"BackgroundGradient\": [ \"#FF666666\", \"#FF222222\" ],\n" +
    "        \"TextForeground\": \"#FFFFFFFF\"\n"                       +
    "        },\n"                                                      +
    "    \"Page\" : {\n"                                                +
    "        \"BackgroundGradient\": [ \"#FF000000\", \"#FF000000\" ],\n" +
    "        \"TextForeground\": \"#FFFFFFFF\",\n"                      +
    "        \"LabelForeground\": \"#FFEEEEEE\"\n"                      +
    "        },\n"                                                      +
    "    \"Button\" : {\n"                                              +
    "        \"BackgroundGradient\": [ \"#FF666666\", \"#FF222222\" ],\n" +
    "        \"TextForeground\": \"#FFFFFFFF\"\n"                       +
    "        }\n"                                                       +
    "}\n"                                                               +
    "]";

    /**
     * A parse failure is swallowed after the list was cleared, so the list stays empty and
     * GetColorTheme then returns null for every name.
     */
    public static void InitDefaultColorThemes() {
        ColorThemeList.clear();
        try {
            InitColorThemes(JSON.parse_Array(DefaultColorThemes));
        } catch (JSON.JSONParsingException jpe) {
            // ignore
        }
    }

    /**
     * Same {description, name} rows that _SetColorThemeList publishes, read from the shared static
     * list although this is an instance method.
     */
    public String[][] getSettings_ColorThemes() {
        String ctList[][] = new String[ColorThemeList.size()][2];
        int len = ColorThemeList.size();
        for (int i = 0; i < len; i++) {
            ColorTheme CT = ColorThemeList.get(i);
            ctList[i][0] = CT.getDescription();
            ctList[i][1] = CT.getName();
        }
        return ctList;
    }

    /**
     * Blank input or "default" in any case maps to the first theme; otherwise names are compared
     * case-insensitively against each theme in list order. Returns null when nothing matches or
     * the list is empty.
     */
    public static ColorTheme GetColorTheme(String name) {
        String n = StringTools.trim(name);
        if (StringTools.isBlank(n) || n.equalsIgnoreCase("default")) {
            return GetFirstColorTheme();
        }
        for (ColorTheme theme : ColorThemeList) {
            if (n.equalsIgnoreCase(theme.getName())) {
                return theme;
            }
        }
        return null;
    }

    public static ColorTheme GetFirstColorTheme() {
        return (ColorThemeList.size() > 0)? ColorThemeList.get(0) : null;
    }

    public static String GetFirstColorThemeName() {
        ColorTheme CT = GetFirstColorTheme();
        return (CT != null)? CT.getName() : "";
    }

    /**
     * Colors for one screen area. A stored color of 0 counts as unset in the has... checks, so
     * fully transparent black cannot serve as a real foreground.
     */
    public static class ColorSet {
        private int      backGrad[] = null;
        private int      textFore   = 0;
        private int      lablFore   = 0;
        private boolean  valid      = true;
        /**
         * Always valid, with exactly the two given gradient stops; passing 0 for TFG or LFG leaves
         * that foreground unset.
         */
        public ColorSet(int BG1, int BG2, int TFG, int LFG) {
            backGrad = new int[] { BG1, BG2 };
            textFore = TFG;
            lablFore = LFG;
        }
        /**
         * A null object or a BackgroundGradient with fewer than two entries marks the set invalid,
         * and the early return leaves both foregrounds at 0. Every stop is parsed on its own,
         * falling back to black for the first and white for the rest, so three strings yield three
         * stops.
         */
        public ColorSet(JSON._Object colorSet) {
            if (colorSet == null) {
                this.valid = false;
            } else {
                // "BackgroundGradient"
                String gradS[] = colorSet.getStringArrayForName("BackgroundGradient",null);
                if ((gradS != null) && (gradS.length >= 2)) {
                    this.backGrad = new int[gradS.length];
                    this.backGrad[0] = ColorTheme.ParseColor(gradS[0],Color.BLACK);
                    this.backGrad[1] = ColorTheme.ParseColor(gradS[1],Color.WHITE);
                    for (int i = 2; i < gradS.length; i++) {
                        this.backGrad[i] = ColorTheme.ParseColor(gradS[i],Color.WHITE);
                    }
                } else {
                    this.valid = false;
                    return;
                }
                // "TextForeground"
                String textForeS = colorSet.getStringForName("TextForeground",null);
                // A missing or unparsable value becomes Color.BLACK, which is nonzero, so every
                // set that gets this far reports a text foreground.
                this.textFore = ColorTheme.ParseColor(textForeS,Color.BLACK);
                // "LabelForeground"
                String lablForeS = colorSet.getStringForName("LabelForeground",null);
                this.lablFore = ColorTheme.ParseColor(lablForeS,Color.BLACK);
                // valid
                this.valid = true;
            }
        }
        public boolean isValid() {
            return this.valid;
        }
        public boolean hasGradient() {
            return ((this.backGrad != null) && (this.backGrad.length >= 2))? true : false;
        }
        public int[] getGradient() { // returns null if no gradient
            return this.backGrad;
        }
        public boolean hasTextForeground() {
            return (this.textFore != 0)? true : false;
        }
        public int getTextForeground() {
            return this.textFore;
        }
        public boolean hasLabelForeground() {
            // Also true when only the text color is set, because getLabelForeground can derive a
            // label color from it.
            return (this.lablFore != 0)? true : this.hasTextForeground();
        }
        public int getLabelForeground() {
            // Falls back to the text color lightened 15%: for a text color whose channels are all
            // 0x40, each becomes 64 + round(191 × 0.15) = 93 (0x5D). Returns 0 when neither color
            // is set.
            return (this.lablFore != 0)? this.lablFore : (this.textFore != 0)? ColorTheme.ColorLighter(this.textFore,0.15f/*15%*/) : this.lablFore;
        }
    }

    /**
     * Any Throwable thrown by Color.parseColor yields dft instead of propagating.
     */
    public static int ParseColor(String color, int dft) {
        try {
            return Color.parseColor(color);
        } catch (Throwable t) {
            return dft;
        }
    }

    /**
     * Clamps one channel to 0..255 before it is shifted back into the packed color.
     */
    private static int _boundColorComp(int colorVal) {
        if (colorVal < 0x00) {
            colorVal = 0x00;
        }
        if (colorVal > 0xFF) {
            colorVal = 0xFF;
        }
        return colorVal;
    }

    public static int ColorLighter(int color, float pct) {
        return ColorTheme.ColorLighter(color, pct, pct, pct);
    }

    /**
     * Moves each RGB channel toward 255 by its clamped 0..1 fraction of the remaining headroom and
     * keeps the alpha byte. Example: a channel of 100 with 0.5 becomes 100 + round(155 × 0.5) =
     * 178; 1.0 gives 255, and 0 leaves it unchanged.
     */
    public static int ColorLighter(int color, float pctR, float pctG, float pctB) {
        if      (pctR < 0.0f) { pctR = 0.0f; }
        else if (pctR > 1.0f) { pctR = 1.0f; }
        if      (pctG < 0.0f) { pctG = 0.0f; }
        else if (pctG > 1.0f) { pctG = 1.0f; }
        if      (pctB < 0.0f) { pctB = 0.0f; }
        else if (pctB > 1.0f) { pctB = 1.0f; }
        int R = ((color >> 16) & 0xFF);
        int G = ((color >>  8) & 0xFF);
        int B = ((color >>  0) & 0xFF);
        R = ColorTheme._boundColorComp(R + Math.round((0xFF - R) * pctR));
        G = ColorTheme._boundColorComp(G + Math.round((0xFF - G) * pctG));
        B = ColorTheme._boundColorComp(B + Math.round((0xFF - B) * pctB));
        return ((color & 0xFF000000) |
            ((R & 0xFF) << 16) |
            ((G & 0xFF) <<  8) |
            ((B & 0xFF) <<  0)
            );
    }

    public static int ColorDarker(int color, float pct) {
        return ColorTheme.ColorDarker(color, pct, pct, pct);
    }

    /**
     * Scales each RGB channel down by its clamped fraction of the channel's own value and keeps
     * alpha. Example: a channel of 200 with 0.35 becomes 200 − round(70) = 130; 1.0 gives 0.
     */
    public static int ColorDarker(int color, float pctR, float pctG, float pctB) {
        if      (pctR < 0.0f) { pctR = 0.0f; }
        else if (pctR > 1.0f) { pctR = 1.0f; }
        if      (pctG < 0.0f) { pctG = 0.0f; }
        else if (pctG > 1.0f) { pctG = 1.0f; }
        if      (pctB < 0.0f) { pctB = 0.0f; }
        else if (pctB > 1.0f) { pctB = 1.0f; }
        int R = ((color >> 16) & 0xFF);
        int G = ((color >>  8) & 0xFF);
        int B = ((color >>  0) & 0xFF);
        R = ColorTheme._boundColorComp(R - Math.round(R * pctR));
        G = ColorTheme._boundColorComp(G - Math.round(G * pctG));
        B = ColorTheme._boundColorComp(B - Math.round(B * pctB));
        return ((color & 0xFF000000) |
            ((R & 0xFF) << 16) |
            ((G & 0xFF) <<  8) |
            ((B & 0xFF) <<  0)
            );
    }

    private String      name           = "";
    private String      description    = "";
    /**
     * Each ColorSet field is null when that area was absent or invalid; the Drawable fields hold
     * the backgrounds built from them.
     */
    private ColorSet    actionBarColor = null;
    /**
     * Cached after the first successful build and returned by later calls.
     */
    private Drawable    actionBarBack  = null;
    private ColorSet    pageViewColor  = null;
    private Drawable    pageViewBack   = null;
    private ColorSet    buttonColor    = null;
    private Drawable    buttonBack     = null;

    /**
     * Invalid sets are stored as null. The description stays empty, so the settings rows for such
     * a theme show an empty description.
     */
    public ColorTheme(String name, ColorSet abar, ColorSet page, ColorSet btn) {
        this.name           = StringTools.trim(name);
        this.actionBarColor = (abar == null)? null : (abar.isValid()? abar : null);
        this.pageViewColor  = (page == null)? null : (page.isValid()? page : null);
        this.buttonColor    = (btn  == null)? null : (btn.isValid()?  btn  : null);
    }

    /**
     * Returns null for a missing object or an invalid set, so theme fields never hold an invalid
     * ColorSet.
     */
    private static ColorSet CreateColorSet(JSON._Object colorSetObj) {
        ColorSet set = (colorSetObj != null)? new ColorSet(colorSetObj) : null;
        return ((set != null) && set.isValid())? set : null;
    }

    /**
     * A null object leaves the name empty, which makes isValid false. A blank Description falls
     * back to the Name.
     */
    public ColorTheme(JSON._Object themeObj) {
        if (themeObj != null) {
            this.name        = themeObj.getStringForName("Name", "");
            this.description = themeObj.getStringForName("Description", "");
            if (StringTools.isBlank(this.description)) { this.description = this.name; }
            this.actionBarColor = ColorTheme.CreateColorSet(themeObj.getObjectForName("ActionBar", null));
            this.pageViewColor  = ColorTheme.CreateColorSet(themeObj.getObjectForName("Page"     , null));
            this.buttonColor    = ColorTheme.CreateColorSet(themeObj.getObjectForName("Button"   , null));
        }
    }

    /**
     * Requires a nonblank name and at least one non-null color set; InitColorThemes uses this to
     * drop entries.
     */
    public boolean isValid() {
        if (StringTools.isBlank(this.getName())) {
            return false;
        } else
        if (this.actionBarColor != null) {
            return true;
        } else
        if (this.pageViewColor != null) {
            return true;
        } else
        if (this.buttonColor != null) {
            return true;
        } else {
            return false;
        }
    }

    public String getName() {
        return this.name;
    }

    public String getDescription() {
        return this.description;
    }

    public ColorSet getActionBarColor() {
        return this.actionBarColor;
    }

    /**
     * Builds a top-to-bottom linear gradient from all stops once and caches it. Any exception
     * clears the cache and returns null, so the next call tries again.
     */
    public Drawable getActionBarBackground() {
        try {
            ColorSet colorSet = this.getActionBarColor();
            if ((this.actionBarBack == null) && (colorSet != null) && colorSet.isValid()) {
                int grad[] = colorSet.getGradient();
                GradientDrawable abd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, grad);
                abd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                this.actionBarBack = abd;
            }
            return this.actionBarBack;
        } catch (Throwable t) {
            this.actionBarBack = null;
            return null;
        }
    }

    /**
     * Returns without effect when there is no activity, no action bar from Compat.GetActionBar, or
     * no action-bar color set, and also does nothing when the background drawable cannot be built.
     */
    public void resetActionBarColors(Activity pageActivity) {
        if (pageActivity == null) {
            return;
        }
        ColorSet colorSet = this.getActionBarColor();
        ActionBar actionbar = Compat.GetActionBar(pageActivity);
        if ((actionbar == null) || (colorSet == null) || !colorSet.isValid()) {
            return;
        }
        Drawable draw = this.getActionBarBackground();
        if (draw != null) {
            actionbar.setBackgroundDrawable(draw);
            if (colorSet.hasTextForeground()) {
                int titleColor = colorSet.getTextForeground();
                // Set ActionBar title foreground color
                try {
                    // The title color goes through three routes in turn: the activity's title
                    // color, the window's android.R.id.title view, and the view found through the
                    // "action_bar_title" id in the android package. Each view is recolored only if
                    // it is found.
                    pageActivity.setTitleColor(titleColor);
                    TextView titleView = (TextView)pageActivity.getWindow().findViewById(android.R.id.title);
                    if (titleView != null) {
                        titleView.setTextColor(titleColor);
                    }
                    int titleID = pageActivity.getResources().getIdentifier("action_bar_title", "id", "android");
                    TextView titleIdView = (TextView)pageActivity.getWindow().findViewById(titleID);
                    if (titleIdView != null) {
                        titleIdView.setTextColor(titleColor);
                    }
                } catch (Throwable t) {
                    GTClient.PLog.e("GTC", "[clr] Unable to set ActionBar title color: " + t);
                }
            }
            // Refresh the options menu
            try {
                // The framework menu refresh and, for an ActionBarActivity, the support-library
                // refresh both run, each with failures ignored.
                pageActivity.invalidateOptionsMenu();
            } catch (Throwable t) {
                // ignore
            }
            if (pageActivity instanceof ActionBarActivity) {
                try {
                    ((ActionBarActivity)pageActivity).supportInvalidateOptionsMenu();
                } catch (Throwable t) {
                    // ignore
                }
            }
            // force redisplay of the action bar title
            actionbar.setDisplayShowTitleEnabled(false);
            actionbar.setDisplayShowTitleEnabled(true);
        }
    }

    /**
     * Applies only the cached action-bar background, without touching the title color or menus.
     */
    @SuppressWarnings("deprecation")
    private void _resetActionBarBackground(ActionBar actionBar) {
        if (actionBar != null) {
            Drawable draw = this.getActionBarBackground();
            if (draw != null) {
                actionBar.setBackgroundDrawable(draw);
            }
        }
    }

    public ColorSet getPageViewColor() {
        return this.pageViewColor;
    }

    /**
     * Unlike the action-bar background, the field is reset first, so every call builds a fresh
     * drawable.
     */
    public Drawable getPageViewBackground() {
        try {
            ColorSet colorSet = this.getPageViewColor();
            this.pageViewBack = null;
            if ((this.pageViewBack == null) && (colorSet != null) && colorSet.isValid()) {
                int grad[] = colorSet.getGradient();
                GradientDrawable pgd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, grad);
                pgd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                this.pageViewBack = pgd;
            }
            return this.pageViewBack;
        } catch (Throwable t) {
            this.pageViewBack = null;
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    public void resetPageViewBackground(View page) {
        if (page != null) {
            Drawable draw = this.getPageViewBackground();
            if (draw != null) {
                page.setBackgroundDrawable(draw);
            }
        }
    }

    public ColorSet getButtonColor() {
        return this.buttonColor;
    }

    /**
     * Builds a new StateListDrawable on every call and needs at least two gradient stops, which
     * every valid ColorSet has.
     */
    @SuppressWarnings("deprecation")
    public Drawable getButtonBackground() {
        try {
            ColorSet colorSet = this.getButtonColor();
            this.buttonBack = null;
            if ((this.buttonBack == null) && (colorSet != null) && colorSet.isValid()) {
                int grad[] = colorSet.getGradient();

               // The disabled state is a flat fill of the first stop lightened 25%.
               int disableColor = ColorLighter(grad[0],0.25f);
               GradientDrawable disabled = new GradientDrawable(
                   GradientDrawable.Orientation.TOP_BOTTOM,
                   new int[] { disableColor, disableColor }
                   );
               disabled.setGradientType(GradientDrawable.LINEAR_GRADIENT);
               disabled.setCornerRadius(8); // pixels
               // All three states share an 8-pixel corner radius and a 2-pixel border of the
               // second stop darkened 35%.
               disabled.setStroke(2, ColorDarker(grad[1],0.35f)); // 2px width
           
               // The pressed state swaps the first two stops, so the gradient appears flipped
               // while the button is touched; the enabled state uses all stops.
               GradientDrawable pressed = new GradientDrawable(
                   GradientDrawable.Orientation.TOP_BOTTOM,
                   new int[] { grad[1], grad[0] }
                   );
               pressed.setGradientType(GradientDrawable.LINEAR_GRADIENT);
               pressed.setCornerRadius(8); // pixels
               pressed.setStroke(2, ColorDarker(grad[1],0.35f)); // 2px width
           
               GradientDrawable enabled = new GradientDrawable(
                   GradientDrawable.Orientation.TOP_BOTTOM,
                   grad
                   );
               enabled.setGradientType(GradientDrawable.LINEAR_GRADIENT);
               enabled.setCornerRadius(8); // pixels
               enabled.setStroke(2, ColorDarker(grad[1],0.35f)); // 2px width
           
               StateListDrawable sld = new StateListDrawable();
               // StateListDrawable uses the first entry whose states match, so disabled is checked
               // before pressed and pressed before plain enabled; moving the enabled entry up
               // would hide the pressed look.
               sld.addState(new int[] { -android.R.attr.state_enabled }, disabled);
               sld.addState(new int[] {  android.R.attr.state_pressed }, pressed);
               sld.addState(new int[] {  android.R.attr.state_enabled }, enabled);
           
               this.buttonBack = sld;
            }
            return this.buttonBack;
        } catch (Throwable t) {
            this.buttonBack = null;
            return null;
        }
    }

    /**
     * Sets the background and, when the set has one, the text color. Any exception is swallowed,
     * so a button that fails keeps its earlier look.
     */
    @SuppressWarnings("deprecation")
    public void resetButtonColors(Button btn) {
        if (btn != null) {
            try {
                Drawable draw = this.getButtonBackground();
                if (draw != null) {
                    btn.setBackgroundDrawable(draw);
                    ColorSet colorSet = this.getButtonColor();
                    if ((colorSet != null) && colorSet.hasTextForeground()) {
                        btn.setTextColor(colorSet.getTextForeground());
                    }
                }
            } catch (Throwable t) {
                // ignore
            }
        }
    }

    /**
     * Returns false and changes nothing when the name stored in settings matches no theme, which
     * includes an empty list. Otherwise it applies the theme to each non-null argument and returns
     * true, even when some areas have no color set.
     */
    public static boolean ResetPageColors(
        Activity pageActivity,
        View pageView, View lightView,
        Vector<TextView> labelList,
        Vector<TextView> textList,
        Vector<Button> btnList)
    {
        GTClient gtc = GTClient.getInstance();
        Settings settings = gtc.getSettings();
        String name = settings.getColorTheme();
        ColorTheme theme = ColorTheme.GetColorTheme(name);
        if (theme == null) {
            return false;
        }
        if (pageActivity != null) {
            theme.resetActionBarColors(pageActivity);
        }
        if (pageView != null) {
            theme.resetPageViewBackground(pageView);
        }
        // The highlight view gets a solid color: the first page gradient stop lightened 50%.
        if (lightView != null) {
            ColorTheme.ColorSet colorSet = theme.getPageViewColor();
            int grad[] = (colorSet != null)? colorSet.getGradient() : null;
            if ((grad != null) && (grad.length >= 1)) {
                lightView.setBackgroundColor(ColorLighter(grad[0],0.5f));
            }
        }
        if (labelList != null) {
            ColorTheme.ColorSet colorSet = theme.getPageViewColor();
            if ((colorSet != null) && colorSet.isValid()) {
                // Labels can get a color derived from the page text color when the page set has no
                // label color of its own.
                if (colorSet.hasLabelForeground()) {
                    int labelColor = colorSet.getLabelForeground();
                    for (TextView tv : labelList) {
                        if (tv != null) {
                            tv.setTextColor(labelColor);
                        }
                    }
                }
            }
        }
        if (textList != null) {
            ColorTheme.ColorSet colorSet = theme.getPageViewColor();
            if ((colorSet != null) && colorSet.isValid()) {
                if (colorSet.hasTextForeground()) {
                    int textColor = colorSet.getTextForeground();
                    for (TextView tv : textList) {
                        if (tv != null) {
                            tv.setTextColor(textColor);
                        }
                    }
                }
            }
        }
        if (btnList != null) {
            // Null entries in the list are skipped inside resetButtonColors.
            for (Button btn : btnList) {
                theme.resetButtonColors(btn);
            }
        }
        return true;
    }

}
