/*
 * Hosts the app's single screen and starts it through a chain of server requests. onCreate sends a
 * script-version check, and onData receives each WebService reply by request code and steps on:
 * fetch the script if needed, check the config, fetch the config if needed, then call startApp,
 * which picks a layout and a first fragment from Config.menuType. Taps from the action bar,
 * toolbar, drawer, popup menu and plain views lead into onMmaMenuItemClick. That method opens an
 * external link, loads a page in the one shared web fragment, or switches to a module fragment.
 * Module fragments are made on first use and kept in fields for reuse.
 */
package com.sydavia.balancefitt;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.multidex.MultiDex;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.sydavia.balancefitt.fragments.ClassicMenuFragment;
import com.sydavia.balancefitt.fragments.ListMenuFragment;
import com.sydavia.balancefitt.fragments.MapFragment;
import com.sydavia.balancefitt.fragments.NoteFragment;
import com.sydavia.balancefitt.fragments.TilesFragment;
import com.sydavia.balancefitt.fragments.WebFragment;
import com.sydavia.balancefitt.fragments.targetedalert.AlertHistoryFragment;
import com.sydavia.balancefitt.fragments.targetedalert.TargetedAlertFragment;
import com.sydavia.balancefitt.gcm.RegistrationIntentService;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The activity is itself the click listener for the action menu, the toolbar and popup menus, so
 * one onMenuItemClick serves all three, plus the WebService listener that receives every server
 * reply.
 */
