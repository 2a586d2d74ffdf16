package ru.zaltato.zaltato.fkwallet;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.authorization.AuthActivity;
import ru.zaltato.zaltato.fkwallet.currencies.CurrenciesFragment;
import ru.zaltato.zaltato.fkwallet.payment.PaymentFragment;
import ru.zaltato.zaltato.fkwallet.purchase.PurchaseFragment;
import ru.zaltato.zaltato.fkwallet.reviews.ReviewsFragment;
import ru.zaltato.zaltato.fkwallet.withdrawal.WithdrawalFragment;

import utils.ApiRequestInterface;
import utils.NetworkUtils;
import utils.SnackbarUtils;
import utils.ZaltaToStorage;

/**
 * Hosts the wallet screens: the left menu swaps the fragment in R.id.fragment, and the header
 * shows four balances whose currencies and cached values are kept in ZaltaToStorage.
 */
public class FKWalletMainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    Call<FKWalletBalancePOJO> balanceCall;
    /** Set once an API error has been retried; cleared when a balance arrives. */
    private boolean balanceRetried;
    private TextView toolbarTitle;

    /**
     * Sets the balance dynamic views behavior and values (like currencies and balance position and amount)
     *
     * @param targetView   text view to bind
     * @param targetPos    position of the currency in the header
     * @param freshBalance actual balance
     */
    private void bindBalanceView(TextView targetView, final int targetPos, final FKWalletBalancePOJO.Data freshBalance) {
        targetView.setText(freshBalance.getBalanceByName(ZaltaToStorage.getBalanceCurrency(getBaseContext(), targetPos)));
        // A TextView has to be selected for marquee ellipsizing to scroll.
        targetView.setSelected(true);
        targetView.setOnLongClickListener(v -> {
            // longClick - show dialog with the radio list of currencies
            final String[] freeCurrencies = getResources().getStringArray(R.array.fkwallet_main_right_drawer_currencies);
            final RadioGroup rg = new RadioGroup(getApplicationContext());
            // rg padding
            int padding_default = getResources().getDimensionPixelSize(R.dimen.fab_margin);
            rg.setPadding(padding_default, padding_default, padding_default, padding_default);
            for (int i = 0; i < freeCurrencies.length; i++) {
                RadioButton rb = new RadioButton(getApplicationContext());
                rb.setText(freeCurrencies[i]);
                rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.h1_textsize));
                rb.setTextColor(getResources().getColor(R.color.colorTextMain));
                // The id is the index into freeCurrencies, starting at 0, so the OK handler can
                // map the checked id straight back to a currency name.
                rb.setId(i);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    rb.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryFKWallet)));
                }
                rb.setHighlightColor(getResources().getColor(R.color.colorPrimaryFKWallet));
                rg.addView(rb);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(FKWalletMainActivity.this, R.style.FKWalletAlertDialogTheme);
            builder.setTitle(R.string.fkwallet_main_right_drawer_choose_currency_title).setView(rg).setPositiveButton(R.string.msg_ok, (dialog, which) -> {
                // -1 means no button is checked. Pressing OK without a choice keeps the current
                // currency.
                if (rg.getCheckedRadioButtonId() != -1) {
                    String chosenCurrency = freeCurrencies[rg.getCheckedRadioButtonId()];
                    // The choice is stored per position, so later header rebuilds show the same
                    // currency in this slot.
                    ZaltaToStorage.setBalanceCurrency(getApplicationContext(), targetPos, chosenCurrency); // store chosen currency for this position
                    // This uses the balance captured when the listener was bound. Every
                    // updateBalanceHeader call rebinds the listeners with newer data.
                    targetView.setText(freshBalance.getBalanceByName(chosenCurrency));
                }
            }).setNegativeButton(R.string.fragment_settings_alert_dialog_cancel, null);
            builder.create().show();
            // Returning true consumes the long click, so no regular click fires after it.
            return true;
        });
    }

    /**
     * makes a shrink animation
     *
     * @param v view to animate
     */
    private void animateBalanceClick(final View v) {
        // Shrinks by 4% over 100 ms (for example, 1.0 to 0.96), then returns to full size over
        // another 100 ms.
        v.animate().setDuration(100)
                .scaleXBy(-0.04f).scaleYBy(-0.04f)
                .withEndAction(() -> v.animate().setDuration(100)
                        .scaleX(1f).scaleY(1f).start()).start();
    }

    /**
     * Ensures that user have been authorised.
     * If not, opens authorisation activity.
     */
    private void requireAuthorization() {
        if (!ZaltaToStorage.hasWalletCredentials(getBaseContext())) {
            startActivity(new Intent(getBaseContext(), AuthActivity.class));
            // finish() does not stop the rest of onCreate. The following setup still runs, while
            // updateBalanceHeader and refreshBalance return early because the user is not
            // authorised.
            finish();
        }
    }

    /**
     * Gets all the important views from the layout and initliazes them
     */
    private void initViews() {
        // drawerLayout and navigationView must be assigned before the following steps, which use
        // them.
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_left_view);
        navigationView.setNavigationItemSelectedListener(this);
        // set up toolbar with drawer
        setupToolbar();
        // maybe it's the first start
        showFirstTimeTutorial();
        // initial filling of the balance view
        updateBalanceHeader();
    }

    /**
     * unchecks all navigation menu items
     */
    private void uncheckNavigationItems() {
        // The menu size is read once. The loop only changes checked states, not the items
        // themselves.
        int navItemsQty = navigationView.getMenu().size();
        for (int i = 0; i < navItemsQty; i++) {
            navigationView.getMenu().getItem(i).setChecked(false);
        }
    }

    /**
     * Initialises toolbar combined with drawer listeners
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_fkwallet_left);
        setSupportActionBar(toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title); // changeable toolbar title
        // The extra shadow view is used only below API 21.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.toolbar_shadow).setVisibility(View.VISIBLE); // toolbar shadow, shown only before api 21
        }
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                // hide keyboard when drawer is settling
                if (newState == DrawerLayout.STATE_SETTLING) {
                    // Settling happens both while opening and while closing, so the status bar
                    // colour is picked from the drawer's state at that moment.
                    hideKeyboard();
                    // change color of the status bar, match with the drawer color (from toolbar color)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (drawerLayout.isDrawerOpen(Gravity.START)) {
                            getWindow().setStatusBarColor(getResources().getColor(R.color.navigationBarColorFKWallet));
                        } else {
                            getWindow().setStatusBarColor(getResources().getColor(R.color.colorNavigationBackground));
                        }
                    }
                }
            }
        };
        drawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        // Set drawer behavior to hamburger icon click.
        toolbar.setNavigationOnClickListener(v -> {
            // Check Drawer State
            if (!drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });
    }

    /**
     * Tutorial for the first usage
     */
    private void showFirstTimeTutorial() {
        // The tutorial is marked as shown before it is displayed, so it will not appear again even
        // if the snackbar is never confirmed.
        if (ZaltaToStorage.isFirstLaunch(getBaseContext())) {
            // coloring status and navigation bars
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorNavigationBackground));
                getWindow().setNavigationBarColor(getResources().getColor(R.color.colorNavigationBarDark));
            }
            // store that we shown first-time tutorial
            ZaltaToStorage.markFirstTimeDone(getBaseContext());
            ((ViewStub) findViewById(R.id.activity_main_firsttime_view)).inflate();
            final Snackbar firsttimeSb = SnackbarUtils.makeSnackbarFromRes(FKWalletMainActivity.this, R.string.msg_first_time_tutorial, R.color.colorPrimaryFKWallet);
            firsttimeSb.setAction(R.string.msg_ok, v -> {
                firsttimeSb.dismiss();
                if (!drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.openDrawer(Gravity.START);
                }
                drawerLayout.removeView(findViewById(R.id.subTree));
            });
            firsttimeSb.show();
        }
    }

    /**
     * Switches fragments when clicked in left navigation menu
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull final MenuItem item) {
        // chose needed fragment solely for transaction processing
        @StringRes int titleRes;
        // The default branch covers the currencies item and any unlisted id.
        Fragment chosenFragment;
        switch (item.getItemId()) {
            case R.id.nav_fkwallet_purchase:
                titleRes = R.string.fkwallet_main_purchase_history_title;
                chosenFragment = new PurchaseFragment();
                break;
            case R.id.nav_fkwallet_payments:
                titleRes = R.string.fkwallet_main_payments_title;
                chosenFragment = new PaymentFragment();
                break;
            case R.id.nav_fkwallet_withdrawals:
                titleRes = R.string.fkwallet_main_withdrawals_title;
                chosenFragment = new WithdrawalFragment();
                break;
            case R.id.nav_fkwallet_reviews:
                titleRes = R.string.fkwallet_main_reviews_title;
                chosenFragment = new ReviewsFragment();
                break;
            case R.id.nav_fkwallet_log_out:
                logOut();
                // Returns before the fragment and drawer handling, because logOut finishes this
                // activity.
                return true;
            default:
                titleRes = R.string.fkwallet_main_currencies_title;
                chosenFragment = new CurrenciesFragment();
        }

        final Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (currentFragment != null) {
            // A fresh fragment is built on every selection, but it is shown only when its class
            // differs from the current one, so reselecting a screen keeps its state. While no
            // fragment is attached yet, nothing is switched and the title is left unchanged.
            if (currentFragment.getClass() != chosenFragment.getClass()) {
                // set chosen title to a toolbar
                toolbarTitle.setText(titleRes);
                // switch the main content fragment
                showFragment(chosenFragment);
            }
        }

        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            // change color of the status bar
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.navigationBarColorFKWallet));
            }
            // close the drawer after a short delay
            uncheckNavigationItems();
            // The 150 ms delay lets the menu update before the drawer closes. The items are
            // unchecked so none stays highlighted.
            new Handler(Looper.getMainLooper()).postDelayed(() -> drawerLayout.closeDrawer(Gravity.START), 150);
        }
        return true;
    }

    /**
     * Switches the actual fragment of the main content framelayout
     *
     * @param nextFragment - fragment to show next
     */
    public void showFragment(final Fragment nextFragment) {
        if (nextFragment != null) {
            // A null fragment is ignored.
            runOnUiThread(() -> {
                final FragmentManager fragmentManager = getSupportFragmentManager();
                // If there was no previous fragment
                int backStackEntryCount = fragmentManager.getBackStackEntryCount();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Only the first fragment, added while the back stack is empty, is tagged with its
                // class name.
                if (backStackEntryCount == 0) {
                    ft.replace(R.id.fragment, nextFragment, nextFragment.getClass().getName());
                } else {
                    ft.replace(R.id.fragment, nextFragment);
                }
                ft.commitAllowingStateLoss();
            });
        }
    }

    /**
     * Refreshes balance in the right drawer using API
     */
    public void refreshBalance() {
        // if not authenticated - don't load the balance at all
        if (!ZaltaToStorage.hasWalletCredentials(getApplicationContext())) {
            return;
        }
        // Without a network connection, only a toast is shown and no retry is scheduled.
        if (NetworkUtils.isNetworkAvailable(getBaseContext())) {
            final ProgressBar balancePb = navigationView.getHeaderView(0).findViewById(R.id.nav_right_header_balance_pb);
            balancePb.setVisibility(View.VISIBLE);
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(getResources().getString(R.string.main_api));
            builder.addConverterFactory(GsonConverterFactory.create());
            // The request is kept in a field so that onPause can cancel it while it is still
            // running.
            balanceCall = builder.build().create(ApiRequestInterface.class).getWalletBalance("wallet_get_balance",
                    ZaltaToStorage.getWalletId(getBaseContext()), ZaltaToStorage.getOrCreateDeviceId(getBaseContext()), ZaltaToStorage.getWalletSignature(getBaseContext()));
            balanceCall.enqueue(new Callback<FKWalletBalancePOJO>() {
                @Override
                public void onResponse(@NonNull Call<FKWalletBalancePOJO> call, @NonNull Response<FKWalletBalancePOJO> response) {
                    try {
                        // Success is recognised only by the description text "Wallet balance", in
                        // any letter case. Any other description counts as no balance, and the
                        // stored one is kept.
                        if (response.body().getDesc().equalsIgnoreCase("Wallet balance")) {
                            // save the received balance
                            ZaltaToStorage.saveWalletBalance(getBaseContext(), response.body().getData());
                            balanceRetried = false;
                            updateBalanceHeader();
                        } else {
                            if (response.body().getDesc().contains("API") && !balanceRetried) {
                                // Each retry sends a new request and replaces balanceCall, so
                                // onPause cancels only the latest one. Only one retry is made
                                // until a balance arrives.
                                balanceRetried = true;
                                refreshBalance(); // try again
                            }
                        }
                    } catch (NullPointerException | JsonSyntaxException | IllegalStateException e) {
                    } finally {
                        // The progress bar is hidden in every outcome of onResponse, including a
                        // missing body or a parse error.
                        balancePb.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<FKWalletBalancePOJO> call, @NonNull Throwable t) {
                    Object[] logArgs = {call.request().url().toString(), t.getMessage()};
                    if (!call.isCanceled()) {
                        balancePb.setVisibility(View.INVISIBLE);
                        NetworkUtils.showDataErrorToast(getBaseContext());
                    }
                }
            });
        } else {
            NetworkUtils.showNoInternetToast(getBaseContext());
        }
    }

    @Override
    public void onBackPressed() {
        // pressing back button closes the drawer if it is open
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * On balance click
     *
     * @param view - balance main view
     */
    public void onClickFKWalletBalance(final View view) {
        refreshBalance();
        animateBalanceClick(view);
    }

    /**
     * Click on the logo in the right drawer
     *
     * @param view - logo view
     */
    public void onClickNavigationRightLogoDrawer(View view) {
        // Open the wallet site in a browser when the logo in the drawer header was clicked
        Intent fkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.wallet.example/"));
        // The browser is started only if some app can handle the intent. Otherwise startActivity
        // would throw.
        if (fkIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(fkIntent);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // only below api 21
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
        // layout
        setContentView(R.layout.activity_main_fkwallet);

        // general methods for activity and fragment
        requireAuthorization();
        initViews();

        // visual - toolbar title and selected navigation item
        toolbarTitle.setText(R.string.fkwallet_main_currencies_title);
        navigationView.getMenu().findItem(R.id.nav_fkwallet_currencies).setChecked(true);
        // show fragment with list of currencies, at first time
        showFragment(new CurrenciesFragment());
        ZaltaToStorage.incrementOpeningCounter(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen cancels an in-flight balance request. onResume starts a new one
        // unless the splash extra is set.
        if (balanceCall != null && balanceCall.isExecuted()) {
            balanceCall.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // whether the activity was launched from the splash screen
        boolean onCreateLaunch = false;
        // The extra stays on the launch intent, so when it is true, every resume of this instance
        // skips the balance refresh, not just the first one.
        if (getIntent().hasExtra("fromSplashScreen")) {
            onCreateLaunch = getIntent().getBooleanExtra("fromSplashScreen", false);
        }
        // load balance unless launched from the splash screen
        if (!onCreateLaunch) {
            refreshBalance();
        }
    }

    /**
     * hide keyboard
     */
    public void hideKeyboard() {
        // hide the keyboard on the screen
        try {
            ((InputMethodManager) getSystemService(getBaseContext().INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException e) {
            // no focused view. just ignore it
        }
    }

    /**
     * Log out of the current account - we need to launch the AuthActivity and finish current one
     */
    public void logOut() {
        ZaltaToStorage.clearAllMerchantPrefs(getBaseContext());
        // The session is cleared before the auth screen starts, so that the auth screen sees the
        // user as logged out.
        startActivity(new Intent(getBaseContext(), AuthActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }

    /**
     * Updating all fields in right drawer
     * Updates balance and wallet header info
     */
    public void updateBalanceHeader() {
        // don't load anything if user is not authenticated
        if (!ZaltaToStorage.hasWalletCredentials(getApplicationContext())) {
            return;
        }
        View rightViewHeader = navigationView.getHeaderView(0);
        // wallet id at the top of the drawer
        ((TextView) rightViewHeader.findViewById(R.id.nav_right_header_wallet_id_tv)).setText(ZaltaToStorage.getWalletId(getBaseContext()));
        // load stored balance and convert from json string
        FKWalletBalancePOJO.Data freshBalance;
        // parsing stored balance data with gson
        try {
            // A null result, for example from a missing stored value, is treated like malformed
            // JSON. The header is then filled from an empty Data, and a network refresh is started
            // whose success calls this method again.
            freshBalance = new Gson().fromJson(ZaltaToStorage.getBalance(getBaseContext()), FKWalletBalancePOJO.Data.class);
            if (freshBalance == null) {
                throw new NullPointerException("The balance is null!");
            }
        } catch (NullPointerException | IllegalStateException | JsonSyntaxException e) {
            freshBalance = new FKWalletBalancePOJO.Data();
            refreshBalance();
        }
        // initial fill of the balances and set the long click listeners
        bindBalanceView(rightViewHeader.findViewById(R.id.nav_right_header_balance_tv_1), 1, freshBalance);
        bindBalanceView(rightViewHeader.findViewById(R.id.nav_right_header_balance_tv_2), 2, freshBalance);
        bindBalanceView(rightViewHeader.findViewById(R.id.nav_right_header_balance_tv_3), 3, freshBalance);
        bindBalanceView(rightViewHeader.findViewById(R.id.nav_right_header_balance_tv_4), 4, freshBalance);
    }
}
