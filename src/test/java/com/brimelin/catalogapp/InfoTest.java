/*
 * Checks the toolbar's info action on both form factors. On the default phone configuration it
 * starts InfoActivity; on a sw600dp landscape configuration it shows an AlertDialog holding the
 * same about text with a Close button. Each test first launches the synced app through AppRun.
 */
package com.brimelin.catalogapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    @Rule
    public final AppRun mApp = new AppRun();

    private static void tapInfo(MainActivity main) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_info, 0);
        // Settling runs what the menu action caused, the started activity or the shown dialog,
        // before the caller's assertions.
        AppRun.settle();
    }

    @Test
    public void onAPhoneInfoOpensTheAboutScreen() throws Exception {
        MainActivity main = mApp.launchSynced();
        tapInfo(main);
        InfoActivity info = AppRun.next(main, InfoActivity.class);
        assertTrue(((TextView) info.findViewById(R.id.about_text)).getText().length() > 0);
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void onATabletInfoShowsTheAboutDialog() throws Exception {
        MainActivity main = mApp.launchSynced();
        tapInfo(main);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.about_text), ((TextView) dialog.findViewById(R.id.about_text)).getText().toString());
        Button close = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.close), close.getText().toString());
        // The positive button is tinted with the primary colour, and tapping it dismisses the
        // dialog.
        assertEquals(main.getResources().getColor(R.color.colorPrimary), close.getCurrentTextColor());
        close.performClick();
        AppRun.settle();
        assertFalse(dialog.isShowing());
    }
}
