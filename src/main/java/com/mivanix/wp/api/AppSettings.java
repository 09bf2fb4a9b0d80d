/*
 * Reads app configuration values from a "Hami_Set" table through AppSettingDb, one row per call.
 * Each getter opens a connection, queries by the name column, keeps the first match in the shared
 * static setting field, closes the connection and then converts the stored string. Flags are read
 * either as the exact text "YES" or through Boolean.valueOf, numbers through Integer.parseInt, and
 * colours, titles and icons come back as raw strings. The font getters map a stored number to one
 * of five bundled font files, and applyFont walks a view tree to set that font. Both static fields
 * are shared by every instance, so constructing a new AppSettings replaces the context that all
 * instances use.
 */
package com.mivanix.wp.api;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import com.mivanix.wp.database.AppSetting;
import com.mivanix.wp.database.AppSettingDb;
import com.mivanix.wp.data.Post;

public class AppSettings
{
    /**
     * Static, so every getter of every instance writes this same field and reads it back right
     * after setting it; it only holds a value that means something to the method that just
     * assigned it.
     */
    static AppSetting setting;
    /**
     * Static: the constructor assigns it, so the most recently built AppSettings supplies the
     * context for database access and asset loading in all instances.
     */
    static Context context;

    public AppSettings(Context context)
    {
        this.context=context;
    }

    //region مشخصات تصویر پیش فرض
    public String getDefaultImageUrl()
    {
        // The empty string is the result when the row is missing or any step throws, because the
        // empty catch leaves it unchanged.
        String value="";
        try {
            AppSettingDb db = new AppSettingDb(context);
            db.open();
            // Only the first matching row is used; an empty result makes get(0) throw
            // IndexOutOfBoundsException, which the catch below turns into the empty default.
            ArrayList<AppSetting> settings = db.query("Hami_Set", "name = 'txt_url_default_image'");
            setting = settings.get(0);
            db.close();
            value= setting.getValue();
        }
        catch (Exception ex)
        {

        }
        return value;
    }
    //endregion

    public Boolean isDisplayLinkWebview()
    {
        Boolean value=false;
        try {
            AppSettingDb db = new AppSettingDb(context);
            db.open();

            ArrayList<AppSetting> settings = db.query("Hami_Set", "name = 'display_link_webview'");
            setting = settings.get(0);
            db.close();
            // Boolean.valueOf yields true only for the text "true" in any letter case, so a stored
            // "YES" or "1" gives false, as does a missing row via the catch.
            value= Boolean.valueOf(setting.getValue());
        }
        catch (Exception ex)
        {

        }
        return value;
    }

    //region رنگ زمینه ی ویوهای اول لیست
    public String getListFirstBgColor() {
        AppSettingDb db=new AppSettingDb(context);
        db.open();
        // This getter and the unguarded ones after it have no try block, so a missing row throws
        // IndexOutOfBoundsException out to the caller instead of falling back to a default.
        ArrayList<AppSetting> settings= db.query("Hami_Set", "name = 'CLR_LISTFBG'");
        setting=settings.get(0);
        db.close();
        return setting.getValue();
    }
    //endregion

    //region رنگ زمینه ی ویوهای اصلی
    public String getMainBgColor() {
        AppSettingDb db=new AppSettingDb(context);
        db.open();
        ArrayList<AppSetting> settings= db.query("Hami_Set", "name = 'CLR_MBG'");
        setting=settings.get(0);
        db.close();
        return setting.getValue();
    }
    //endregion

    //region عنوان دکمه یا منو دکمه
    public String getActionTitle() {
        AppSettingDb db=new AppSettingDb(context);
        db.open();
        ArrayList<AppSetting> settings= db.query("Hami_Set", "name = 'TXT_ACTT'");
        setting=settings.get(0);
        db.close();
        return setting.getValue();
    }
    //endregion

