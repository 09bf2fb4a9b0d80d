/*
 * Fills the registration form the site serves and follows it through to a created account. It
 * covers text, list, check-box, map and picture fields and the SMS verification step. Rows are
 * found by the label they show, and choice rows go through their dropdown dialog fragment. Results
 * from the map picker, camera and gallery are fed back with receiveResult. A shadow MediaStore
 * decodes picked images from the content resolver, so a file that is no image yields null. Two
 * more tests check that open choice dialogs do not survive a recreate, and that the register
 * button does nothing when the form never loaded.
 */
package com.valreria.register;

import static com.mivanix.wp.act.PostsRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputType;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mivanix.wp.R;
import com.mivanix.wp.api.ApiParser;
import com.mivanix.wp.api.WpApplication;
import com.valreria.register.Act.Act_CoustomRegister;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RegisterTest.DeviceMedia.class)
public class RegisterTest extends SiteTestBase {
    /** The media store as Android before 10 reads a picked image: decoded from the file, null when it is none. */
    @Implements(MediaStore.Images.Media.class)
    public static class DeviceMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * The form's row container, set by each test once the activity is built and again after a
     * recreate. row() and type() read it.
     */
    private ViewGroup rows;

    /** The form row whose input or text shows this label. */
    private View row(String label) {
        // Tries each row's input hint, map input hint, value text and button text in that order.
        // findViewById returns null for ids a row lacks; null matches neither instanceof check, so
        // that id is skipped.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View r = rows.getChildAt(i);
            for (int id : new int[]{R.id.inp, R.id.lay_location_inp_map, R.id.txt_value, R.id.btn}) {
                View v = r.findViewById(id);
                CharSequence s = v instanceof TextInputLayout ? ((TextInputLayout) v).getHint() : v instanceof TextView ? ((TextView) v).getText() : null;
                if (s != null && label.equals(s.toString())) return r;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /**
     * The matching row must contain an edt view; otherwise setText runs on null and throws.
     */
    private void type(String label, String text) {
        ((EditText) row(label).findViewById(R.id.edt)).setText(text);
    }

    /** Opens a choice row's dialog, taps the rows at these positions and confirms. */
    private TextView choose(Act_CoustomRegister act, String label, int... positions) {
        TextView value = row(label).findViewById(R.id.txt_value);
        value.performClick();
        // Executes the pending transaction so the dialog fragment added by the tap is in the list.
        // The last fragment is then taken as the one just shown.
        act.getFragmentManager().executePendingTransactions();
        List<Fragment> shown = act.getFragmentManager().getFragments();
        View dialog = ((DialogFragment) shown.get(shown.size() - 1)).getView();
        // Taps each position in turn, so a multi-choice row can toggle several items before the
        // select button confirms them.
        for (int position : positions) tap((RecyclerView) dialog.findViewById(R.id.frg_dropdown_recy), position);
        dialog.findViewById(R.id.frg_dropdown_txt_select).performClick();
        return value;
    }

    @Test
    public void registerFillsTheSitesFormAndTheUserExists() throws Exception {
        final Act_CoustomRegister act = Robolectric.buildActivity(Act_CoustomRegister.class).setup().get();
        rows = act.findViewById(R.id.coustomregister_lnmain);
        waitFor(() -> rows.getChildCount() > 0);
        type("Username", "sara");
        type("Password", "pass5678");
        type("First name", "Sara");
        type("Mobile", "0912");
        act.findViewById(R.id.coustomregister_btn).performClick();
        // The four-digit mobile number is rejected with a toast that joins "Mobile" to the message
        // resource minus its first character.
        assertEquals("Mobile" + act.getString(R.string.alarm_register_customer_invalid_meta).substring(1), ShadowToast.getTextOfLatestToast());
        type("Mobile", "09121234567");

        // The Password row must mask its text as an ordinary password field.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, ((EditText) row("Password").findViewById(R.id.edt)).getInputType());

        // list choice and check boxes
        assertEquals("Male", choose(act, "Gender", 1).getText().toString());
        // Positions 0 and 2 show as "Video,Guides" in the row. The site later stores them as a
        // JSON array.
        assertEquals("Video,Guides", choose(act, "Interests", 0, 2).getText().toString());

        // map location: the picker answers with the point and its address
        row("Location on the map").findViewById(R.id.lay_location_btn_map).performClick();
        ShadowActivity.IntentForResult map = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(Act_Map.class.getName(), map.intent.getComponent().getClassName());
        // Answers the map request with code 2, as the picker does on confirm. Copying the request
        // intent keeps its extras, so name_meta comes back with the point.
        shadowOf(act).receiveResult(map.intent, 2, new Intent(map.intent).putExtra("lat", 35.7).putExtra("lng", 51.4).putExtra("name_street", "Tehran"));

        // a camera that answers without a picture, and a picked file that is no image, leave the row as it was
        ComponentName camera = new ComponentName("camera", "camera.Shoot");
        // Registers a camera activity so the capture intent resolves. The first menu item starts
        // it, and its empty RESULT_OK answer must not set the picture.
        shadowOf(act.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(act.getPackageManager()).addIntentFilterForActivity(camera, new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE) {{ addCategory(Intent.CATEGORY_DEFAULT); }});
        row("Profile picture").findViewById(R.id.img).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        row("Profile picture").findViewById(R.id.img).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // This URI's stream is plain text, so the shadow getBitmap returns null and the check mark
        // stays hidden.
        Uri text = Uri.parse("content://media/external/images/media/6");
        shadowOf(act.getContentResolver()).registerInputStream(text, new ByteArrayInputStream("not a picture".getBytes()));
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(text));
        assertEquals(View.GONE, row("Profile picture").findViewById(R.id.img_cheake).getVisibility());

        // image from the gallery, uploaded as base64
        row("Profile picture").findViewById(R.id.img).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        Uri image = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40 by 30 PNG is made in memory and registered under the URI the gallery pick returns.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(act.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        // The check mark appears once the image is processed. The test polls because that can
        // finish later.
        waitFor(() -> row("Profile picture").findViewById(R.id.img_cheake).getVisibility() == View.VISIBLE);

        // the site asks for the mobile to be verified: the code comes by SMS
        act.findViewById(R.id.coustomregister_btn).performClick();
        // Waits until the site has texted a code, the latest dialog is the VerifyDialog and its
        // button is enabled. That same code is then typed in.
        waitFor(() -> site.account.lastSms("09121234567") != null && ShadowDialog.getLatestDialog() instanceof VerifyDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.dlg_verfiy_btn).isEnabled());
        VerifyDialog verify = (VerifyDialog) ShadowDialog.getLatestDialog();
        // The verify dialog must span the activity's full width.
        assertEquals(act.getWindow().getDecorView().getWidth(), verify.getWindow().getDecorView().getWidth());
        ((EditText) verify.findViewById(R.id.dlg_verfiy_code)).setText(site.account.lastSms("09121234567"));
        verify.findViewById(R.id.dlg_verfiy_btn).performClick();
        waitFor(act::isFinishing);

        // Verification finishes the screen with code 3. The site then holds the new user with
        // every filled field.
        assertEquals(3, shadowOf(act).getResultCode());
        JSONObject user = site.account.user("sara");
        assertNotNull(user);
        assertEquals("Male", user.getString("gender"));
        // The site stores the point as lat, space, comma, space, lng.
        assertEquals("35.7 , 51.4", user.getString("location"));
        assertEquals("[\"Video\",\"Guides\"]", user.getString("interests"));
        // The picture ends up as an upload under the test site's base URL.
        assertTrue(user.getString("avatar").startsWith(site.getBaseUrl() + "/uploads/"));
    }

    @Test
    public void choiceDialogsCloseWhenAndroidRemakesTheScreen() throws Exception {
        // Opens both choice dialogs and then recreates the activity. The restored screen must have
        // no dialog fragment left, and a choice must still work.
        ActivityController<Act_CoustomRegister> screen = Robolectric.buildActivity(Act_CoustomRegister.class).setup();
        rows = screen.get().findViewById(R.id.coustomregister_lnmain);
        waitFor(() -> rows.getChildCount() > 0);
        row("Gender").findViewById(R.id.txt_value).performClick();
        row("Interests").findViewById(R.id.txt_value).performClick();
        screen.get().getFragmentManager().executePendingTransactions();

        final Act_CoustomRegister act = screen.recreate().get();
        rows = act.findViewById(R.id.coustomregister_lnmain);
        waitFor(() -> rows.getChildCount() > 0 && act.getFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogFragment));
        assertEquals("Male", choose(act, "Gender", 1).getText().toString());
    }

    @Test
    public void registerDoesNothingWhileTheFormIsMissing() throws Exception {
        // Points the app at an address under the test site that serves no form. The toast awaited
        // next marks that the load has failed before the tap.
        WpApplication.encodedText = ApiParser.xorText(site.getBaseUrl() + "/gone"); // the form's address answers 404
        final Act_CoustomRegister act = Robolectric.buildActivity(Act_CoustomRegister.class).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        act.findViewById(R.id.coustomregister_btn).performClick();
        // With no form loaded, the button must not finish the screen.
        assertFalse(act.isFinishing());
    }
}