public class MainActivity extends AppCompatActivity implements
        ActionMenuView.OnMenuItemClickListener,
        WebService.Listener,
        Toolbar.OnMenuItemClickListener,
        PopupMenu.OnMenuItemClickListener,
        NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "MainActivity";

    /**
     * Request code passed to the Google Play services error dialog shown by checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * The drawer views are set only by startApp in the Tiles, Classic and List modes; in Standard
     * mode they stay null, so every use checks them or runs only in drawer modes.
     */
    private NavigationView mNavigationView;
    private Toolbar mToolbar;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * The web page screen, kept across menu taps so navigation reuses one WebView; null until
     * startApp (Standard mode) or the first page link creates it.
     */
    private WebFragment mWebFragment;
    private TilesFragment mTilesFragment;
    private ClassicMenuFragment mClassicMenuFragment;
    private ListMenuFragment mListMenuFragment;
    /**
     * Module screens below are created on their first menu tap and then reused, so their state
     * survives switching away.
     */
    private AlertHistoryFragment mAlertHistoryFragment;
    private TargetedAlertFragment mTargetedAlertFragment;
    private NoteFragment mNoteFragment;
    private MapFragment mMapFragment;

    private Toast mExitToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No saved fragments are restored: they would need the layout that startApp sets later, so
        // a recreated activity builds its screens anew.
        super.onCreate(null);

        // for On Clear From Recent Button Killer.
        startService(new Intent(getBaseContext(), OnClearFromRecentService.class));

        // A resource flag locks the screen to portrait before any layout is set.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Must run before the Config fields (appId, script_version) are read just below.
        Config.init(this);

        // Google Play services: register for push messages.
        if (checkPlayServices()) {
            // Push registration runs only when Play services are present; the service receives the
            // app id to register with.
            Intent i = new Intent(this, RegistrationIntentService.class);
            i.putExtra("appId", Config.appId);
            startService(i);
        }

        // Show a notification that arrived before the activity was started.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag marks a push message received while the activity was not running;
        // showAlertPopup clears it so the popup appears once.
        if (pref.getBoolean("pendingNotification", false))
            showAlertPopup(getIntent());

        // First step of the startup chain. Its reply reaches onData as CheckScriptUpdate. No
        // layout is set until that chain reaches startApp, so the screen stays empty while it
        // runs.
        WebService webService = new WebService(
                this,
                getString(R.string.sydavia_check_script_update),
                this,
                WebService.HttpMethod.JSON,
                WebService.RequestCode.CheckScriptUpdate
        );
        webService.execute(
                new BasicNameValuePair("applicationId", Config.appId),
                new BasicNameValuePair("deviceType", "android"),
                new BasicNameValuePair("version", Config.script_version)
        );

        mExitToast = Toast.makeText(this, "Press back again to exit...", Toast.LENGTH_SHORT);
    }

    /**
     * Wires the top toolbar as the action bar and links it to the drawer. Needs the
     * activity_main_drawer layout, since both views are looked up there, so only startApp calls
     * it.
     */
    private void setupToolbar() {
        mToolbar = findViewById(R.id.toolbar_top);
        setSupportActionBar(mToolbar);

        mToolbar.setOnMenuItemClickListener(this);

        // Not null here, because setSupportActionBar was just called with a toolbar.
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);

        mDrawerLayout = findViewById(R.id.drawer_layout);

        ab.setDisplayHomeAsUpEnabled(true);
        // The two zero arguments are the open and close description string resources.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar,
                0, 0) {
            public void onDrawerClosed(View view) {
                // Invalidating the options menu on both open and close makes the framework rebuild
                // it for the new drawer state.
                supportInvalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                supportInvalidateOptionsMenu();
            }
        };
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // Matches the hamburger icon to the drawer's current open or closed state.
        mDrawerToggle.syncState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The web view pauses with the activity; the null checks cover modes where no web fragment
        // has been built yet.
        if (mWebFragment != null && mWebFragment.webView != null)
            mWebFragment.webView.onPause();
    }

    public void onDestroy() {
        // Removes the notification posted with id 0 so it does not outlive the app.
        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(0);

        super.onDestroy();
        // Runs after super.onDestroy so the framework finishes teardown first. It then ends the
        // whole process, unless the activity is only being recreated for a configuration change.
        if (!isChangingConfigurations())
            System.exit(0);
    }

    public void onResume() {
        super.onResume();
        if (mWebFragment != null && mWebFragment.webView != null)
            mWebFragment.webView.onResume();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only intents that carry a push message text bring up the popup; other new intents are
        // just passed to the framework.
        if (intent.getStringExtra("gcm_message") != null)
            showAlertPopup(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Multidex must be installed while the base context is attached, before any class from a
        // secondary dex file is loaded.
        MultiDex.install(this);
    }

    private void showAlertPopup(Intent intent) {
        // Without a broadcast id, nothing is logged and no dialog is shown, but the pending flag
        // below is still cleared.
        final String broadcastId = intent.getStringExtra("broadcastId");
        if (broadcastId != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            // Falls back to an empty string when no push token has been stored yet.
            final String deviceId = pref.getString(getString(R.string.pref_gcm_token), "");

            // Reports the opened message to the server; the reply is handled in onData as
            // LogOpenedGCM.
            WebService log_click_through = new WebService(
                    this,
                    getString(R.string.sydavia_json_log_opened_gcm),
                    this,
                    WebService.HttpMethod.JSON,
                    WebService.RequestCode.LogOpenedGCM
            );
            log_click_through.execute(
                    new BasicNameValuePair("deviceId", deviceId),
                    new BasicNameValuePair("broadcastId", broadcastId)
            );

            String alertMessage = intent.getStringExtra("gcm_message");
            final AlertDialog.Builder popup = new AlertDialog.Builder(this);
            popup.setMessage(alertMessage);
            // A null listener means OK only dismisses the dialog.
            popup.setPositiveButton("OK", null);
            popup.create().show();
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // commit writes synchronously, so the flag is cleared before onCreate goes on.
        pref.edit().putBoolean("pendingNotification", false).commit();
    }

    /**
     * Last step of the startup chain, reached from onData once the script and config are current.
     * It sets the content view and shows the first fragment, so it must run only once per
     * activity.
     */
    private void startApp() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean first_time = pref.getBoolean("first_time", true);
        if (first_time) {
            Toast.makeText(this, "Loading for the first time, please wait...", Toast.LENGTH_LONG).show();
            pref.edit().putBoolean("first_time", false).commit();
        }

        // Starts the analytics session with the configured key before any menu event is logged.
        new FlurryAgent.Builder().build(this, Config.flurry_key);
        FlurryAgent.setVersionName("android");
        Menu menu = null;
        Fragment fragment = null;
        // These three menu types use the drawer layout; every other type falls to the Standard
        // branch.
        if (Config.menuType == Config.MenuType.Tiles ||
            Config.menuType == Config.MenuType.Classic ||
            Config.menuType == Config.MenuType.List) {
            setContentView(R.layout.activity_main_drawer);

            setupToolbar();

            mNavigationView = findViewById(R.id.navigation);
            mNavigationView.setNavigationItemSelectedListener(this);

            if (Config.menuType == Config.MenuType.Tiles) {
                mTilesFragment = TilesFragment.newInstance(Config.menuItems);
                fragment = mTilesFragment;
            } else if (Config.menuType == Config.MenuType.Classic) {
                // Classic mode hides the toolbar and locks the drawer against swipes. The
                // navigation view fills the screen from the right, and onClick opens it through
                // button_more.
                mToolbar = findViewById(R.id.toolbar_top);
                mToolbar.setVisibility(View.GONE);
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(
                        DrawerLayout.LayoutParams.MATCH_PARENT,
                        DrawerLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.RIGHT;
                mNavigationView.setLayoutParams(params);

                mClassicMenuFragment = ClassicMenuFragment.newInstance(Config.menuItems);
                fragment = mClassicMenuFragment;
            } else if (Config.menuType == Config.MenuType.List) {
                mListMenuFragment = ListMenuFragment.newInstance(Config.menuItems);
                fragment = mListMenuFragment;
            }

            // The drawer's menu is filled with the configured items by Config.prepareMenu below.
            menu = mNavigationView.getMenu();
        } else {            // Config.MenuType.Standard
            setContentView(R.layout.activity_main);

            mWebFragment = WebFragment.newInstance(Config.url, getString(R.string.title_home));
            fragment = mWebFragment;

            ActionMenuView actionMenuView = findViewById(R.id.actionMenuView);

            // With the action bar hidden, menu stays null, so prepareMenu is skipped and only the
            // web page is shown.
            if (Config.app_cancelled || Config.hide_toolbar) {
                actionMenuView.setVisibility(View.GONE);
            } else {
                getMenuInflater().inflate(R.menu.global, actionMenuView.getMenu());

                // When the main menu button is kept, its submenu becomes the target for the
                // configured items.
                if (Config.hide_toolbarMenu)
                    actionMenuView.getMenu().removeItem(R.id.action_main_menu);
                else
                    menu = actionMenuView.getMenu().findItem(R.id.action_main_menu).getSubMenu();

                // Each contact button is removed when its Config value is null or empty, so only
                // usable actions remain.
                if (Config.phone == null || Config.phone.isEmpty()) {
                    actionMenuView.getMenu().removeItem(R.id.action_contact);
                }

                if (Config.email == null || Config.email.isEmpty()) {
                    actionMenuView.getMenu().removeItem(R.id.action_email);
                }

                if (Config.address == null || Config.address.isEmpty()) {
                    actionMenuView.getMenu().removeItem(R.id.action_map);
                }

                // Exactly one of the two alert buttons is kept, chosen by whether any targets are
                // configured.
                if (Config.targets == null || Config.targets.isEmpty()) {
                    // no targets: drop the targeted alert button
                    actionMenuView.getMenu().removeItem(R.id.action_targeted);
                } else {
                    // targets available: drop the history button
                    actionMenuView.getMenu().removeItem(R.id.action_history);
                }

                // Notes are removed from the action bar in every case.
                actionMenuView.getMenu().removeItem(R.id.action_notes);

                actionMenuView.setOnMenuItemClickListener(this);

                actionMenuView.setVisibility(View.VISIBLE);
                // Slides the action bar up from the bottom as it appears.
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
                actionMenuView.setAnimation(anim);
                actionMenuView.animate();
            }
        }

        if (menu != null)
            Config.prepareMenu(menu);

        // The first screen is not put on the back stack, so pressing back on it leaves the
        // activity.
        switchFragment(fragment, false);

        // Ads show only when ads are enabled and the Free plan is selected; otherwise the ad view
        // keeps its layout visibility.
        if (Config.showAd) {
            AdView adView = findViewById(R.id.adView);
            if (Config.planSelected == Config.Plan.Free) {
                adView.setVisibility(View.VISIBLE);

                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results are forwarded to the web view, which handles requests started from the page,
        // such as file pickers.
        if (mWebFragment != null)
            mWebFragment.webView.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers go to the web view as well, for requests made from the page.
        if (mWebFragment != null)
            mWebFragment.webView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onData(String response, WebService.RequestCode requestCode) {
        // Startup chain driven by the replies. CheckScriptUpdate "true" leads to GetScript, any
        // other reply to checkConfigVersion. GetScript leads to checkConfigVersion.
        // CheckConfigUpdate "true" leads to GetConfig, any other reply to startApp. GetConfig
        // leads to startApp. Example: script current, config outdated gives CheckScriptUpdate
        // "false", then CheckConfigUpdate "true", then GetConfig, then startApp.
        switch (requestCode) {
            case CheckScriptUpdate:
                // Only the exact text "true" counts as an update; any other body, including an
                // error message, is treated as up to date.
                if (response.equals("true")) {
                    Log.v(TAG, "New script version found, updating...");

                    WebService webService = new WebService(
                            this,
                            getString(R.string.sydavia_json_get_script),
                            this,
                            WebService.HttpMethod.JSON,
                            WebService.RequestCode.GetScript
                    );
                    webService.execute(
                            new BasicNameValuePair("applicationId", Config.appId),
                            new BasicNameValuePair("deviceType", "android")
                    );
                } else {
                    Log.v(TAG, "Script is up to date");

                    checkConfigVersion();
                }

                break;
            case GetScript:
                // Parses the new script before the config check, so the config request is sent
                // after the script is updated.
                Config.parseScript(response, this);
                Log.v(TAG, "Script updated");

                checkConfigVersion();

                break;
            case GetConfig:
                // If parsing throws, the error is only logged and the app starts from the kept
                // configuration.
                try {
                    Config.parseConfig(response, MainActivity.this);
                } catch (Exception e) {
                    Log.w(TAG, e);
                }
                startApp();

                break;
            case CheckConfigUpdate:
                if (response.equals("true")) {
                    Log.v(TAG, "Fetching new config...");

                    WebService webService = new WebService(
                            this,
                            getString(R.string.sydavia_json_get_app_config),
                            this,
                            WebService.HttpMethod.JSON,
                            WebService.RequestCode.GetConfig
                    );
                    webService.execute(new BasicNameValuePair("applicationId", Config.appId));
                } else {
                    Log.v(TAG, "Config is up to date.");

                    startApp();
                }

                break;
            case LogOpenedGCM:
                // Other replies to the click-through log are ignored.
                if (response.equals("true")) {
                    Log.v(TAG, "Click through logged to the server.");
                }

                break;
        }
    }

    /**
     * Sends the stored config date as lastUpdated; the server decides whether a newer config
     * exists and answers "true" or not.
     */
    private void checkConfigVersion() {
        WebService webService = new WebService(
                this,
                getString(R.string.sydavia_json_check_for_update),
                this,
                WebService.HttpMethod.JSON,
                WebService.RequestCode.CheckConfigUpdate
        );
        webService.execute(
                new BasicNameValuePair("applicationId", Config.appId),
                new BasicNameValuePair("lastUpdated", Config.date)
        );
    }

    /**
     * Returns false for any result other than SUCCESS. A fixable problem shows the Play services
     * dialog; otherwise the activity is finished. In both cases onCreate goes on without push
     * registration.
     */
    private boolean checkPlayServices() {
        int resultCode;
        boolean result = true;

        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            result = false;
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // Back goes first to an open drawer, then to the web view's popup, then to the web
        // history, and only then to the fragment back stack or exit.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mNavigationView)) {
            mDrawerLayout.closeDrawers();
            return;
        }

        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // In Standard mode the web fragment sits in container_webview, and is current when no
        // other screen is in container.
        if (currentFragment == null)
            currentFragment = getSupportFragmentManager().findFragmentById(R.id.container_webview);
        // Popup and history handling apply only when the web fragment is the current screen, not
        // when it is just hidden behind another one.
        if (currentFragment != null && currentFragment == mWebFragment) {
            if (mWebFragment.webView.isShowingPopup()) {
                mWebFragment.webView.dismissPopUp();
                return;
            } else if (mWebFragment.webView.canGoBack()) {
                mWebFragment.webView.goBack();
                return;
            }
        }

        super.onBackPressed();
    }

    /**
     * The more button opens the drawer; any other view id is looked up as a configured menu item
     * id.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.button_more) {
            mDrawerLayout.openDrawer(mNavigationView);
        } else {
            MMAMenuItem menuItem = Config.getMenuItem(view.getId());
            onMmaMenuItemClick(menuItem);
        }
    }

    public boolean onMenuItemClick(MenuItem item) {
        // By default the tapped item is wrapped with its id as order and moduleId "toolbar", so
        // onMmaMenuItemClick sends it to the action switch through Config.getActionId. Items in
        // Config.MENU_GROUP are replaced by the configured item stored at their order.
        MMAMenuItem menuItem = new MMAMenuItem();
        menuItem.order = item.getItemId();
        menuItem.moduleId = "toolbar";
        // The items that Config.prepareMenu added stand for the configured menu items.
        if (item.getGroupId() == Config.MENU_GROUP)
            menuItem = Config.getMenuItem(item.getOrder());

        onMmaMenuItemClick(menuItem);

        return true;
    }

    /**
     * Standard mode keeps the web fragment in its own container, and every other screen goes into
     * the shared container. The transaction tag comes by reflection from a TAG field declared on
     * the fragment's own class. A missing field or a null fragment throws inside the try, so the
     * error is only logged and the screen does not change.
     */
    private void switchFragment(Fragment fragment, boolean addToBackStack) {
        int container_id;

        if (Config.menuType == Config.MenuType.Standard && fragment instanceof WebFragment)
            container_id = R.id.container_webview;
        else
            container_id = R.id.container;

        try {
            Class<?> c = fragment.getClass();
            Field f = c.getDeclaredField("TAG");
            f.setAccessible(true);

            String tag = f.get(fragment).toString();

            // A fragment that is already on screen is not replaced again.
            if (fragment.isVisible())
                return;

            // The four animations are enter, exit, pop enter and pop exit, so going back slides
            // the other way.
            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                    .replace(container_id, fragment, tag);
            // The fragment's tag names the back stack entry too.
            if (addToBackStack) {
                ft.addToBackStack(tag);
            }
            ft.commit();

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Both methods look the spinner up on each call; GONE also frees its layout space.
     */
    public void showLoading() {
        findViewById(R.id.loading_spinner).setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        findViewById(R.id.loading_spinner).setVisibility(View.GONE);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer item's order selects the configured menu item.
        MMAMenuItem menuItem = Config.getMenuItem(item.getOrder());
        // The main menu entry clears the whole back stack and returns to the tiles screen without
        // adding a new entry.
        if (item.getItemId() == R.id.action_main_menu) {
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            switchFragment(mTilesFragment, false);
        } else {
            onMmaMenuItemClick(menuItem);
        }

        // The drawer closes after every selection.
        if (mDrawerLayout != null)
            mDrawerLayout.closeDrawers();

        return true;
    }

    private void onMmaMenuItemClick(MMAMenuItem menuItem) {
        // log Flurry event to analytics
        Map<String,String> data = new HashMap<>();
        data.put(menuItem.title, menuItem.url);
        FlurryAgent.logEvent(Config.guids.get(getString(R.string.flurry_code_menu)) + "::" + data);

        // External links go to the system browser, leaving the app's fragments unchanged.
        if (menuItem.externalLink) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(menuItem.url));
            startActivity(browserIntent);
        } else if (menuItem.moduleId == null) {
            if (mWebFragment == null) {
                mWebFragment = WebFragment.newInstance(menuItem.url, menuItem.title);
            } else if (mWebFragment.isVisible()) {
                setTitle(menuItem.title);
                mWebFragment.webView.loadUrl(menuItem.url);
            } else {
                mWebFragment.navigateToPage(menuItem.url, menuItem.title);
            }
            // Page visits go on the back stack, so back returns to the previous screen.
            switchFragment(mWebFragment, true);
        } else {
            Intent intent = new Intent();
            String flurryCode = null;
            boolean startActivity = false;
            // Config maps the item to one of the action ids handled below.
            switch (Config.getActionId(menuItem)) {
                case R.id.action_history:
                    if (mAlertHistoryFragment == null)
                        mAlertHistoryFragment = AlertHistoryFragment.newInstance();
                    switchFragment(mAlertHistoryFragment, true);
                    break;
                case R.id.action_targeted:
                    if (mTargetedAlertFragment == null)
                        mTargetedAlertFragment = TargetedAlertFragment.newInstance(Config.appId, Config.targets);
                    switchFragment(mTargetedAlertFragment, true);
                    break;
                case R.id.action_notes:
                    if (mNoteFragment == null) {
                        mNoteFragment = NoteFragment.newInstance();
                    }
                    switchFragment(mNoteFragment, true);
                    break;
                // Saves through the existing note fragment and confirms with a toast.
                case R.id.action_save_note:
                    mNoteFragment.save();
                    Toast.makeText(this, getString(R.string.info_note_saved), Toast.LENGTH_SHORT).show();
                    break;
                case R.id.action_map:
                    if (mMapFragment == null) {
                        mMapFragment = MapFragment.newInstance(Config.lat, Config.lon);
                    }
                    switchFragment(mMapFragment, true);
                    // Opening the map is logged as a directions event after the switch.
                    flurryCode = getString(R.string.flurry_code_direction);
                    break;
                case R.id.action_contact:
                    // Email is always offered; phone and SMS are added only when a phone number is
                    // configured.
                    ArrayList<String> items = new ArrayList<>();
                    items.add(getString(R.string.action_email));
                    if (Config.phone != null && !Config.phone.isEmpty()) {
                        items.add(getString(R.string.action_phone));
                        items.add(getString(R.string.action_sms));
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(menuItem.title);
                    builder.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The tapped row index picks the item at the same position in
                            // popup_contact, so the list order above must match that menu's order.
                            // For example, row 2 (SMS) calls onMenuItemClick with the menu's third
                            // item.
                            PopupMenu p = new PopupMenu(MainActivity.this, null);
                            Menu menu = p.getMenu();
                            getMenuInflater().inflate(R.menu.popup_contact, menu);
                            onMenuItemClick(menu.getItem(which));
                        }
                    });
                    builder.show();
                    break;
                case R.id.action_main_menu:
                    // If the page's menu has not loaded yet, a toast is shown and the web view is
                    // told the user is waiting.
                    if (!mWebFragment.isMenuLoaded()) {
                        Toast.makeText(this, getString(R.string.info_menu_loading), Toast.LENGTH_SHORT).show();
                        mWebFragment.webView.impatientUser = true;
                    }

                    break;
                case R.id.action_email:
                    // mailto with ACTION_SENDTO limits the choice to email apps.
                    intent.setAction(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:" + Config.email));
                    flurryCode = getString(R.string.flurry_code_email);
                    startActivity = true;
                    break;
                case R.id.action_phone:
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("tel:" + Config.phone));
                    flurryCode = getString(R.string.flurry_code_call);
                    startActivity = true;
                    break;
                case R.id.action_sms:
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("sms:" + Config.phone));
                    // SMS is logged with the same code as a call.
                    flurryCode = getString(R.string.flurry_code_call);
                    startActivity = true;
                    break;
            }

            // A second analytics event is logged only for actions that set a code: map, email,
            // phone and SMS.
            if (flurryCode != null)
                FlurryAgent.logEvent(Config.guids.get(flurryCode) + "::" + flurryCode);

            // Email, phone and SMS open another app through the intent built above.
            if (startActivity)
                startActivity(intent);
        }
    }
}
