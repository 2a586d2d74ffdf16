/*
 * Hosts the signed-in merchant's main screen: two navigation drawers, two toolbars that take turns
 * being visible, and one fragment container whose content follows the picked menu item or the
 * action of the launching intent. onCreate sends a logged-out merchant away, binds the toolbars
 * and drawers, shows the first fragment, fills both drawer headers from saved values and asks for
 * the device location. onResume and onNewIntent call refreshBalance and refreshWalletBalance;
 * their Retrofit replies update the stored balances and the header views, and onPause cancels any
 * calls that have started. The fields toolbarTitle, balanceLabel and savedStatusBarColor are
 * shared by these methods and are rebound or overwritten as the screen changes.
 */
package ru.zaltato.zaltato.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.location.LocationServices;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.authorization.AuthActivity;
import ru.zaltato.zaltato.authorization.BalanceResponsePOJO;
import ru.zaltato.zaltato.fkwallet.FKWalletBalancePOJO;
import ru.zaltato.zaltato.fkwallet.currencies.CurrenciesFragment;
import ru.zaltato.zaltato.fkwallet.payment.PaymentFragment;
import ru.zaltato.zaltato.fkwallet.purchase.PurchaseFragment;
import ru.zaltato.zaltato.main.accounts.AccountsFragment;
import ru.zaltato.zaltato.main.help.FaqFragment;
import ru.zaltato.zaltato.main.invoices.InvoicesFragment;
import ru.zaltato.zaltato.main.news.NewsFragment;
import ru.zaltato.zaltato.main.orders.OrdersFragment;
import ru.zaltato.zaltato.main.settings.SettingsFragment;

import utils.ApiRequestInterface;
import utils.ZaltaToStorage;
import utils.NetworkUtils;
import utils.SnackbarUtils;

/**
 * Main screen holding two drawers: the left one for the ZaltaTo merchant section and the right
 * one for the FKWallet section. Picking an item swaps the fragment and the toolbar of its section.
 */