    //region رنگ زمینه ی دکمه یا منو دکمه
    public String getActionBgColor() {
        AppSettingDb db=new AppSettingDb(context);
        db.open();
        ArrayList<AppSetting> settings= db.query("Hami_Set", "name = 'CLR_ACTBG'");
        setting=settings.get(0);
        db.close();
        return setting.getValue();
    }
    //endregion

    //region رنگ متن دکمه یا منو دکمه
    public String getActionTextColor() {
        AppSettingDb db=new AppSettingDb(context);
        db.open();
        ArrayList<AppSetting> settings= db.query("Hami_Set", "name = 'CLR_ACTTX'");
        setting=settings.get(0);
        db.close();
        return setting.getValue();
    }
    //endregion

    //region رنگ زمینه ی متن حصه اول
    public String getListHeaderBgColor() {
        AppSettingDb db=new AppSettingDb(context);
        db.open();
        ArrayList<AppSetting> settings= db.query("Hami_Set", "name = 'CLR_LISTHBG'");
        setting=settings.get(0);
        db.close();
        return setting.getValue();
    }
    //endregion

    //region رنگ متن بالا
    public String getListHeaderTextColor() {
        AppSettingDb db=new AppSettingDb(context);
        db.open();
        ArrayList<AppSetting> settings= db.query("Hami_Set", "name = 'CLR_LISTHTX'");
        setting=settings.get(0);
        db.close();
        return setting.getValue();
    }
    //endregion

    //region رنگ زمینه ی ویوهای دوم لیست
    public String getListSecondBgColor() {
        AppSettingDb db=new AppSettingDb(context);
        db.open();
        ArrayList<AppSetting> settings= db.query("Hami_Set", "name = 'CLR_LISTSBG'");
        setting=settings.get(0);
        db.close();
        return setting.getValue();
    }
    //endregion

    //region رنگ متن زمینه ی ویوهای دوم لیست
    public String getListSecondTextColor() {
        AppSettingDb db=new AppSettingDb(context);
        db.open();
        ArrayList<AppSetting> settings= db.query("Hami_Set", "name = 'CLR_LISTSTX'");
        setting=settings.get(0);
        db.close();
        return setting.getValue();
    }
    //endregion

    //region رنگ متن زمینه ی ویوهای اول لیست
    public String getListFirstTextColor() {
        AppSettingDb db=new AppSettingDb(context);
        db.open();
        ArrayList<AppSetting> settings= db.query("Hami_Set", "name = 'CLR_LISTFTX'");
        setting=settings.get(0);
        db.close();
        return setting.getValue();
    }
    //endregion

    //region نمایش صفحه اول
    public boolean isSplashVisible() {
        AppSettingDb db=new AppSettingDb(context);
        db.open();
        ArrayList<AppSetting> settings= db.query("Hami_Set", "name = 'BOL_SHOWSPL'");
        setting=settings.get(0);
        db.close();
        // Case-sensitive match: only exactly "YES" gives true; "yes", "true" or any other text
        // give false.
        return setting.getValue().equals("YES");
    }
    //endregion

    //region نمایش قسمت نظرات کاربران
    public boolean isCommentsEnabled() {
        AppSettingDb db=new AppSettingDb(context);
        db.open();
        ArrayList<AppSetting> settings= db.query("Hami_Set", "name = 'BOL_SETCOM'");
        setting=settings.get(0);
        db.close();
        return setting.getValue().equals("YES");
    }
    //endregion

    //region نمایش قسمت لیست نظرات کاربران
    public boolean isCommentsShown() {
        AppSettingDb db=new AppSettingDb(context);
        db.open();
        ArrayList<AppSetting> settings= db.query("Hami_Set", "name = 'BOL_SHOWCOM'");
        setting=settings.get(0);
        db.close();
        return setting.getValue().equals("YES");
    }
    //endregion

    //region استفاده از آمار
    public boolean isStatsEnabled() {
        AppSettingDb db=new AppSettingDb(context);
        db.open();
        ArrayList<AppSetting> settings= db.query("Hami_Set", "name = 'BOL_STA'");
        setting=settings.get(0);
        db.close();
        return setting.getValue().equals("YES");
    }
    //endregion

