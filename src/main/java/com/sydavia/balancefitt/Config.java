/*
 * Holds the app's configuration and script in static fields that the rest of the app reads, and
 * keeps each web service answer in the private "config" preferences. init must run first: it
 * stores the application context that getActionId and getDrawableId resolve names with, then reads
 * the kept answers or the defaults. parseScript and parseConfig read fresh answers into the same
 * fields and keep them only when reading succeeded. readConfig builds menuItems with each item's
 * order equal to its index, which prepareMenu and getMenuItem rely on.
 */
package com.sydavia.balancefitt;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Menu;
import android.view.SubMenu;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's configuration and script as the web service last sent them. Both are kept, so that a
 * launch with nothing newer on the web service starts from them.
 */
public class Config {
    private static final String TAG = "Config";
    /** The group of the menu items that prepareMenu adds for the configured items. */
    public static final int MENU_GROUP = 1;

    public enum MenuType {Standard, Tiles, Classic, List}

    public enum Plan {Free, Premium}

    public static String appId;
    public static String script_version;
    public static String script;
    public static String date;
    public static String flurry_key;
    public static MenuType menuType;
    public static Plan planSelected;
    public static String url;
    public static boolean app_cancelled;
    public static boolean hide_toolbar;
    public static boolean hide_toolbarMenu;
    public static boolean showAd;
    public static String phone;
    public static String email;
    public static String address;
    public static String lat;
    public static String lon;
    public static ArrayList<String> targets = new ArrayList<>();
    public static HashMap<String, String> guids = new HashMap<>();
    public static ArrayList<MMAMenuItem> menuItems = new ArrayList<>();

    /**
     * Application context, kept so it outlives any one activity; null until init.
     */
    private static Context sContext;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /** Reads the kept script and configuration, or the defaults when none is kept yet. */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
        appId = context.getString(R.string.app_id);
        // With nothing kept, "{}" parses and optString gives "" for both version and script.
        readScript(prefs(context).getString("script", "{}"));
        readConfig(new XmlElement(prefs(context).getString("config", "<app/>")));
    }

    /** The web service's script: {"version": ..., "script": ...}. */
    public static void parseScript(String response, Context context) {
        // Kept only when it parses as a JSON object; readScript sets nothing until parsing
        // succeeds, so a broken answer leaves the previous script both in use and kept.
        if (readScript(response))
            prefs(context).edit().putString("script", response).commit();
    }

    private static boolean readScript(String json) {
        try {
            JSONObject o = new JSONObject(json);
            script_version = o.optString("version");
            script = o.optString("script");
            return true;
        } catch (JSONException e) {
            Log.w(TAG, "Script not read: " + e);
            return false;
        }
    }

    /** The web service's configuration, an XML document whose root carries the date. */
    public static void parseConfig(String response, Context context) {
        XmlElement app = new XmlElement(response);
        // An empty or unreadable response (a failed request) is no configuration.
        if (!"app".equals(app.getName()))
            throw new IllegalArgumentException("No configuration in the response");
        // Read before the commit: an unknown menuType or plan makes valueOf throw
        // IllegalArgumentException, and the response is then never kept, so the next init reads
        // the last good one.
        readConfig(app);
        prefs(context).edit().putString("config", response).commit();
    }

    private static void readConfig(XmlElement app) {
        // Both are read before either is set, so that an unknown value changes neither.
        MenuType type = MenuType.valueOf(text(app, "menuType", "Standard"));
        planSelected = Plan.valueOf(text(app, "plan", "Free"));
        menuType = type;
        date = orEmpty(app.getAttribute("date"));
        url = text(app, "url", "");
        flurry_key = text(app, "flurryKey", "");
        // parseBoolean is true only for "true" in any letter case, so a missing or other value
        // gives false.
        app_cancelled = Boolean.parseBoolean(text(app, "cancelled", ""));
        hide_toolbar = Boolean.parseBoolean(text(app, "hideToolbar", ""));
        hide_toolbarMenu = Boolean.parseBoolean(text(app, "hideToolbarMenu", ""));
        showAd = Boolean.parseBoolean(text(app, "showAd", ""));
        phone = text(app, "phone", "");
        email = text(app, "email", "");
        address = text(app, "address", "");
        lat = text(app, "lat", "");
        lon = text(app, "lon", "");

        guids.clear();
        for (XmlElement guid : children(app, "guids"))
            guids.put(guid.getAttribute("code"), guid.getText());
        targets.clear();
        for (XmlElement target : children(app, "targets"))
            targets.add(target.getText());
        menuItems.clear();
        for (XmlElement element : children(app, "menu")) {
            MMAMenuItem item = new MMAMenuItem();
            item.title = element.getAttribute("title");
            item.url = element.getAttribute("url");
            item.iconId = element.getAttribute("icon");
            item.moduleId = element.getAttribute("module");
            item.externalLink = Boolean.parseBoolean(element.getAttribute("external"));
            // Order is the index in menuItems, so three entries get 0, 1 and 2, which getMenuItem
            // turns back into the item.
            item.order = menuItems.size();
            menuItems.add(item);
        }
    }

    private static String text(XmlElement parent, String name, String fallback) {
        // Only a null text takes the fallback; any other text, empty included, is returned
        // unchanged.
        String text = parent.getTextFromChild(name);
        return text == null ? fallback : text;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static ArrayList<XmlElement> children(XmlElement parent, String name) {
        XmlElement child = parent.getChildByName(name);
        return child == null ? new ArrayList<XmlElement>() : child.getChildren();
    }

    /**
     * Adds the configured items, each ordered by its position. The drawer's menu (not a submenu)
     * first gets the main-menu item, which returns to the home screen.
     */
    public static void prepareMenu(Menu menu) {
        // A SubMenu is also a Menu; the check keeps the home item out of submenus, and in the
        // drawer it goes in at order 0, as the first configured item does.
        if (!(menu instanceof SubMenu))
            menu.add(Menu.NONE, R.id.action_main_menu, 0, R.string.action_main_menu)
                    .setIcon(R.drawable.ic_home);
        for (MMAMenuItem item : menuItems)
            menu.add(MENU_GROUP, Menu.NONE, item.order, item.title).setIcon(getDrawableId(item.iconId));
    }

    /** The item at a position (a tile's view id, a drawer item's order), or null. */
    public static MMAMenuItem getMenuItem(int position) {
        // Out of range, negatives included, gives null rather than an exception.
        return position >= 0 && position < menuItems.size() ? menuItems.get(position) : null;
    }

    /** R.id.action_<moduleId>; a toolbar item carries its own item id as its order. */
    public static int getActionId(MMAMenuItem item) {
        if ("toolbar".equals(item.moduleId))
            return item.order;
        // getIdentifier returns 0 when no such id exists, so an unknown moduleId gives 0.
        return sContext.getResources().getIdentifier("action_" + item.moduleId, "id", sContext.getPackageName());
    }

    /** The drawable of that name, or 0 (no icon). */
    public static int getDrawableId(String name) {
        if (name == null || name.isEmpty())
            return 0;
        return sContext.getResources().getIdentifier(name, "drawable", sContext.getPackageName());
    }
}
