/*
 * Walks the app's launch from the launcher to the home screen, twice. AppRun.launch opens the
 * screens and hands each one to shown. The list it returns ends with the last screen it reached.
 * shown waits until a screen has settled, prints its visible texts and writes a PNG of its window.
 * The count field carries on between the two launches, so the screenshot files sort in the order
 * the screens appeared.
 */
package com.mivanix.wp.act;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanix.wp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The app's start: `mvn test -Dtest=StartApp` starts the site stand-in, launches the app as the
 * launcher does, follows each screen it opens until the home screen, then starts it once more (a start
 * after the first shows the site's splash image), prints the texts on each screen and saves a
 * screenshot of each under target/screens/.
 */
public class StartApp extends AppRun {
    /**
     * Incremented once per screen and never reset, so the second launch goes on numbering from
     * where the first stopped.
     */
    int count;

    @Test
    public void splashOpensHomeWithTheSitesSections() throws Exception {
        List<Activity> screens = launch();
        Activity home = screens.get(screens.size() - 1);
        // When the check fails, its message is the class of the screen the first launch ended on.
        assertTrue(home.getClass().getName(), home instanceof ActMain);
        assertTrue(texts(home).contains("New phones of the season"));
        // Home is finished so that the next launch starts over from the launcher entry and does
        // not come back to this screen.
        home.finish();
        // a start after the first shows the site's splash image
        ImageView splash = launch().get(0).findViewById(R.id.splashscreen);
        assertTrue(splash.isShown() && splash.getDrawable() != null);
    }

    @Override
    protected Activity shown(final Activity screen) throws Exception {
        // a screen is shown when its texts stay the same for a second (100 runs of the looper)
        final String[] last = {""};
        // Single-element arrays, because the lambda can only capture effectively final locals but
        // needs to update these values on each pass.
        final int[] same = {0};
        run(15_000, () -> {
            String now = texts(screen).toString();
            // Any change in the texts resets the counter to 0, so only more than 100 passes in a
            // row with nothing changing count as settled.
            same[0] = now.equals(last[0]) ? same[0] + 1 : 0;
            last[0] = now;
            // A screen that is finishing is accepted at once, since it may never settle. If the 15
            // s run out, the result is ignored and the screenshot is taken anyway.
            return screen.isFinishing() || same[0] > 100;
        });
        // For example, the third screen shown, of class ActMain, becomes "03-ActMain".
        String name = String.format("%02d-%s", ++count, screen.getClass().getSimpleName());
        System.out.println("== " + name);
        for (String text : texts(screen)) System.out.println("   " + text);
        View decor = screen.getWindow().getDecorView();
        // The bitmap matches the decor view's size, so drawing the decor view captures the whole
        // window, including anything outside the content view.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File out = new File("target/screens/" + name + ".png");
        // Creates target/screens the first time; afterwards the folders already exist.
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect on the file.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("   -> " + out);
        return screen;
    }

    /**
     * Collects the text of every TextView that is shown and whose text is not just whitespace, in
     * the order views finds them. The stored text is left untrimmed.
     */
    static List<String> texts(Activity screen) {
        List<String> texts = new ArrayList<>();
        for (TextView t : views(screen.getWindow().getDecorView(), TextView.class))
            if (t.isShown() && t.getText().toString().trim().length() > 0) texts.add(t.getText().toString());
        return texts;
    }
}