    //region نوع تقویم
    public String getCalendarType() {
        AppSettingDb db=new AppSettingDb(context);
        db.open();
        // Returned as a string; formatContent parses it and expects 1, 2 or 3.
        ArrayList<AppSetting> settings= db.query("Hami_Set", "name = 'NUM_CALTYPE'");
        setting=settings.get(0);
        db.close();
        return setting.getValue();
    }
    //endregion

    //region نسخه آخر
    public String getLastAndroidVersion() {
        AppSettingDb db=new AppSettingDb(context);
        db.open();
        ArrayList<AppSetting> settings= db.query("Hami_Set", "name = 'TXT_LASTANDRVER'");
        setting=settings.get(0);
        db.close();
        return setting.getValue();
    }
    //endregion

    public String getLastAndroidLink() {
        AppSettingDb db=new AppSettingDb(context);
        db.open();
        ArrayList<AppSetting> settings= db.query("Hami_Set", "name = 'TXT_LASTANDRLINK'");
        setting=settings.get(0);
        db.close();
        return setting.getValue();
    }

    //region متن صفحه اول
    public String getSplashText() {
        AppSettingDb db=new AppSettingDb(context);
        db.open();
        ArrayList<AppSetting> settings= db.query("Hami_Set", "name = 'TXT_SPLASHPL'");
        setting=settings.get(0);
        db.close();
        return setting.getValue();
    }
    //endregion

    //region زمان نمایش صفحه اول
    public String getSplashTime() {
        AppSettingDb db=new AppSettingDb(context);
        db.open();
        ArrayList<AppSetting> settings= db.query("Hami_Set", "name = 'NUM_SPLASHT'");
        setting=settings.get(0);
        db.close();
        // Returned unparsed, so callers must convert it to a number themselves.
        return setting.getValue();
    }
    //endregion

    //region عنوان منوی ارزیابی
    public String getMenuRateTitle()
    {
        AppSettingDb db=new AppSettingDb(context);
        db.open();
        ArrayList<AppSetting> settings= db.query("Hami_Set", "name = 'TXT_MNRTI'");
        setting=settings.get(0);
        db.close();
        return setting.getValue();
    }
    //endregion

    //region عملکرد منوی ارزیابی
    public int getMenuRateType()
    {
        AppSettingDb db=new AppSettingDb(context);
        db.open();
        ArrayList<AppSetting> settings= db.query("Hami_Set", "name = 'NUM_MNRTYPE'");
        setting=settings.get(0);
        db.close();
        // Integer.parseInt throws NumberFormatException for an empty or non-numeric value, and
        // nothing here catches it.
        return Integer.parseInt(setting.getValue());
    }
    //endregion

    //region آیکن منوی ارزیابی
    public String getMenuRateIcon()
    {
        AppSettingDb db=new AppSettingDb(context);
        db.open();
        ArrayList<AppSetting> settings= db.query("Hami_Set", "name = 'TXT_MNRIC'");
        setting=settings.get(0);
        db.close();
        return setting.getValue();
    }
    //endregion

    //region عملکرد منوی لایک
    public int getMenuLikeType()
    {
        AppSettingDb db=new AppSettingDb(context);
        db.open();
        ArrayList<AppSetting> settings= db.query("Hami_Set", "name = 'NUM_MNLTYPE'");
        setting=settings.get(0);
        db.close();

        return Integer.parseInt(setting.getValue());

    }
    //endregion

    //region عنوان منوی لایک
    public String getMenuLikeTitle()
    {
        AppSettingDb db=new AppSettingDb(context);
        db.open();
        ArrayList<AppSetting> settings= db.query("Hami_Set", "name = 'TXT_MNLTI'");
        setting=settings.get(0);
        db.close();

        return setting.getValue();
    }
    //endregion

