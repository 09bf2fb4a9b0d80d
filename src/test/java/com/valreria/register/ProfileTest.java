/*
 * Covers the logged-in profile screens against the test site: editing the profile form, changing
 * the password and the forgot-password dialog in its mail and SMS modes. Each test sets up the
 * demo login, acts through the real views and polls with waitFor for the asynchronous answer. It
 * then checks both the site's account store and the local preferences. The password test also
 * counts pool threads created after it starts, so a worker thread that outlives its request keeps
 * the test from passing.
 */
package com.valreria.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TextInputLayout;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mivanix.wp.R;
import com.mivanix.wp.prefs.PrefStore;
import com.valreria.register.Act.Act_ChengePass;
import com.valreria.register.Act.Act_CoustomEdit;
import com.valreria.register.Act.Act_LoginCustomer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Executors;

public class ProfileTest extends SiteTestBase {

    /**
     * Returns the edit text of the row whose input layout hint equals the label. Rows without an
     * inp view are skipped. A missing label fails the test with the label named instead of
     * returning null.
     */
    private static EditText field(ViewGroup rows, String label) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextInputLayout inp = rows.getChildAt(i).findViewById(R.id.inp);
            if (inp != null && label.equals(String.valueOf(inp.getHint()))) return rows.getChildAt(i).findViewById(R.id.edt);
        }
        throw new AssertionError("no field " + label);
    }

    @Test
    public void editProfileSavesAChangedField() throws Exception {
        loggedInAsDemo(RuntimeEnvironment.getApplication());
        final Act_CoustomEdit act = Robolectric.buildActivity(Act_CoustomEdit.class).setup().get();
        final ViewGroup rows = act.findViewById(R.id.coustomregister_lnmain);
        // The form rows are built from the site's answer, so the test waits until at least one row
        // exists.
        waitFor(() -> rows.getChildCount() > 0);
        assertEquals("Demo", field(rows, "First name").getText().toString());
        // An emptied required field blocks saving with a toast that begins with the field's label.
        field(rows, "First name").setText("");
        act.findViewById(R.id.coustomregister_btn).performClick();
        assertEquals("First name نمی تواند خالی باشد.", ShadowToast.getTextOfLatestToast());

        field(rows, "First name").setText("Dina");
        act.findViewById(R.id.coustomregister_btn).performClick();
        waitFor(act::isFinishing);
        // The new name must reach both the site's user record and the cached user info in
        // preferences.
        assertEquals("Dina", site.account.user("demo").getString("first_name"));
        assertTrue(PrefStore.getString(act, "pref_infologin", "").contains("Dina"));
    }

    /** Live threads of the thread pools made after pool number first (Executors numbers its pools in order). */
    private static long poolThreadsAfter(int first) {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().matches("pool-\\d+-thread-\\d+") && Integer.parseInt(t.getName().split("-")[1]) > first).count();
    }

    @Test
    public void changePasswordRejectsAWrongOldOneThenChangesIt() throws Exception {
        // Creating a default factory takes the next pool number, so first is the newest number at
        // this point. Any pool the screen creates later gets a higher number. The thread is only
        // named here and never started.
        final int first = Integer.parseInt(Executors.defaultThreadFactory().newThread(() -> { }).getName().split("-")[1]);
        loggedInAsDemo(RuntimeEnvironment.getApplication());
        final Act_ChengePass act = Robolectric.buildActivity(Act_ChengePass.class).setup().get();
        assertEquals(act.getString(R.string.str_old_password), ((TextInputLayout) act.findViewById(R.id.chengepas_input_layout_pasold)).getHint());
        assertEquals(act.getString(R.string.str_new_password), ((TextInputLayout) act.findViewById(R.id.chengepas_input_layout_pasnew)).getHint());
        assertEquals(act.getString(R.string.str_repeat_password), ((TextInputLayout) act.findViewById(R.id.chengepas_input_layout_pasnew2)).getHint());
        ((EditText) act.findViewById(R.id.chengepas_edt_mail)).setText("demo");
        ((EditText) act.findViewById(R.id.chengepas_edt_pasold)).setText("nope");
        ((EditText) act.findViewById(R.id.chengepas_edt_pasnew)).setText("fresh999");
        ((EditText) act.findViewById(R.id.chengepas_edt_pasnew2)).setText("fresh999");
        act.findViewById(R.id.chengepas_btn_chengepas).performClick();
        // A wrong old password leaves the screen open after the site's refusal toast.
        waitFor(() -> "رمز عبور فعلی صحیح نمی باشد".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(act.isFinishing());

        ((EditText) act.findViewById(R.id.chengepas_edt_pasold)).setText("demo1234");
        act.findViewById(R.id.chengepas_btn_chengepas).performClick();
        waitFor(act::isFinishing);
        // The new password is stored on the site and cached in preferences, but must not appear in
        // any captured log message.
        assertEquals("fresh999", site.account.user("demo").getString("user_pass"));
        assertEquals("fresh999", PrefStore.getString(act, "pref_passlogin", ""));
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("fresh999")));
        waitFor(() -> poolThreadsAfter(first) == 0); // each request's thread ends with it
    }

    /** Opens the forgot dialog on the login screen and sends the text. */
    private Dialog forget(String loginType, String text) throws Exception {
        // Rewrites the stored register form with no fields and the given login_type. The test
        // below uses 0 for the mail case and 1 for the SMS case.
        PrefStore.setRegisterForm("{\"register_form\":[],\"login_type\":" + loginType + "}", RuntimeEnvironment.getApplication());
        Activity act = Robolectric.buildActivity(Act_LoginCustomer.class).setup().get();
        act.findViewById(R.id.login_txt_forgetpas).performClick();
        // The forgot dialog is taken as the latest one shown after the tap. The text is sent at
        // once, and the dialog is returned so callers can wait on whether it closes.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dlg_forget_edt_mail)).setText(text);
        dialog.findViewById(R.id.dlg_forget_btnforget).performClick();
        return dialog;
    }

    @Test
    public void forgotPasswordByMailAndBySms() throws Exception {
        final Dialog unknown = forget("0", "nobody");
        // An unknown name keeps the dialog open. Only the ending of the toast is matched.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("ثبت نمی باشد."));
        assertTrue(unknown.isShowing());

        final Dialog byMail = forget("0", "demo");
        waitFor(() -> !byMail.isShowing());
        assertEquals("ایمیل خود را بررسی کنید.", ShadowToast.getTextOfLatestToast());
        // The first queued mail must go to demo's address on the site.
        assertEquals("demo@example.com", site.account.mailOutbox.get(0).getString("to"));

        final Dialog bySms = forget("1", "09120000001");
        waitFor(() -> !bySms.isShowing());
        assertEquals("رمز عبور پیامک شد.", ShadowToast.getTextOfLatestToast());
        // In SMS mode, the password now stored on the site for demo must equal the last SMS sent
        // to that number.
        assertEquals(site.account.lastSms("09120000001"), site.account.user("demo").getString("user_pass"));
    }
}
