/*
 * Drives the login screen against the test site. A wrong password keeps the screen open with the
 * invalid-password toast. The right one closes it with result code 3, stores the login flag, the
 * user name and the user info in preferences, and starts the web-login service. The service's user
 * and pass extras are then turned into the login URL, and the site must answer 200 to it, so the
 * password reaches the web login intact.
 */
package com.valreria.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mivanix.wp.R;
import com.mivanix.wp.api.ApiUrls;
import com.mivanix.wp.custome.srv_loginwebview;
import com.mivanix.wp.prefs.PrefStore;
import com.valreria.register.Act.Act_LoginCustomer;
import com.valreria.register.model.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest extends SiteTestBase {

    @Test
    public void logInStoresTheUserAndCloses() throws Exception {
        site.account.user("demo").put("user_pass", "demo>1234"); // its web-login key in Base64 holds a '+'
        final Act_LoginCustomer act = Robolectric.buildActivity(Act_LoginCustomer.class).setup().get();
        // Both menu icon texts must actually render under native graphics.
        assertDrawn((TextView) act.findViewById(R.id.textview_menu_right_icon));
        assertDrawn((TextView) act.findViewById(R.id.textview_menu_left_icon));
        assertEquals(act.getString(R.string.str_password), ((TextInputLayout) act.findViewById(R.id.login_input_layout_pas)).getHint());
        ((CheckBox) act.findViewById(R.id.login_ch_showpas)).setChecked(true);
        // Ticking the show-password box must switch the field to visible-password text. This is
        // checked before any text is typed, so it tests the switch alone.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, ((EditText) act.findViewById(R.id.login_edt_pas)).getInputType());
        ((EditText) act.findViewById(R.id.login_edt_mail)).setText("demo");
        ((EditText) act.findViewById(R.id.login_edt_pas)).setText("wrong");
        act.findViewById(R.id.login_btn_login).performClick();
        // The login answer arrives asynchronously, so the test polls for the toast rather than
        // asserting at once. The screen must still be open afterwards.
        waitFor(() -> act.getString(R.string.alarm_async_LoginCustomer_invalid_pass).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(act.isFinishing());

        ((EditText) act.findViewById(R.id.login_edt_pas)).setText("demo>1234");
        act.findViewById(R.id.login_btn_login).performClick();
        waitFor(act::isFinishing);
        // After the correct password the screen finishes with code 3. Preferences then hold the
        // flag, the typed name and the user info JSON, whose first name parses as "Demo".
        assertEquals(3, shadowOf(act).getResultCode());
        assertTrue(PrefStore.getBoolean(act, "pref_islogin", false));
        assertEquals("demo", PrefStore.getString(act, "pref_userlogin", ""));
        assertEquals("Demo", UserInfo.parse(PrefStore.getString(act, "pref_infologin", "")).getFirstName());
        Intent service = shadowOf(act).getNextStartedService();
        assertEquals(srv_loginwebview.class.getName(), service.getComponent().getClassName());
        assertEquals("demo>1234", service.getStringExtra("pass"));
        // Opens a real HTTP connection to the URL built from the service's extras, so the site
        // itself judges the credentials the service would use.
        HttpURLConnection web = (HttpURLConnection) new URL(ApiUrls.getLoginUrl(service.getStringExtra("user"), service.getStringExtra("pass"))).openConnection();
        assertEquals(200, web.getResponseCode());
    }
}