public class ZaltaToMainActivity
        extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Request code passed by requestLocation and matched in onRequestPermissionsResult to tell
     * this permission result apart from any other.
     */
    private static final int PERMISSION_REQUEST_LOCATION_SERVICES = 1;

    /**
     * Method names sent with the merchant requests; sendLocation and refreshBalance also pass them
     * to the signing helpers, so the signed value and the sent value stay the same.
     */
    private static final String METHOD_CURRENT_LOCATION = "current_location";
    private static final String METHOD_BALANCE = "balance";
    /**
     * Action sent with the wallet balance request; unlike the merchant methods it is not passed to
     * a signing call here.
     */
    private static final String FKWALLET_ACTION_WALLET_BALANCE = "wallet_get_balance";

    /**
     * Intent actions that onCreate and onNewIntent map to the orders, news and settings fragments.
     */
    private static final String ARG_PAYMENT = "payment";
    private static final String ARG_NEWS = "news";
    private static final String ARG_SETTINGS = "settings";
    /**
     * Boolean intent extra; onResume skips both balance refreshes when it is present and true.
     */
    private static final String ARG_FROM_SPLASH = "fromSplashScreen";

    /**
     * True while the ZaltaTo toolbar is the visible one. It starts true because setupToolbars
     * hides the FKWallet toolbar, and switchToolbar relies on it matching the screen.
     */
    private boolean zaltaToSectionShown = true;

    /**
     * Kept in a field only so that onPause can cancel it once it has been enqueued.
     */
    Call<BalanceResponsePOJO> balanceRequest;

    /**
     * Kept for onPause in the same way as balanceRequest.
     */
    Call<FKWalletBalancePOJO> walletBalanceRequest;

    /**
     * True once an "API" answer has been retried, so a second one is not retried; cleared when a
     * wallet balance arrives.
     */
    boolean walletBalanceRetried;

    DrawerLayout drawerLayout;
    NavigationView leftNavView;
    NavigationView rightNavView;
    /**
     * Balance text view in the left header; it is looked up in updateLeftHeader, so
     * refreshBalance's reply handler relies on updateLeftHeader having run first, as onCreate does
     * before onResume.
     */
    TextView balanceLabel;
    /**
     * Title view of whichever toolbar is visible; switchToolbar repoints it, so callers switch
     * first and set the text afterwards.
     */
    TextView toolbarTitle;
    /**
     * Status bar colour to put back when a drawer closes; it is read only on Lollipop and later
     * and is overwritten each time a menu item or the header picks a section colour.
     */
    int savedStatusBarColor;

    /**
     * Last merchant balance string taken from a successful balance reply, also written to storage.
     */
    String balanceAmount;

    /**
     * Clears the checked state in both drawers, so callers can then check exactly one item.
     */
    private void uncheckAllMenus() {

        uncheckLeftMenu();
        uncheckRightMenu();
    }

    /**
     * Find and bind toolbar views and the drawer toggle; the FKWallet drawer is locked
     * when there are no wallet credentials
     */
    private void setupToolbars() {

        Toolbar toolbarZaltato = (Toolbar) findViewById(R.id.toolbar_zaltato);
        Toolbar toolbarFKWallet = (Toolbar) findViewById(R.id.toolbar_fkwallet);

        // The FKWallet toolbar starts hidden, which matches zaltaToSectionShown being true.
        setSupportActionBar(toolbarZaltato);
        toolbarFKWallet.setVisibility(View.GONE);

        // Before Lollipop the status bar colour cannot be set, so the layout's shadow view is
        // shown instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            savedStatusBarColor = getWindow().getStatusBarColor();
        } else {
            findViewById(R.id.toolbar_shadow).setVisibility(View.VISIBLE);
        }

        toolbarTitle = (TextView) toolbarZaltato.findViewById(R.id.toolbar_title);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle is used only to listen to drawer state; its indicator is turned off further
        // down.
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbarZaltato, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {

            @Override
            public void onDrawerStateChanged(int newState) {

                super.onDrawerStateChanged(newState);

                // Settling toward open finds no drawer open yet, so the navigation background
                // colour is applied; settling toward closed still finds a drawer open, so the
                // saved colour comes back. The keyboard is hidden in both cases.
                if (newState == DrawerLayout.STATE_SETTLING) {
                    hideKeyboard();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (drawerLayout.isDrawerOpen(GravityCompat.START) ||
                                drawerLayout.isDrawerOpen(GravityCompat.END)) {
                            getWindow().setStatusBarColor(savedStatusBarColor);
                        } else {
                            getWindow().setStatusBarColor(
                                    getResources().getColor(R.color.colorNavigationBackground));
                        }
                    }
                }
            }
        };

        drawerLayout.addDrawerListener(toggle);

        // Without wallet credentials the toolbar logo that leads to the wallet section is hidden
        // and made unclickable, and the right drawer cannot be opened by a swipe.
        if (!ZaltaToStorage.hasWalletCredentials(getApplicationContext())) {

            ImageView fkWalletNavigationLogo =
                    (ImageView) toolbarZaltato.findViewById(R.id.toolbar_fkwallet_nav_logo);
            fkWalletNavigationLogo.setVisibility(View.GONE);
            fkWalletNavigationLogo.setOnClickListener(null);

            // allow only left drawer
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
        }

        // With the drawer indicator off, the toggle no longer handles the navigation icon; the
        // listeners set below take that click instead.
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);

        // Both toolbars open only the left drawer from their navigation icon; the right drawer is
        // opened through onClickRightMenuBtn.
        toolbarZaltato.setNavigationOnClickListener(v -> {
            if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        toolbarFKWallet.setNavigationOnClickListener(v -> {
            if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
    }

    /**
     * If it's the first time a user opens the activity, show guide message
     * to help him navigate to other views
     */
    private void showFirstTimeTutorial() {

        // Runs only on the first launch and marks itself done before showing anything, so the
        // tutorial does not come back even if the activity is closed before OK is pressed.
        if (ZaltaToStorage.isFirstLaunch(getBaseContext())) {

            // The bar colours are darkened while the tutorial overlay covers the screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                getWindow()
                        .setStatusBarColor(
                                getResources().getColor((R.color.colorNavigationBackground)));
                getWindow()
                        .setNavigationBarColor(
                                getResources().getColor(R.color.colorNavigationBarDark));
            }

            // do not display this message in the future after the first showing
            ZaltaToStorage.markFirstTimeDone(getBaseContext());

            // inflate the tutorial overlay
            ((ViewStub) findViewById(R.id.activity_main_firsttime_view)).inflate();

            // and show the tutorial message
            Snackbar tutorial =
                    SnackbarUtils.makeSnackbarFromRes(
                            this, ZaltaToStorage.hasWalletCredentials(getApplicationContext()) ?
                                    R.string.msg_first_time_tutorial_both_drawer :
                                    R.string.msg_first_time_tutorial, R.color.colorPrimary);
            // Pressing OK dismisses the message, opens the left drawer and removes the subTree
            // view from the drawer layout.
            tutorial.setAction(R.string.msg_ok, v -> {

                tutorial.dismiss();

                // show the main ZaltaTo drawer
                if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.openDrawer(GravityCompat.START);
                }

                // free the layout
                drawerLayout.removeView(findViewById(R.id.subTree));
            });

            tutorial.show();
        }
    }

    /**
     * Fills one of the four wallet balance slots and lets a long press pick the currency shown in
     * that slot. currencySetting is the slot number (1 to 4) under which the choice is saved, so
     * each slot keeps its own currency.
     */
    private void bindBalanceView(TextView tvBalance, int currencySetting,
                                 FKWalletBalancePOJO.Data data) {

        // Null data leaves the view untouched, with no text and no long-press dialog.
        if (data == null) {
            return;
        }

        // The slot's saved currency name selects which amount from data is shown.
        tvBalance.setText(
                data.getBalanceByName(ZaltaToStorage.getBalanceCurrency(
                        getBaseContext(), currencySetting)));
        tvBalance.setSelected(true);
        tvBalance.setOnLongClickListener(v -> {

            final String[] currencies =
                    getResources().getStringArray(R.array.fkwallet_main_right_drawer_currencies);
            // A radio group is built in code with one button per entry of the currency array; none
            // is checked at first.
            final RadioGroup radioGroup = new RadioGroup(getApplicationContext());
            final int offset = getResources().getDimensionPixelSize(R.dimen.fab_margin);
            radioGroup.setPadding(offset, offset, offset, offset);

            for (int i = 0; i < currencies.length; i++) {

                RadioButton radioButton = new RadioButton(getApplicationContext());
                radioButton.setText(currencies[i]);
                radioButton.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.h1_textsize));
                radioButton.setTextColor(
                        getResources().getColor(R.color.colorTextMain));
                // Each button id is its index in currencies, so the checked id maps straight back
                // to the array; for example, picking the third entry gives id 2 and currencies[2].
                radioButton.setId(i);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    radioButton.setButtonTintList(
                            ColorStateList.valueOf(
                                    ContextCompat.getColor(getApplicationContext(),
                                                           R.color.colorPrimaryFKWallet)));
                }

                radioButton.setHighlightColor(
                        getResources().getColor(R.color.colorPrimaryFKWallet));

                radioGroup.addView(radioButton);
            }

            AlertDialog.Builder builder =
                    new AlertDialog.Builder(this, R.style.FKWalletAlertDialogTheme);

            builder.setTitle(R.string.fkwallet_main_right_drawer_choose_currency_title)
                    .setView(radioGroup)
                    .setPositiveButton(R.string.msg_ok, (dialog, which) -> {

                        // An id of -1 means no button was checked; OK then leaves the saved
                        // currency and the text unchanged.
                        if (radioGroup.getCheckedRadioButtonId() != -1) {

                            String selectedCurrency = currencies[radioGroup.getCheckedRadioButtonId()];

                            ZaltaToStorage.setBalanceCurrency(
                                    getApplicationContext(), currencySetting, selectedCurrency);

                            tvBalance.setText(data.getBalanceByName(selectedCurrency));
                        }
                    })
                    .setNegativeButton(R.string.fragment_settings_alert_dialog_cancel, null);

            AlertDialog dialog = builder.create();

            dialog.show();

            return true;
        });
    }

    /**
     * Shrinks the view by 4% over 100 ms and then scales it back to exactly 1.0 over another 100
     * ms; for example a scale of 1.0 goes to 0.96 and returns to 1.0. Scaling back to an absolute
     * value rather than by +0.04 means repeated taps do not drift the size.
     */
    private void animateBounce(View vBounce) {

        ViewPropertyAnimator animator = vBounce.animate();

        animator
                .setDuration(100)
                .scaleXBy(-0.04f)
                .scaleYBy(-0.04f)
                .withEndAction(() -> vBounce.animate()
                        .setDuration(100)
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .start())
                .start();
    }

    /**
     * If Merchant isn't logged in properly, redirect him to {@link AuthActivity} and finish
     * this one
     */
    private void requireLogin() {

        // onCreate checks isFinishing right after this call and stops its setup when the redirect
        // happened.
        if (!ZaltaToStorage.isMerchantLoggedIn(getBaseContext())) {
            startActivity(new Intent(getBaseContext(), AuthActivity.class));
            finish();
        }
    }

    /**
     * Reads the last known location and sends it; when neither location permission is held it asks
     * for fine location first, and the grant comes back through onRequestPermissionsResult, which
     * calls this method again.
     */
    @SuppressLint("MissingPermission")
    private void requestLocation() {

        int gpsPermission =
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarsePermission =
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

        // A permission request is made only when both fine and coarse are missing; holding either
        // one is enough to read the location.
        if ((gpsPermission != PackageManager.PERMISSION_GRANTED) &&
                (coarsePermission != PackageManager.PERMISSION_GRANTED)) {

            // the result arrives in onRequestPermissionsResult
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSION_REQUEST_LOCATION_SERVICES);
        } else {

            // getLastLocation may return null, for example when no fix is cached, and then nothing
            // is sent.
            LocationServices.getFusedLocationProviderClient(this).getLastLocation().addOnSuccessListener(this, location -> {

                if (location != null) {

                    sendLocation(location);
                }
            });
        }
    }

    /**
     * Show a simple Toast with a message if it isn't empty or a simpler one with
     * R.string.error_data_error id instead
     *
     * @param err Error message from the server
     */
    public void showMessage(String err) {

        if (err != null && err.length() > 0) {

            Toast.makeText(getApplicationContext(), err, Toast.LENGTH_SHORT).show();

            // This server text logs the merchant out and closes the activity, once: later answers
            // were asked for that same merchant. No AuthActivity is started from here.
            if (err.equalsIgnoreCase("Merchant not found") && !isFinishing()) {
                ZaltaToStorage.logoutMerchant(getBaseContext());
                finish();
            }
        } else {

            // A null or empty server text falls back to the generic data error message.
            Toast.makeText(getBaseContext(), R.string.error_data_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows one toolbar, hides the other and repoints toolbarTitle to the title view of the
     * visible one; asking for the section already shown returns at once and leaves toolbarTitle as
     * it is.
     */
    void switchToolbar(boolean zaltato) {

        if (zaltaToSectionShown == zaltato) {
            return;
        }

        Toolbar toolbarZaltaTo = (Toolbar) findViewById(R.id.toolbar_zaltato);
        Toolbar toolbarFKWallet = (Toolbar) findViewById(R.id.toolbar_fkwallet);

        if (zaltato) {
            toolbarZaltaTo.setVisibility(View.VISIBLE);
            // The title view is looked up again inside the now visible toolbar, because each
            // toolbar has its own view with the same id.
            toolbarTitle = (TextView) toolbarZaltaTo.findViewById(R.id.toolbar_title);
            toolbarFKWallet.setVisibility(View.GONE);
        } else {
            toolbarZaltaTo.setVisibility(View.GONE);
            toolbarFKWallet.setVisibility(View.VISIBLE);
            toolbarTitle = (TextView) toolbarFKWallet.findViewById(R.id.toolbar_title);
        }

        zaltaToSectionShown = zaltato;
    }

    /**
     * Maps a drawer item to a fragment, a title and the section whose toolbar should show. The
     * fragment is swapped only when a fragment is already in the container and it is of a
     * different class, so tapping the item already shown just closes the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Handle navigation view item clicks here.
        int id = item.getItemId();

        Fragment fragment = null;
        int titleRes;
        boolean openZaltaToSection;

        // pick the fragment, its title and the section it belongs to
        switch (id) {

            case R.id.nav_orders:
                fragment = new OrdersFragment();
                titleRes = R.string.activity_main_orders_title;
                openZaltaToSection = true;
                break;
            case R.id.nav_accounts:
                fragment = new AccountsFragment();
                titleRes = R.string.activity_main_cashboxes_title;
                openZaltaToSection = true;
                break;
            case R.id.nav_invoices:
                fragment = new InvoicesFragment();
                titleRes = R.string.activity_main_invoices_title;
                openZaltaToSection = true;
                break;
            case R.id.nav_witdrawal:
                fragment = new ru.zaltato.zaltato.main.withdrawals.WithdrawalFragment();
                titleRes = R.string.activity_main_withdrawal_title;
                openZaltaToSection = true;
                break;
            case R.id.nav_reviews:
                fragment = new ru.zaltato.zaltato.main.reviews.ReviewsFragment();
                titleRes = R.string.activity_main_reviews_title;
                openZaltaToSection = true;
                break;
            case R.id.nav_news:
                fragment = new NewsFragment();
                titleRes = R.string.activity_main_news_title;
                openZaltaToSection = true;
                break;
            case R.id.nav_help:
                fragment = new FaqFragment();
                titleRes = R.string.activity_main_help_title;
                openZaltaToSection = true;
                break;
            case R.id.nav_settings:
                fragment = new SettingsFragment();
                titleRes = R.string.activity_main_settings_title;
                openZaltaToSection = true;
                break;
            case R.id.nav_log_out:
                logOut();

                // return rather than break because there's no fragment to add,
                // the only operation is to launch AuthActivity and finish ZaltaToMainActivity
                return true;

            // FKWallet actions
            case R.id.nav_fkwallet_purchase:
                fragment = new PurchaseFragment();
                titleRes = R.string.fkwallet_main_purchase_history_title;
                openZaltaToSection = false;
                break;
            case R.id.nav_fkwallet_payments:
                fragment = new PaymentFragment();
                titleRes = R.string.fkwallet_main_payments_title;
                openZaltaToSection = false;
                break;
            case R.id.nav_fkwallet_currencies:
                fragment = new CurrenciesFragment();
                titleRes = R.string.fkwallet_main_currencies_title;
                openZaltaToSection = false;
                break;
            case R.id.nav_fkwallet_withdrawals:
                fragment = new ru.zaltato.zaltato.fkwallet.withdrawal.WithdrawalFragment();
                titleRes = R.string.fkwallet_main_withdrawals_title;
                openZaltaToSection = false;
                break;
            case R.id.nav_fkwallet_reviews:
                fragment = new ru.zaltato.zaltato.fkwallet.reviews.ReviewsFragment();
                titleRes = R.string.fkwallet_main_reviews_title;
                openZaltaToSection = false;
                break;
            // Any other id falls back to the merchant withdrawal screen, so fragment is never null
            // past the switch.
            default:
                fragment = new ru.zaltato.zaltato.main.withdrawals.WithdrawalFragment();
                titleRes = R.string.activity_main_withdrawal_title;
                openZaltaToSection = true;
        }

        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment);

        // The toolbar is switched before the title is set so the text goes to the toolbar being
        // shown.
        if (currentFragment != null && currentFragment.getClass() != fragment.getClass()) {

            switchToolbar(openZaltaToSection);
            toolbarTitle.setText(titleRes);

            showFragment(fragment);
        }

        // close the open drawer and reset the selection of the other one

        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {

            // Picking from the left drawer stores the merchant primary dark colour as the colour
            // to restore, and applies it at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                savedStatusBarColor = getResources().getColor(R.color.colorPrimaryDark);
                getWindow().setStatusBarColor(savedStatusBarColor);
            }

            // The drawer closes after 150 ms, and the other drawer's menu is unchecked after 500
            // ms; the short delays let the tap and the fragment swap begin before the drawer
            // animation starts.
            new Handler(Looper.getMainLooper()).postDelayed(
                    () -> drawerLayout.closeDrawer(GravityCompat.START), 150);

            new Handler(Looper.getMainLooper()).postDelayed(
                    this::uncheckRightMenu, 500);
        }

        // The same steps for the right drawer, with the wallet colour and the left menu unchecked.
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                savedStatusBarColor = getResources().getColor(R.color.navigationBarColorFKWallet);
                getWindow().setStatusBarColor(savedStatusBarColor);
            }

            new Handler(Looper.getMainLooper()).postDelayed(
                    () -> drawerLayout.closeDrawer(GravityCompat.END), 150);

            new Handler(Looper.getMainLooper()).postDelayed(
                    this::uncheckLeftMenu, 500);
        }

        return true;
    }

    /**
     * Convert the location into a lat;long String and send it to the server
     */
    void sendLocation(Location location) {

        // Latitude and longitude joined by a semicolon; for example 55.75 and 37.61 become
        // "55.75;37.61".
        String latLong = location.getLatitude() + ";" + location.getLongitude();

        Retrofit.Builder builder =
                new Retrofit.Builder();

        builder.baseUrl(getResources().getString(R.string.main_api));
        builder.addConverterFactory(GsonConverterFactory.create());

        Retrofit retrofit = builder.build();

        ApiRequestInterface apiService = retrofit.create(ApiRequestInterface.class);

        // The signature is computed over the method name and the same latLong string that is sent.
        Call<ResponseBody> sendLocation =
                apiService.sendLocation(
                        METHOD_CURRENT_LOCATION,
                        ZaltaToStorage.getOrCreateDeviceId(getBaseContext()),
                        ZaltaToStorage.getMerchantUserId(getBaseContext()),
                        latLong,
                        ZaltaToStorage.signSortedParams(
                                getBaseContext(),
                                new String[]{METHOD_CURRENT_LOCATION, latLong}));

        // Sent in the background with both callbacks left empty, so neither a reply nor a failure
        // changes the screen.
        sendLocation.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                // the response is not used
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // a failed location update is ignored
            }
        });
    }

    /**
     * Show the given {@link Fragment} in the fragment container
     *
     * @param fragment the fragment to show, nothing happens if it is null
     */
    public void showFragment(Fragment fragment) {

        // The transaction runs through runOnUiThread, so it may be called from a network callback
        // thread.
        if (fragment != null) {

            runOnUiThread(() -> {

                FragmentManager manager = getSupportFragmentManager();
                int stackHeight = manager.getBackStackEntryCount();
                FragmentTransaction ft = manager.beginTransaction();

                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                // With no back stack entries the fragment is tagged with its class name;
                // refreshBalance finds the withdrawal fragment by exactly that tag, so a fragment
                // added without the tag is not found there.
                if (stackHeight == 0) {
                    ft.replace(R.id.fragment, fragment, fragment.getClass().getName());
                } else {
                    ft.replace(R.id.fragment, fragment);
                }

                // commitAllowingStateLoss does not throw when the activity state has already been
                // saved, at the price of the change possibly being lost on restore.
                ft.commitAllowingStateLoss();
            });
        }
    }

    /**
     * Perform a network request to update the attribute of balance and set in to UI
     */
    public void refreshBalance() {

        // Shows the spinner in the left header, asks for the merchant balance and handles the
        // reply on the main thread; without a network only a toast is shown.
        if (NetworkUtils.isNetworkAvailable(getBaseContext())) { // there's Internet connection

            ProgressBar progressBar =
                    (ProgressBar) leftNavView.getHeaderView(0)
                            .findViewById(R.id.navigator_header_balance_pb);

            progressBar.setVisibility(View.VISIBLE);

            Retrofit.Builder retrofitBuilder =
                    new Retrofit.Builder();

            retrofitBuilder.baseUrl(getResources().getString(R.string.main_api));
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create());

            Retrofit retrofit = retrofitBuilder.build();

            ApiRequestInterface apiService = retrofit.create(ApiRequestInterface.class);

            // The call is kept in balanceRequest so onPause can cancel it.
            balanceRequest =
                    apiService.getBalance(
                            METHOD_BALANCE,
                            ZaltaToStorage.getOrCreateDeviceId(getBaseContext()),
                            ZaltaToStorage.getMerchantUserId(getBaseContext()),
                            ZaltaToStorage.signRequestWithToken(
                                    getBaseContext(), METHOD_BALANCE));
            balanceRequest.enqueue(new Callback<BalanceResponsePOJO>() {

                @Override
                public void onResponse(@NonNull Call<BalanceResponsePOJO> call,
                                       @NonNull Response<BalanceResponsePOJO> response) {

                    // A null body or a null type raises a NullPointerException, which the catch
                    // below turns into just hiding the spinner.
                    try {
                        if (response.body()
                                .getType()
                                .equalsIgnoreCase("success")) {

                            // update the balanceAmount in the memory and storage
                            balanceAmount = response.body().getData().getBalance();

                            // The balance string is put into the activity_main_balance format text
                            // before it is shown.
                            balanceLabel.setText(
                                    String.format(
                                            getBaseContext().getResources().getString(
                                                    R.string.activity_main_balance), balanceAmount));

                            ZaltaToStorage
                                    .setMerchantBalance(getBaseContext(), balanceAmount);

                            // updateLeftHeader reloads the header from storage, which now holds
                            // the balance just saved.
                            updateLeftHeader();

                            progressBar.setVisibility(View.INVISIBLE);

                            Fragment withdrawalFragment =
                                    getSupportFragmentManager()
                                            .findFragmentByTag(ru.zaltato.zaltato.main.withdrawals.WithdrawalFragment.class.getName());

                            // Detaching and attaching the visible withdrawal fragment makes it
                            // rebuild its view, so it shows the new balance.
                            if (withdrawalFragment != null && withdrawalFragment.isVisible()) {

                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                                ft.detach(withdrawalFragment);
                                ft.attach(withdrawalFragment);

                                ft.commit();
                            }
                        } else if (response.body()
                                .getType()
                                .equalsIgnoreCase("error")) {

                            // An error reply passes the server text to showMessage, which may log
                            // the merchant out and finish the activity.
                            showMessage(response.body().getDesc());

                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    } catch (NullPointerException | JsonSyntaxException | IllegalStateException e) {

                        // Any parse failure only stops the spinner; no message is shown.
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<BalanceResponsePOJO> call, @NonNull Throwable t) {

                    // A call cancelled in onPause also ends here; it is skipped so that leaving
                    // the screen raises no error toast.
                    if (!call.isCanceled()) {

                        // remove the spinner

                        progressBar.setVisibility(View.INVISIBLE);

                        NetworkUtils.showDataErrorToast(getBaseContext());
                    }
                }
            });

        } else {

            NetworkUtils.showNoInternetToast(getBaseContext());
        }
    }

    /**
     * Back closes an open drawer first, left before right, and only leaves the screen when neither
     * is open.
     */
    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Before Lollipop vector drawables from resources need this flag to load through the
        // compat library.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }

        setContentView(R.layout.activity_main);

        requireLogin();
        // requireLogin may have started the login screen and finished this one; the rest of the
        // setup is skipped then.
        if (isFinishing()) return;

        // setupToolbars must run before the intent handling below, because that code uses
        // toolbarTitle and drawerLayout.
        setupToolbars();

        leftNavView = (NavigationView) findViewById(R.id.nav_left_view);
        leftNavView.setNavigationItemSelectedListener(this);

        rightNavView = (NavigationView) findViewById(R.id.nav_right_view);
        rightNavView.setNavigationItemSelectedListener(this);

        // show a specific fragment for the intent's action

        Fragment initialFragment;

        // A known action picks its fragment and checks its drawer item; any other non-null action,
        // and a missing one, fall back to the withdrawal screen.
        if (getIntent().getAction() != null) {

            switch (getIntent().getAction()) {
                case ARG_PAYMENT:

                    toolbarTitle.setText(R.string.activity_main_orders_title);

                    // At creation zaltaToSectionShown is already true, so this call changes
                    // nothing and its order relative to setText does not matter.
                    switchToolbar(true);

                    leftNavView.getMenu()
                            .findItem(R.id.nav_orders)
                            .setChecked(true);
                    initialFragment = new OrdersFragment();
                    break;
                case ARG_NEWS:

                    toolbarTitle.setText(R.string.activity_main_news_title);

                    switchToolbar(true);

                    leftNavView.getMenu()
                            .findItem(R.id.nav_news)
                            .setChecked(true);
                    initialFragment = new NewsFragment();
                    break;
                case ARG_SETTINGS:

                    switchToolbar(true);

                    toolbarTitle.setText(R.string.activity_main_settings_title);

                    leftNavView.getMenu()
                            .findItem(R.id.nav_settings)
                            .setChecked(true);

                    initialFragment = new SettingsFragment();
                    break;
                default:
                    toolbarTitle.setText(R.string.activity_main_withdrawal_title);
                    switchToolbar(true);
                    leftNavView.getMenu()
                            .findItem(R.id.nav_witdrawal)
                            .setChecked(true);
                    initialFragment =
                            new ru.zaltato.zaltato.main.withdrawals.WithdrawalFragment();
            }
        } else {
            // no action, show the withdrawal fragment by default
            toolbarTitle.setText(R.string.activity_main_withdrawal_title);
            leftNavView.getMenu()
                    .findItem(R.id.nav_witdrawal)
                    .setChecked(true);
            initialFragment = new ru.zaltato.zaltato.main.withdrawals.WithdrawalFragment();
        }

        // Shown before the headers are filled, through the same path that tags it for later
        // lookup.
        showFragment(initialFragment);

        showFirstTimeTutorial();

        // Filling the left header here binds balanceLabel before onResume's refreshBalance can
        // need it.
        updateLeftHeader();

        updateRightHeader();

        // updateRightHeader above may already have started a wallet balance request when no saved
        // balance could be read.
        requestLocation();

        // Increment application launch times counter

        ZaltaToStorage.incrementOpeningCounter(this);
    }

    /**
     * Opens the accounts screen from the left drawer header, without the class check that
     * onNavigationItemSelected uses, so the fragment is always replaced.
     */
    public void onNavigationHeaderClick(View ignoredView) {

        showFragment(new AccountsFragment());
        // The toolbar is switched before the title is set, so the title lands on the ZaltaTo
        // toolbar.
        switchToolbar(true);
        toolbarTitle.setText(R.string.activity_main_cashboxes_title);

        // Unlike a menu pick, the drawer closes at once and the status bar takes the merchant
        // colour; the accounts item is checked only when the left drawer was open.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                savedStatusBarColor = getResources().getColor(R.color.colorPrimaryDark);
                getWindow().setStatusBarColor(savedStatusBarColor);
            }

            drawerLayout.closeDrawer(GravityCompat.START);

            // get all menu items and uncheck them to change the selection
            uncheckAllMenus();

            leftNavView.getMenu()
                    .findItem(R.id.nav_accounts)
                    .setChecked(true);
        }
    }

    /**
     * A new intent for the running activity refreshes both balances and, for a known action,
     * replaces the fragment; no drawer item is checked afterwards.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        refreshBalance();
        refreshWalletBalance();

        // get all menu items and uncheck them to change the selection
        uncheckAllMenus();

        // An unknown action leaves fragment null, and showFragment then keeps the current screen.
        if (intent.getAction() != null) {

            Fragment fragment = null;

            switch (intent.getAction()) {
                case ARG_PAYMENT:

                    switchToolbar(true);
                    toolbarTitle.setText(R.string.activity_main_orders_title);
                    fragment = new OrdersFragment();
                    break;
                case ARG_NEWS:

                    switchToolbar(true);
                    toolbarTitle.setText(R.string.activity_main_news_title);
                    fragment = new NewsFragment();
                    break;
                case ARG_SETTINGS:

                    switchToolbar(true);
                    toolbarTitle.setText(R.string.activity_main_settings_title);
                    fragment = new SettingsFragment();
                    break;
            }

            showFragment(fragment);
        }
    }

    /**
     * isExecuted is true once a call has been enqueued; a cancelled call reaches onFailure with
     * isCanceled set, so no error toast follows.
     */
    @Override
    protected void onPause() {

        super.onPause();
        if (balanceRequest != null && balanceRequest.isExecuted()) {
            balanceRequest.cancel();
        }
        if (walletBalanceRequest != null && walletBalanceRequest.isExecuted()) {
            walletBalanceRequest.cancel();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // On a grant requestLocation runs again and now reads the location; a denial or an empty
        // result array does nothing.
        switch (requestCode) {
            case PERMISSION_REQUEST_LOCATION_SERVICES: {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length == 1) &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // permission was granted, read the location now

                    requestLocation();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * onNewIntent does not call setIntent, so getIntent here still returns the intent that created
     * the activity; a launch from the splash screen therefore skips these refreshes on every
     * resume.
     */
    @Override
    protected void onResume() {

        super.onResume();

        // update balances unless the activity was started from the splash screen
        if (!(getIntent().hasExtra(ARG_FROM_SPLASH) &&
                getIntent().getBooleanExtra(ARG_FROM_SPLASH, false))) {

            refreshBalance();
            refreshWalletBalance();
        }
    }

    public void onTextClickInSettingsFragment(View ignoredView) {

        Toast.makeText(getBaseContext(), R.string.fragment_settings_orders_onclick_msg,
                       Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing when no wallet credentials are stored. Otherwise it shows the right header
     * spinner, asks for the wallet balance and, on success, saves it and rebinds the right header.
     */
    public void refreshWalletBalance() {

        if (!ZaltaToStorage.hasWalletCredentials(getApplicationContext())) {
            return;
        }

        if (NetworkUtils.isNetworkAvailable(getBaseContext())) { // there's Internet connection

            // Update Right Drawer Nav Bar

            ProgressBar progressBar =
                    (ProgressBar) rightNavView
                            .getHeaderView(0)
                            .findViewById(R.id.nav_right_header_balance_pb);

            progressBar.setVisibility(View.VISIBLE);

            Retrofit.Builder retrofitBuilder =
                    new Retrofit.Builder();

            retrofitBuilder.baseUrl(getResources().getString(R.string.main_api));
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
            Retrofit retrofit = retrofitBuilder.build();

            ApiRequestInterface apiService = retrofit.create(ApiRequestInterface.class);

            // The call is kept in walletBalanceRequest so onPause can cancel it.
            walletBalanceRequest =
                    apiService.getWalletBalance(
                            FKWALLET_ACTION_WALLET_BALANCE,
                            ZaltaToStorage.getWalletId(getBaseContext()),
                            ZaltaToStorage.getOrCreateDeviceId(getBaseContext()),
                            ZaltaToStorage.getWalletSignature(getBaseContext()));

            walletBalanceRequest.enqueue(new Callback<FKWalletBalancePOJO>() {

                @Override
                public void onResponse(@NonNull Call<FKWalletBalancePOJO> call,
                                       @NonNull Response<FKWalletBalancePOJO> response) {

                    try {
                        // Success is recognised by the reply description text, not by a type field
                        // as in refreshBalance.
                        if (response.body().getDesc().equalsIgnoreCase("Wallet balance")) {

                            ZaltaToStorage.saveWalletBalance(
                                    getBaseContext(),
                                    response.body().getData());

                            updateRightHeader();

                            walletBalanceRetried = false;

                        } else if (response.body().getDesc().contains("API") && !walletBalanceRetried) {

                            // An "API" reply is retried once. For example, a first "API" answer
                            // sets the flag and starts a second request; if that one also answers
                            // "API" the flag is already set and nothing more is sent until a
                            // success clears it.
                            walletBalanceRetried = true;
                            refreshWalletBalance();
                        }
                    } catch (NullPointerException | JsonSyntaxException | IllegalStateException e) {
                        // the spinner is hidden below
                    } finally {

                        // The spinner is hidden for every outcome of onResponse, including a
                        // failed parse.
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<FKWalletBalancePOJO> call,
                                       @NonNull Throwable t) {

                    // A call cancelled in onPause is skipped here, so no toast appears after
                    // leaving the screen.
                    if (!call.isCanceled()) {

                        // remove the spinner

                        progressBar.setVisibility(View.INVISIBLE);

                        NetworkUtils.showDataErrorToast(getBaseContext());
                    }
                }
            });
        } else {

            NetworkUtils.showNoInternetToast(getBaseContext());
        }
    }

    /**
     * When no view has focus, getCurrentFocus returns null and the resulting NullPointerException
     * is swallowed, so the call does nothing.
     */
    public void hideKeyboard() {

        try {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                             InputMethodManager.RESULT_UNCHANGED_SHOWN);
        } catch (NullPointerException e) {
            // Do nothing
        }
    }

    /**
     * Clears the saved merchant data, starts the login screen in a new task and finishes this
     * activity.
     */
    public void logOut() {

        ZaltaToStorage.clearAllMerchantPrefs(getBaseContext());

        // relaunch the logIn Activity to prevent restoring ZaltaToMainActivity if
        // the user was on any fragment before
        startActivity(
                new Intent(getBaseContext(), AuthActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }

    /**
     * Menu.size and getItem visit only top-level items, so an item inside a submenu keeps its
     * checked state.
     */
    void uncheckLeftMenu() {

        Menu menu = leftNavView.getMenu();

        for (int i = 0, size = menu.size(); i < size; ++i) {
            menu.getItem(i).setChecked(false);
        }
    }

    void uncheckRightMenu() {

        Menu menu = rightNavView.getMenu();

        for (int i = 0, size = menu.size(); i < size; ++i) {
            menu.getItem(i).setChecked(false);
        }
    }

    /**
     * Fills the left header from storage: site name, merchant id in the activity_main_user_id
     * format, and the stored balance.
     */
    public void updateLeftHeader() {

        View navigatorHeader = leftNavView.getHeaderView(0);
        TextView tvUsername =
                (TextView) navigatorHeader.findViewById(R.id.navigator_header_username_tv);
        TextView tvUserId =
                (TextView) navigatorHeader.findViewById(R.id.navigator_header_user_id_tv);

        tvUsername.setText(ZaltaToStorage.getSiteName(getBaseContext()));
        tvUserId.setText(
                String.format(getBaseContext().getResources().getString(R.string.activity_main_user_id),
                                      ZaltaToStorage.getMerchantUserId(getBaseContext())));

        // .. and view balance

        balanceLabel =
                (TextView) navigatorHeader.findViewById(R.id.navigator_header_balance_tv);

        // balanceLabel is rebound each time, then given the stored balance as saved.
        balanceLabel.setText(ZaltaToStorage.getMerchantBalance(getBaseContext()));
    }

    /**
     * Shows the wallet id and the stored wallet balance in the four slots of the right header;
     * returns at once without wallet credentials.
     */
    public void updateRightHeader() {

        if (!ZaltaToStorage.hasWalletCredentials(getApplicationContext())) {
            return;
        }

        View navigatorHeader = rightNavView.getHeaderView(0);

        TextView tvWalletId =
                (TextView) navigatorHeader.findViewById(R.id.nav_right_header_wallet_id_tv);

        tvWalletId.setText(ZaltaToStorage.getWalletId(getBaseContext()));

        FKWalletBalancePOJO.Data balanceData;

        try {
            String json = ZaltaToStorage.getBalance(getBaseContext());

            // Gson returns null for a null or empty string, which the check below turns into the
            // same path as a parse error.
            balanceData = new Gson().fromJson(json, FKWalletBalancePOJO.Data.class);

            if (balanceData == null) {
                throw new NullPointerException("The balance is null!");
            }

        } catch (NullPointerException | IllegalStateException | JsonSyntaxException e) {

            // An empty Data object keeps the slots bindable while refreshWalletBalance fetches a
            // fresh balance; on success that call runs this method again.
            balanceData = new FKWalletBalancePOJO.Data();

            // if there is no saved balance or it isn't parsed properly - refresh it manually
            refreshWalletBalance();
        }

        // Slot numbers 1 to 4 are the currencySetting keys under which bindBalanceView saves each
        // slot's currency.
        bindBalanceView(navigatorHeader
                                .findViewById(R.id.nav_right_header_balance_tv_1), 1, balanceData);
        bindBalanceView(navigatorHeader
                                .findViewById(R.id.nav_right_header_balance_tv_2), 2, balanceData);
        bindBalanceView(navigatorHeader
                                .findViewById(R.id.nav_right_header_balance_tv_3), 3, balanceData);
        bindBalanceView(navigatorHeader
                                .findViewById(R.id.nav_right_header_balance_tv_4), 4, balanceData);
    }

    /**
     * Takes the clicked view, so it can be bound as a click handler; it refreshes the merchant
     * balance and bounces the tapped view.
     */
    public void onClickBalanceDrawer(View balanceView) {

        refreshBalance();
        animateBounce(balanceView);
    }

    public void onClickFKWalletBalance(View balanceView) {

        refreshWalletBalance();
        animateBounce(balanceView);
    }

    /**
     * Opens a fixed web address in a browser.
     */
    public void onClickNavigationLogoDrawer(View ignoredView) {

        Intent openInBrowser =
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://merchant-portal.example/"));

        // resolveActivity returns null when no app handles the link; startActivity would then
        // throw, so nothing is started.
        if (openInBrowser.resolveActivity(getPackageManager()) != null) {
            startActivity(openInBrowser);
        }
    }

    public void onClickNavigationRightLogoDrawer(View ignoredView) {

        Intent openInBrowser =
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://e-purse.example/"));

        if (openInBrowser.resolveActivity(getPackageManager()) != null) {
            startActivity(openInBrowser);
        }
    }

    /**
     * The right drawer opens only from here, since the toolbar navigation icons open the left one.
     */
    public void onClickRightMenuBtn(View ignoredView) {

        if (!drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.openDrawer(GravityCompat.END);
        }
    }
}
