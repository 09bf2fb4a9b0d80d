// Stand-in for the Adad ad SDK's AdadActivity, the screen a Rich ad is shown in (the SDK is not
// served by any registry).
package ir.talriza.client;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

public class AdadActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout layout = new RelativeLayout(this);
        setContentView(layout);
        new Rich(this).startJob(layout, getIntent().getStringExtra(Rich.KEY_RICH_PARAMS));
    }

    static void tellUserAboutManifest() {
        Log.e("Adad", "ir.talriza.client.AdadActivity must be declared in AndroidManifest.xml");
    }
}
