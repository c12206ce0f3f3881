/*
 * Runs a barcode scanning screen that reads only EAN-13 and QR codes and gates every scan behind
 * an agreement switch. onResume resets the screen to the agreement view; checking the switch and
 * tapping OK enters scanning mode, and handleResult then stores each accepted code as a Scan
 * tagged with the spinner's category, shows it in a result cell and starts a ScansManager task. A
 * NEW_SCANS_FINISHED EventBus event reloads that scan from ScansQueries and redraws the cell. The
 * fields isScanning, lastResult, category and flashOn carry this state between the callbacks, and
 * onClick finishes the activity with result code 123 unless the tapped view returns early.
 */
package com.sollezo.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.sollezo.ApplicationManager;
import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.adapters.MEGArrayAdapter;
import com.sollezo.adapters.MultiAdapter;
import com.sollezo.constants.NetworkingConstants;
import com.sollezo.dialogs.DialogUtils;
import com.sollezo.listview.ListViewFragmentUtils;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.scan.CustomZXingScannerView;
import com.sollezo.scan.ScansManager;
import com.sollezo.scan.database.Scan;
import com.sollezo.scan.database.ScansQueries;
import com.sollezo.scan.list.ScanCategory;
import com.sollezo.utils.ActionBarUtils;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.HtmlUtils;
import com.sollezo.utils.ImageUtils;
import com.sollezo.utils.OrientationUtils;
import com.sollezo.utils.Utils;
import com.sollezo.widget.MegButton;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;
import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