    //region آیکون منوی لایک
    public String getMenuLikeIcon()
    {
        AppSettingDb db=new AppSettingDb(context);
        db.open();
        ArrayList<AppSetting> settings= db.query("Hami_Set", "name = 'TXT_MNLIC'");
        setting=settings.get(0);
        db.close();

        return setting.getValue();
    }
    //endregion

    //region نوع لیست پستها
    public String getListViewType()
    {
        AppSettingDb db=new AppSettingDb(context);
        db.open();
        ArrayList<AppSetting> settings= db.query("Hami_Set", "name = 'NUM_LVT'");
        setting=settings.get(0);
        db.close();

        return setting.getValue();
    }
    //endregion

    //region تعداد پستهای جستجو
    public int getSearchPostCount()
    {
        AppSettingDb db=new AppSettingDb(context);
        db.open();
        ArrayList<AppSetting> settings= db.query("Hami_Set", "name = 'NUM_SRCHP'");
        setting=settings.get(0);
        db.close();
        // A stored "10" returns 10; a non-numeric value throws as in the other numeric getters.
        return Integer.parseInt(setting.getValue());
    }
    //endregion

    //region آیکن منوی جست و جو
    public String getSearchIcon()
    {
        AppSettingDb db=new AppSettingDb(context);
        db.open();
        ArrayList<AppSetting> settings= db.query("Hami_Set", "name = 'NUM_SRCHIC'");
        setting=settings.get(0);
        db.close();

        return setting.getValue();
    }
    //endregion

    //region رنگ آیکن جست و جو
    public String getSearchIconColor()
    {
        AppSettingDb db=new AppSettingDb(context);
        db.open();
        ArrayList<AppSetting> settings= db.query("Hami_Set", "name = 'CLR_SRCHIC'");
        setting=settings.get(0);
        db.close();

        return setting.getValue();
    }
    //endregion

    //region عملکرد منوی علاقه مندیها
    public int getMenuFavType()
    {
        AppSettingDb db=new AppSettingDb(context);
        db.open();
        ArrayList<AppSetting> settings= db.query("Hami_Set", "name = 'NUM_MNFTYPE'");
        setting=settings.get(0);
        db.close();

        return Integer.parseInt(setting.getValue());
    }
    //endregion

    //region عنوان منوی علاقه مندیها
    public String getMenuFavTitle()
    {
        AppSettingDb db=new AppSettingDb(context);
        db.open();
        ArrayList<AppSetting> settings= db.query("Hami_Set", "name = 'TXT_MNFTI'");
        setting=settings.get(0);
        db.close();

        return setting.getValue();
    }
    //endregion

   //region گرفتن فونت همگانی
   public Typeface getTypeface()
    {
        String value;
        AppSettingDb db=new AppSettingDb(context);
        db.open();
        ArrayList<AppSetting> settings= db.query("Hami_Set", "name = 'NUM_FMAIN'");
        setting=settings.get(0);
        db.close();

        value=setting.getValue();
        // A non-numeric value throws here, before any font file is loaded.
        int fontId=Integer.parseInt(value);
        Typeface typeface=null;

        // Ids 1 to 5 each pick a bundled font; any other id, including 0 or a negative, falls back
        // to trafic.ttf, the same file as id 3.
        switch (fontId)
        {
            case 1:
                // createFromAsset loads the file anew on each call and nothing is cached, so every
                // call costs a database read and a font load.
                typeface =  Typeface.createFromAsset(context.getAssets(), "font/yekan.ttf");
                break;
            case 2:
                typeface =  Typeface.createFromAsset(context.getAssets(), "font/koodak.ttf");
                break;
            case 3:
                typeface =  Typeface.createFromAsset(context.getAssets(), "font/trafic.ttf");
                break;
            case 4:
                typeface =  Typeface.createFromAsset(context.getAssets(), "font/nazanin.ttf");
                break;
            case 5:
                typeface =  Typeface.createFromAsset(context.getAssets(), "font/IRANSans.ttf");
                break;
            default:
                typeface =  Typeface.createFromAsset(context.getAssets(), "font/trafic.ttf");
                break;

        }
        return typeface;
    }