public class ScannerActivity extends Activity implements me.dm7.barcodescanner.zxing.ZXingScannerView.ResultHandler, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public final static String SCANNER_RESULT_KEY = "scanner_result_key";

    /**
     * Extra set to true on every result that onClick sends before finishing.
     */
    public final static String SCANNER_RESULT_FINISHED = "scanner_result_finished";

    public CustomZXingScannerView scannerView;

    /**
     * Text of the most recent decoded barcode; handleBroadcastEvent uses it as the scan id to
     * reload, and ignores events while it is null.
     */
    public String lastResult;

    public Switch agreeSwitch;

    public MegButton okButton;

    public View cellHolder;

    public View agreementHolder;

    public View scanAgainIconLayout;

    public ImageView scanAgainIcon;

    public TextView rowTitle;

    public TextView rowBottom;

    public ImageView categoryIcon;

    public TextView viewScan;

    public ImageView flashToggle;

    public Drawable flashDrawable;

    /**
     * Flash state this activity wants; onResume pushes it back into the scanner view because
     * stopCamera in onPause releases the camera.
     */
    public boolean flashOn = false;

    /**
     * Holds the string form of the spinner's selected item, not its localized label, and is
     * written into every stored Scan; it starts as the new_contact constant's name.
     */
    public String category = ScanCategory.CategoryType.new_contact.name();

    /**
     * False shows the agreement panel and makes handleResult drop results; true hides the panel
     * and lets results be stored.
     */
    public boolean isScanning = false;

    /**
     * The window is laid out under the status bar (FLAG_LAYOUT_IN_SCREEN in onCreate), so the top
     * margin adds the status bar height to 10dp; with a 24dp status bar the button sits 34dp from
     * the top, in pixels.
     */
    public final void initCloseButton() {
        ImageView closeButtonTop = findViewById(R.id.close_scanner_activity);

        ViewGroup.MarginLayoutParams topParams = (ViewGroup.MarginLayoutParams) closeButtonTop.getLayoutParams();
        if (topParams != null) {
            topParams.setMargins(
                    Utils.dpToPx(10, this),
                    ActionBarUtils.getStatusBarHeight(this) + Utils.dpToPx(10, this),
                    Utils.dpToPx(10, this),
                    Utils.dpToPx(10, this)
            );

            closeButtonTop.setLayoutParams(topParams);
        }

        // The system close icon is tinted with the primary color; SRC_IN keeps the icon's shape
        // and replaces its color.
        Drawable drawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        drawable.setColorFilter(ColorUtils.getPrimaryColor(), PorterDuff.Mode.SRC_IN);
        closeButtonTop.setImageDrawable(drawable);
        closeButtonTop.setOnClickListener(this);
    }

    /**
     * Applies the same status-bar-aware margins to the spinner and records the user's category
     * choice in the category field, which handleResult reads.
     */
    public final void setupCategorySpinner() {
        // Setup spinner
        final Spinner spinner;

        //noinspection RedundantCast
        final MultiAdapter adapter = createCategoryAdapter((Context) this);

        View spinnerContainer = findViewById(R.id.category_spinner_layout);
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) spinnerContainer.getLayoutParams();
        if (p != null) {
            p.setMargins(
                    Utils.dpToPx(10, this),
                    ActionBarUtils.getStatusBarHeight(this) + Utils.dpToPx(10, this),
                    Utils.dpToPx(10, this),
                    Utils.dpToPx(10, this)
            );
            spinnerContainer.setLayoutParams(p);
        }

        spinner = spinnerContainer.findViewById(R.id.category_spinner);

        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The item is the raw category string from createCategoryAdapter, so category
                // keeps the untranslated value even though the row shows a localized label.
                category = parent.getItemAtPosition(position).toString();

                // getSelectedView can be null before the spinner has laid out its views; the
                // category is already saved, so only the recoloring is skipped.
                if (spinner.getSelectedView() == null) {
                    return;
                }

                TextView tv = spinner.getSelectedView().findViewById(R.id.spinner_text);
                // getView paints every row's text in the primary color; the closed spinner's
                // selected view is switched to the foreground color instead.
                tv.setTextColor(getResources().getColor(R.color.primary_foreground_color));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Hides the flash toggle and shows a toast when the device lacks a camera flash; flashDrawable
     * then stays unset, so the icon is only loaded and tinted when the toggle stays visible.
     */
    public final void setupFlashButton() {
        flashToggle = findViewById(R.id.toggle_flash);

        if (!hasFlashSupport()) {
            flashToggle.setVisibility(View.GONE);
            DialogUtils.showToast(this, LocalizationManager.getString("flash_not_supported"), Toast.LENGTH_SHORT);
            return;
        }

        ViewGroup.MarginLayoutParams flashToggleMarginLP = (ViewGroup.MarginLayoutParams) flashToggle.getLayoutParams();
        if (flashToggleMarginLP != null) {
            flashToggleMarginLP.setMargins(
                    Utils.dpToPx(10, this),
                    ActionBarUtils.getStatusBarHeight(this) + Utils.dpToPx(10, this),
                    Utils.dpToPx(10, this),
                    Utils.dpToPx(10, this)
            );
            flashToggle.setLayoutParams(flashToggleMarginLP);
        }

        flashToggle.setVisibility(View.VISIBLE);
        flashToggle.setOnClickListener(this);

        flashDrawable = getResources().getDrawable(R.drawable.action_flash);
        updateFlashIcon();
    }

    /**
     * Builds one string per ScanCategory.CategoryType constant, in declaration order, and wraps a
     * single array adapter in a MultiAdapter for the spinner.
     */
    public final MultiAdapter createCategoryAdapter(final Context context) {
        List<ScanCategory.CategoryType> list = Arrays.asList(ScanCategory.CategoryType.values());

        String[] testArr = new String[list.size()];
        int i = 0;
        for (ScanCategory.CategoryType o : list) {
            // String.valueOf calls each constant's toString; these strings are both the adapter
            // items and the keys passed to LocalizationManager in getView.
            testArr[i++] = String.valueOf(o);
        }

        MultiAdapter multiAdapter = new MultiAdapter(this);

        multiAdapter.addAdapter(new MEGArrayAdapter<String>(
                context,
                ListViewFragmentUtils.getSpinnerLayout(),
                R.id.spinner_text,
                testArr
        ) {
            @Override
            @NotNull
            public View getView(int position, View convertView, @NotNull ViewGroup parent) {
                // Each row gets a fresh StateListDrawable: a half-transparent primary-color
                // rectangle (alpha 128 of 255) while pressed, and transparent otherwise.
                View row = super.getView(position, convertView, parent);
                ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
                shapeDrawable.getPaint().setColor(ColorUtils.getPrimaryColor());
                if (ColorUtils.getPrimaryColor() == ColorUtils.getPrimaryColor()) {
                    shapeDrawable.getPaint().setAlpha(128);
                }

                StateListDrawable stateListDrawable = new StateListDrawable();
                // State lists match in insertion order, so the pressed entry must be added before
                // the empty catch-all state or it would never be chosen.
                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, shapeDrawable);
                stateListDrawable.addState(new int[]{}, new ColorDrawable(ScannerActivity.this.getResources().getColor(R.color.transparent)));

                row.setBackground(stateListDrawable);

                ((TextView) row.findViewById(R.id.spinner_text)).setTextColor(ColorUtils.getPrimaryColor());
                //noinspection ConstantConditions
                ((TextView) row.findViewById(R.id.spinner_text)).setText(LocalizationManager.getString((String) getItem(position)));
                return row;
            }
        });

        return multiAdapter;
    }

    /**
     * Checks the system feature for a camera flash through the package manager of the application
     * context.
     */
    public final boolean hasFlashSupport() {
        return getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Must run first in onCreate because the other setup methods and every callback use the views
     * it stores in fields.
     */
    public final void initViews() {
        scannerView = findViewById(R.id.scanner_view);
        // isScanning is still false when onCreate calls this, so the border and laser start light
        // gray; updateScannerView later sets the colors from the switch state.
        scannerView.setBorderColor(isScanning() ? ColorUtils.getPrimaryColor() : Color.LTGRAY);
        scannerView.setLaserColor(isScanning() ? ColorUtils.getPrimaryColor() : Color.LTGRAY);
        scannerView.setResultHandler(this);

        // Restricting the decoder to EAN-13 and QR codes means other barcode types never reach
        // handleResult.
        List<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.EAN_13);
        formats.add(BarcodeFormat.QR_CODE);
        scannerView.setFormats(formats);
        scannerView.setShouldScaleToFill(true);

        cellHolder = findViewById(R.id.cell_holder);
        cellHolder.setOnClickListener(this);
        agreementHolder = findViewById(R.id.agreement_holder);
        scanAgainIconLayout = findViewById(R.id.scan_again_icon_layout);

        final TextView disclaimerInfo = findViewById(R.id.disclaimer_info);
        disclaimerInfo.setTextColor(getResources().getColor(R.color.primary_foreground_color));
        // BetterLinkMovementMethod makes links in the HTML disclaimer text tappable.
        disclaimerInfo.setMovementMethod(BetterLinkMovementMethod.newInstance());
        disclaimerInfo.setLinksClickable(true);
        HtmlUtils.bindHtmlToTextView(this, LocalizationManager.getString("scan_disclaimer_info"), disclaimerInfo);

        final TextView agreeText = findViewById(R.id.agree_text);
        agreeText.setTextColor(getResources().getColor(R.color.primary_foreground_color));
        agreeText.setMovementMethod(BetterLinkMovementMethod.newInstance());
        agreeText.setLinksClickable(true);
        HtmlUtils.bindHtmlToTextView(this, LocalizationManager.getString("scan_disclaimer_agreement"), agreeText);

        agreeSwitch = findViewById(R.id.agree_switch);
        agreeSwitch.setOnCheckedChangeListener(this);

        okButton = findViewById(R.id.disclaimer_ok);
        okButton.setVisibility(View.VISIBLE);
        okButton.setOnClickListener(this);
        okButton.setText(LocalizationManager.getString("scan_disclaimer_button"));

        scanAgainIcon = findViewById(R.id.scan_again_icon);
        // The scan-again icon is decoded from the resource into a bitmap and tinted with the
        // primary color through SRC_IN.
        Drawable scanAgainDrawable = new BitmapDrawable(getResources(), ImageUtils.getDecodedBitmapFromResources(this, R.drawable.action_scan_again));
        scanAgainDrawable.setColorFilter(ColorUtils.getPrimaryColor(), PorterDuff.Mode.SRC_IN);
        scanAgainIcon.setImageDrawable(scanAgainDrawable);
        ((TextView) findViewById(R.id.scan_again_icon_text)).setText(LocalizationManager.getString("next_scan"));
        ((TextView) findViewById(R.id.scan_again_icon_text)).setTextColor(ColorUtils.getPrimaryColor());

        rowTitle = findViewById(R.id.rowTitle);
        rowTitle.setTextColor(getResources().getColor(R.color.primary_foreground_color));

        rowBottom = findViewById(R.id.rowBottom);
        rowBottom.setTextColor(getResources().getColor(R.color.primary_foreground_color));

        categoryIcon = findViewById(R.id.category_icon);
        viewScan = findViewById(R.id.view_scan);
        viewScan.setText(LocalizationManager.getString("view"));
        viewScan.setTextColor(ColorUtils.getPrimaryColor());
    }

    public final boolean isScanning() {
        return isScanning;
    }

    /**
     * Delivered on the main thread, so it can touch views directly; it is only received between
     * the register call in onResume and the unregister call in onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBroadcastEvent(BroadcastEvent broadcastEvent) {
        if (broadcastEvent == null) {
            return;
        }

        final BroadcastEvent.BroadcastEventAction action = broadcastEvent.getBroadcastEventAction();
        if (action == null) {
            return;
        }

        switch (action) {
            case NEW_SCANS_FINISHED:
                final Bundle bundle = broadcastEvent.getBundle();
                if (bundle == null) {
                    return;
                }
                // Only a Succeeded result stored under BROADCAST_PARAM triggers a refresh; any
                // other value falls through to break and nothing changes.
                NetworkingConstants.NetworkResult parcelable = (NetworkingConstants.NetworkResult) bundle.getSerializable("BROADCAST_PARAM");

                if (parcelable == NetworkingConstants.NetworkResult.Succeeded) {
                    // A result arriving after the user pressed scan-again (isScanning false) or
                    // before any scan (lastResult null) is ignored so the agreement panel is not
                    // replaced by a cell.
                    if (lastResult == null || !isScanning()) {
                        return;
                    }

                    // The scan is reloaded from the database so the cell shows whatever details
                    // were stored for this id since handleResult saved it.
                    Scan receivedScan = ScansQueries.getInstance(this).getScanFromID(lastResult);
                    if (receivedScan == null) {
                        return;
                    }

                    refreshScanState(receivedScan);
                }
                break;
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        // Outside scanning mode, or with the agreement unchecked, results are dropped. ZXingScannerView
        // pauses decoding after every result, so the preview must be resumed here or the camera stays frozen.
        if (!isScanning() || agreeSwitch == null || !agreeSwitch.isChecked()) {
            scannerView.resumeCameraPreview(this);
            return;
        }

        // A null result returns without resuming the preview, unlike the other early return paths.
        if (rawResult == null) {
            return;
        }

        lastResult = rawResult.getText();

        // Codes refused by ScansManager are not stored; the preview is resumed so the user can try
        // again.
        if (!ScansManager.getInstance(this).isScanAccepted(lastResult)) {
            scannerView.resumeCameraPreview(this);
            return;
        }
        long scanTimestamp = System.currentTimeMillis();

        Intent intent = new Intent();
        intent.putExtra(SCANNER_RESULT_KEY, lastResult);
        setResult(RESULT_OK, intent);

        // An existing row with the same id is reused, so details already fetched for it are kept
        // while its timestamps, deleted flag and category are overwritten.
        Scan scan = ScansQueries.getInstance(this).getScanFromID(lastResult);
        if (scan == null) {
            scan = new Scan();
        }

        scan.setScanID(lastResult);
        scan.setScanTimestamp(scanTimestamp);
        scan.setDeleted(false);
        scan.setSyncDeletionTimestamp(System.currentTimeMillis());
        scan.setCategory(category);
        scan.setSyncCategoryTimestamp(System.currentTimeMillis());

        ScansQueries.getInstance(this).insertOrUpdateScan(scan);

        // Unchecking the switch requires a fresh agreement before the next code is accepted; it
        // also fires onCheckedChanged, which grays the laser and turns the flash off if it was on.
        if (agreeSwitch != null) {
            agreeSwitch.setChecked(false);
        }
        // isScanning is true at this point, so showScanDetails takes its cell branch; if the
        // stored scan has no full name yet, the cell stays hidden until a later refresh.
        refreshScanState(scan);
        ScansManager.getInstance(this).startNewScanCallTask();

        scannerView.resumeCameraPreview(this);
    }

    /**
     * Follows the same steps as handleResult for a fixed barcode value, but always builds a new
     * Scan with its contact fields filled in directly, so showScanDetails has a name and uuid to
     * display.
     */
    public final void simulateScan() {
        lastResult = "2202332005892"; // TEST

        if (!ScansManager.getInstance(this).isScanAccepted(lastResult)) {
            return;
        }
        long scanTimestamp = System.currentTimeMillis();

        Intent intent = new Intent();
        intent.putExtra(SCANNER_RESULT_KEY, lastResult);
        // When reached from the close button, onClick then calls setResult(123, ...), which
        // replaces this RESULT_OK result before finishing.
        setResult(RESULT_OK, intent);

        Scan scan = new Scan();

        scan.setScanID(lastResult);
        scan.setScanTimestamp(scanTimestamp);
        scan.setDeleted(false);
        scan.setSyncDeletionTimestamp(System.currentTimeMillis());
        scan.setCategory(category);
        scan.setSyncCategoryTimestamp(System.currentTimeMillis());

        scan.setUuid("1595327076775");
        scan.setFirstLetter("Α");
        scan.setFullName("A full name");
        scan.setFirstName("A first name");
        scan.setLastName("A last name");
        scan.setCompany1("company");
        scan.setEmail("email");
        scan.setWebSite("website");
        scan.setPhone("phone");
        scan.setFax("fax");
        scan.setStreet("street");
        scan.setZip("zip");
        scan.setCity("city");
        scan.setCountry("country");

        ScansQueries.getInstance(this).insertOrUpdateScan(scan);

        if (agreeSwitch != null) {
            agreeSwitch.setChecked(false);
        }
        refreshScanState(scan);
        ScansManager.getInstance(this).startNewScanCallTask();

        scannerView.resumeCameraPreview(this);
    }

    public final void setScanning(boolean scanning) {
        this.isScanning = scanning;
    }

    /**
     * Thumb and track are tinted with MULTIPLY: checked gives a primary-color thumb on a dark gray
     * track, unchecked gives a light gray thumb on a primary-color track.
     */
    public final void updateSwitchColors() {
        if (agreeSwitch == null) {
            return;
        }

        final boolean switchState = agreeSwitch.isChecked();

        if (agreeSwitch.getThumbDrawable() != null) {
            agreeSwitch.getThumbDrawable().setColorFilter(switchState ? ColorUtils.getPrimaryColor() : Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
        }
        if (agreeSwitch.getTrackDrawable() != null) {
            agreeSwitch.getTrackDrawable().setColorFilter(switchState ? Color.DKGRAY : ColorUtils.getPrimaryColor(), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Hides the cell, agreement panel and scan-again layout, then shows one group: the agreement
     * panel for a null scan while not scanning, or the cell for a scan while scanning. Any other
     * combination leaves all three hidden, which is the camera-only view after OK is tapped
     * (scanning with a null scan).
     */
    public final void showScanDetails(Scan receivedScan) {
        cellHolder.setVisibility(View.GONE);
        agreementHolder.setVisibility(View.GONE);
        scanAgainIconLayout.setVisibility(View.GONE);

        if ((receivedScan == null) && (!isScanning())) {
            agreementHolder.setVisibility(View.VISIBLE);
            boolean isAgreed = (agreeSwitch != null) && agreeSwitch.isChecked();

            if (agreeSwitch != null) {
                // Setting the switch to its own current state leaves it unchanged; the following
                // calls only bring the switch and OK button colors in line with that state.
                agreeSwitch.setChecked(isAgreed);
                updateSwitchColors();
            }
            okButton.setTextColor(isAgreed ? ColorUtils.getPrimaryColor() : Color.LTGRAY);
        } else if ((receivedScan != null) && (isScanning())) {
            cellHolder.setVisibility(View.VISIBLE);
            scanAgainIconLayout.setVisibility(View.VISIBLE);
            scanAgainIconLayout.setOnClickListener(this);

            scanAgainIcon.setVisibility(View.VISIBLE);
            String scanFullName = receivedScan.getScanFullName();

            // An empty full name hides the whole cell in the else branch, so a scan without
            // resolved details shows only the scan-again button.
            if (!TextUtils.isEmpty(scanFullName)) {
                rowTitle.setText(scanFullName);
                rowBottom.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(receivedScan.getCompany1())) {
                    rowBottom.setVisibility(View.VISIBLE);
                    rowBottom.setText(receivedScan.getCompany1());
                }
                categoryIcon.setVisibility(View.GONE);
                viewScan.setVisibility(View.GONE);
                // The uuid stored as the tag is read back in onClick to build the link returned
                // when the cell is tapped.
                cellHolder.setTag(receivedScan.getUuid());
                // With a uuid the cell offers the view label; without one it shows the scan's
                // category icon, or a category placeholder drawable when the scan returns none,
                // always tinted white.
                if (!TextUtils.isEmpty(receivedScan.getUuid())) {
                    viewScan.setVisibility(View.VISIBLE);
                } else {
                    categoryIcon.setVisibility(View.VISIBLE);
                    Drawable categoryIconDrawable = receivedScan.getDrawable(this);
                    if (categoryIconDrawable != null) {
                        //noinspection deprecation
                        categoryIconDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                    } else {
                        categoryIconDrawable = getResources().getDrawable(R.drawable.scan_category_placeholder);
                        //noinspection deprecation
                        categoryIconDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                    }
                    categoryIcon.setImageDrawable(categoryIconDrawable);
                }
            } else {
                cellHolder.setVisibility(View.GONE);
            }
        }
    }

    public final void refreshScanState(Scan receivedScan) {
        showScanDetails(receivedScan);
        updateScannerView();
    }

    /**
     * The laser is disabled and everything is light gray unless the switch is checked. When
     * checked, the border uses the primary color and the laser the secondary color, with white or
     * transparent secondary colors replaced by the red resource so the laser stays visible; for
     * example a white secondary color gives a red laser.
     */
    public final void updateScannerView() {
        if (scannerView == null) {
            return;
        }

        boolean secondLevelOK = (agreeSwitch != null) && (agreeSwitch.isChecked());

        int primaryColor = ColorUtils.getSecondaryColor();
        int colorForPrimaryWhite = ContextCompat.getColor(this, R.color.red_color);
        int borderColor = (secondLevelOK ? ColorUtils.getPrimaryColor() : Color.LTGRAY);
        if (primaryColor == Color.WHITE || primaryColor == Color.TRANSPARENT) {
            primaryColor = colorForPrimaryWhite;
        }
        int laserColor = (secondLevelOK ? primaryColor : Color.LTGRAY);

        scannerView.setBorderColor(borderColor);
        scannerView.setLaserColor(laserColor);
        scannerView.setLaserEnabled(secondLevelOK);
    }

    public final void updateFlashIcon() {
        if (flashToggle == null) {
            return;
        }

        // Yellow marks the flash as on; otherwise the icon takes the primary color.
        if (flashOn) {
            flashDrawable.setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_IN);
        } else {
            flashDrawable.setColorFilter(ColorUtils.getPrimaryColor(), PorterDuff.Mode.SRC_IN);
        }
        flashToggle.setImageDrawable(flashDrawable);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        agreeSwitch.setChecked(isChecked);
        updateSwitchColors();
        updateScannerView();
        if (flashOn) {
            toggleFlash();
        }
        okButton.setTextColor(isChecked ? ColorUtils.getPrimaryColor() : Color.WHITE);
    }


    /**
     * The intent is prepared first because the close button and result-cell branches fall through
     * to the shared setResult(123) and finish at the end; the other branches return before it.
     */
    @Override
    public void onClick(final View view) {
        Intent intent = new Intent();
        intent.putExtra(SCANNER_RESULT_FINISHED, true);

        if (view.getId() == R.id.disclaimer_ok) {
            // OK only switches into scanning mode when the switch is checked;
            // showScanDetails(null) with isScanning true then hides every panel and leaves only
            // the camera view.
            boolean isAgreed = (agreeSwitch != null) && agreeSwitch.isChecked();
            if (isAgreed) {
                setScanning(true);
                showScanDetails(null); // Draw
                updateScannerView();
            }
            return;
        } else if (view.getId() == R.id.close_scanner_activity) {
            // The close button finishes the activity in every mode; only in testing mode does it
            // first run simulateScan.
            if (ApplicationManager.getInstance(getApplicationContext()).isInTestingMode()) {
                simulateScan();
            }
        } else if (view.getId() == R.id.scan_again_icon_layout) {
            // Going back to non-scanning with a null scan makes showScanDetails show the agreement
            // panel again; the switch was unchecked by handleResult, so the user must agree again.
            setScanning(false);
            scannerView.resumeCameraPreview(this);
            showScanDetails(null); // Draw
            return;
        } else if (view.getId() == R.id.toggle_flash) {
            // The flash can only be toggled while the agreement switch is checked.
            boolean secondLevelOK = (agreeSwitch != null) && (agreeSwitch.isChecked());
            if (secondLevelOK) {
                toggleFlash();
            }
            return;
        } else if (view.getId() == R.id.cell_holder) {
            String scanUUID = (String) view.getTag();
            // An empty or missing uuid puts a null value under SCANNER_RESULT_KEY instead of a
            // link.
            intent.putExtra(SCANNER_RESULT_KEY, (TextUtils.isEmpty(scanUUID) ? null : "meglink://scans/" + scanUUID));
        }

        setResult(123, intent);
        ScannerActivity.this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme and the in-screen window flag are applied before the setup methods, whose
        // margin code adds the status bar height because content is drawn beneath it.
        setTheme(R.style.FullScreenDialogStyle);
        setContentView(R.layout.scanner_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        OrientationUtils.INSTANCE.configureApplicationOrientation(this);

        initViews();

        initCloseButton();

        setupFlashButton();

        setupCategorySpinner();
    }

    /**
     * flashOn and the scanner's own flash are flipped separately, so they stay in step only
     * because onResume sets the scanner flash from flashOn before starting the camera.
     */
    public final void toggleFlash() {
        flashOn = !flashOn;
        scannerView.setFlash(!scannerView.getFlash());
        updateFlashIcon();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The camera is released whenever the activity leaves the foreground; onResume starts it
        // again.
        scannerView.stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();

        // EventBus rejects registering the same subscriber twice, and onResume can run again
        // without onStop in between, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Starting position
        setScanning(false);

        // Every resume returns to the agreement panel: scanning is off and refreshScanState(null)
        // redraws the panel and scanner colors from the current switch state.
        if (scannerView != null) {
            scannerView.setFlash(flashOn);
            scannerView.startCamera();
        }

        refreshScanState(null);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unregistering here pairs with the registration in onResume, which runs again after
        // onStart when the activity comes back.
        EventBus.getDefault().unregister(this);
    }
}