    // Applies the app font to every TextView under the given view
    public void applyFont(final View view) {
        try {
            // ViewGroup is tested first so containers are recursed into; only leaf TextViews,
            // including subclasses such as Button, get the font, and each one calls getTypeface
            // again, so ten TextViews mean ten database reads.
            if (view instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) view;
                for (int i = 0; i < parent.getChildCount(); i++) {
                    // Each recursive call has its own try, so a failure in one child is swallowed
                    // inside that call and the loop goes on with the remaining siblings.
                    applyFont(parent.getChildAt(i));
                }
            } else if (view instanceof TextView) {
                ((TextView) view).setTypeface(getTypeface());
            }
        } catch (Exception e) {
            // suppress
        }
    }
    //endregion

    //region گرفتن نام فونت
    public String getFontFileName()
    {
        String value;
        AppSettingDb db=new AppSettingDb(context);
        db.open();
        ArrayList<AppSetting> settings= db.query("Hami_Set", "name = 'NUM_FMAIN'");
        setting=settings.get(0);
        db.close();

        value=setting.getValue();
        // Logs the raw id under the application's log tag before it is parsed, so a bad value
        // shows up in the log before parseInt throws.
        Log.i(WpApplication.logTag,"FontId<>"+value);
        String path="";
        int fontId=Integer.parseInt(value);

        // Same id-to-file table as getTypeface but without the font/ folder prefix;
        // HtmlUtils.buildHtmlPage adds that folder itself when it builds the asset URL.
        switch (fontId) {
            case 1:
                path = "yekan.ttf";
                break;
            case 2:
                path = "koodak.ttf";
                break;
            case 3:
                path = "trafic.ttf";
                break;
            case 4:
                path = "nazanin.ttf";
                break;
            case 5:
                path = "IRANSans.ttf";
                break;
            default:
                path = "trafic.ttf";
                break;
        }
        return path;
    }
    //endregion

    //region فرمت دهی بر اساس نوع تقویم
     public String formatContent(String date)
     {
         String formatted = "";
         String calendarType = getCalendarType();
         // A non-numeric calendar type throws here; a numeric one outside 1 to 3 gives the empty
         // string through the default case.
         int type =Integer.parseInt(calendarType);
         // 1 formats the date as solar, 2 as Gregorian and 3 as lunar through the Post helpers;
         // only the lunar one also needs the context.
         switch (type) {
             case 1:
                 formatted = Post.formatSolarDate(date);
                 break;
             case 2:
                 formatted = Post.formatGregorianDate(date);
                 break;

             case 3:
                 formatted = Post.formatLunarDate(date,context);
                 break;

             default:
                 formatted = "";
                 break;
         }
         return formatted;
     }
    //endregion

    //region "نمایش تبلیغات برنامه"
    public Boolean isAdShowMain()
    {
       Boolean value;
        try {
            AppSettingDb db = new AppSettingDb(context);
            db.open();
            // This query uses LIKE rather than =; with no % in the pattern it matches the whole
            // name, but under LIKE each '_' matches any single character.
            ArrayList<AppSetting> settings = db.query("Hami_Set", "name like 'BOL_ADADSHOWMAIN'");
            setting = settings.get(0);
            db.close();
           Log.i(WpApplication.logTag,"ADAD<>"+setting.getValue());
            // Only exact "YES" gives true; any failure in the try, a missing row included, gives
            // false through the catch.
            value = setting.getValue().equals("YES") ? true : false;
        }
        catch (Exception e)
        {
            value=false;
        }
        return value;
    }
    //endregion

    //region نمایش تبلیغات در صفحه پست ها
    public boolean isAdShowPost()
    {
        boolean value;
        try {
            AppSettingDb db = new AppSettingDb(context);
            db.open();
            ArrayList<AppSetting> settings = db.query("Hami_Set", "name = 'BOL_ADADSHOWPOST'");
            setting = settings.get(0);
            db.close();
            // Same rule as isAdShowMain: exact "YES" only, and false on any failure.
            value = setting.getValue().equals("YES") ? true : false;
        }
        catch (Exception e)
        {
            value=false;
        }
        return value;
    }
    //endregion

    //region کلمه ی روبروی بازدید
    public String getPostMetaVisit()
    {
        String value="";
        try {
            AppSettingDb db = new AppSettingDb(context);
            db.open();

            ArrayList<AppSetting> settings = db.query("Hami_Set", "name = 'txt_post_meta_visit'");
            setting = settings.get(0);
            db.close();
            // The empty string is returned when the row is missing or the read fails.
            value=setting.getValue();
        }
        catch (Exception e)
        {

        }
       return value;
    }
    //endregion

    //region اشتراک گذاری پست
    public boolean isSharePost()
    {
        boolean value=false;
        try {
            AppSettingDb db = new AppSettingDb(context);
            db.open();

            ArrayList<AppSetting> settings = db.query("Hami_Set", "name = 'share_post'");
            setting = settings.get(0);
            db.close();
            value= Boolean.valueOf(setting.getValue());
        }
        catch (Exception ex)
        {

        }
        return value;
    }
    //endregion

    //region نمایش تاریخ پست
    public boolean isPostDate()
    {
        boolean value=false;
        try {
            AppSettingDb db = new AppSettingDb(context);
            db.open();

            ArrayList<AppSetting> settings = db.query("Hami_Set", "name = 'post_date'");
            setting = settings.get(0);
            db.close();
            value= Boolean.valueOf(setting.getValue());
        }
        catch (Exception ex)
        {

        }
        return value;
    }
    //endregion

    //region متا لایک
    public String getMetaLike()
    {
        String value="";
        try {
            AppSettingDb db = new AppSettingDb(context);
            db.open();

            ArrayList<AppSetting> settings = db.query("Hami_Set", "name = 'meta_like'");
            setting = settings.get(0);
            db.close();
            value=setting.getValue();
        }
        catch (Exception e)
        {

        }
        return value;
    }
    //endregion

    //region نمایش نویسنده
    public int getDisplayAuthor()
    {
        // The database read sits outside the try, so a missing row still throws; only a
        // non-numeric stored value falls back to 0.
        int value=0;

        AppSettingDb db=new AppSettingDb(context);
        db.open();
        ArrayList<AppSetting> settings= db.query("Hami_Set", "name = 'display_author'");
        setting=settings.get(0);
        db.close();
        try {
            value=Integer.parseInt(setting.getValue());
        }
        catch (Exception e)
        {

        }
        return value;
    }
    //endregion

    //region نامهای دیگر
    // Other names callers use for the getters above.
    public String getStatusBarColor() {
        // The status bar colour, theme colour and action background all read the same CLR_ACTBG
        // row, so changing that one value changes all three.
        return getActionBgColor();
    }

    public String getThemeColor() {
        return getActionBgColor();
    }

    public String getThemeTextColor() {
        // Reads the same CLR_ACTTX row as getActionTextColor.
        return getActionTextColor();
    }

    public Typeface getAppTypeface() {
        return getTypeface();
    }

    public boolean isSplashImageEnabled() {
        // Each alias below reads exactly the row its target getter reads; for example
        // getSplashImageUrl returns the TXT_SPLASHPL value that getSplashText returns.
        return isSplashVisible();
    }

    public String getSplashImageUrl() {
        return getSplashText();
    }

    public String getSplashDelay() {
        return getSplashTime();
    }

    public String getListType() {
        return getListViewType();
    }

    public String getBackgroundColor() {
        return getMainBgColor();
    }

    public void applyMenuStyle(View view) {
        // Only sets the font; it applies no other styling to the view.
        applyFont(view);
    }
    //endregion
}
