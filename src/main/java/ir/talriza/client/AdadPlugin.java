package ir.talriza.client;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * Plugin wrapper for {@link Adad}.
 */
public class AdadPlugin {
	
	/**
	 * Only subclasses or classes in this package can construct it.
	 */
	protected AdadPlugin() {
		
	}
	
	/**
	 * Matching is case-insensitive, and null or any unrecognised value falls back to BOTTOM.
	 */
	private static int getVerticalPosition(String vPos) {
		int gravity = Gravity.BOTTOM;
		if ("top".equalsIgnoreCase(vPos)) {
			gravity = Gravity.TOP;
		} else if ("bottom".equalsIgnoreCase(vPos)) {
			gravity = Gravity.BOTTOM;
		}
		return gravity;
	}
	
	/**
	 * Null or unrecognised values fall back to CENTER. Gravity.CENTER sets both centre bits, but
	 * the vertical gravity ORed in later overrides the vertical one. For example, CENTER 0x11 |
	 * TOP 0x30 gives 0x31, which is top, horizontally centred.
	 */
	private static int getHorizontalPosition(String hPos) {
		int gravity = Gravity.CENTER;
		if ("right".equalsIgnoreCase(hPos)) {
			gravity = Gravity.RIGHT;
		} else if ("left".equalsIgnoreCase(hPos)) {
			gravity = Gravity.LEFT;
		} else if ("center".equalsIgnoreCase(hPos)) {
			gravity = Gravity.CENTER;
		}
		return gravity;
	}

	/**
	 * This method loads an interstitial ad to be shown later using
	 * {@link #showInterstitial(Context)}.
	 * 
	 * @param interstitialAdListener
	 *            A listener to be notified about the ad.
	 * @see Adad#prepareInterstitialAd(InterstitialAdListener)
	 */
	public void prepareInterstitial(final InterstitialAdListener interstitialAdListener) {
		Adad.prepareInterstitialAd(interstitialAdListener);
	}

	/**
	 * Show interstitial ad after being loaded by {@link #prepareInterstitial(InterstitialAdListener)}.
	 * 
	 * @param current The current context.
	 * @see Adad#showInterstitialAd(Context)
	 */
	public void showInterstitial(Context current) {
		Adad.showInterstitialAd(current);
	}

	/**
	 * This method loads a video ad to be shown later using {@link #showVideo(Activity)}.
	 * 
	 * @param videoAdListener
	 *            A listener to be notified about the ad.
	 * @see Adad#prepareVideoAd(VideoAdListener)
	 */
	public void prepareVideo(final VideoAdListener videoAdListener) {
		Adad.prepareVideoAd(videoAdListener);
	}
	
	/**
	 * Show video ad after being loaded by {@link #prepareVideo(VideoAdListener)}.
	 * 
	 * @param activity The current running activity.
	 * @see Adad#showVideoAd(Activity)
	 */
	public void showVideo(Activity activity) {
		Adad.showVideoAd(activity);
	}

	/**
	 * Enable showing banner ads.
	 * 
	 * @see Adad#enableBannerAds()
	 */
	public void enableBannerAds() {
		Adad.enableBannerAds();
	}

	/**
	 * Disable showing banner ads.
	 * 
	 * @see Adad#disableBannerAds()
	 */
	public void disableBannerAds() {
		Adad.disableBannerAds();
	}

	/**
	 * Create a banner object and place it on the screen.
	 * 
	 * @param activity
	 *            The activity that the banner is created on and placed on.
	 * @param adListener
	 *            A listener to be set on the banner.
	 * @param layoutVAlignment
	 *            The vertical position of the banner based on the screen. It can be on the <i>top</i> or
	 *            <i>bottom</i> of the screen.
	 * @param layoutHAlignment
	 *            The horizontal position of the banner based on the screen. It can be on the <i>left</i>,
	 *            <i>center</i> or <i>right</i> of the screen.
	 */
	public void createBannerAds(final Activity activity, final String layoutHAlignment , final String layoutVAlignment , final AdListener adListener) {
		// Views must be created and attached on the UI thread, so this method may be called from
		// any thread.
		activity.runOnUiThread(new Runnable() { public void run() {
			Banner banner = new Banner(activity);
			// The full-screen frame is added over the existing content, so the banner's gravity is
			// measured against the whole content area rather than the activity's own layout.
			final FrameLayout activityFrame = new FrameLayout(activity);
			final int layoutGravity = getHorizontalPosition(layoutHAlignment) | getVerticalPosition(layoutVAlignment); 
			activityFrame.addView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, layoutGravity));
			// Each call adds another frame and banner; earlier ones are never removed here.
			activity.addContentView(activityFrame, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			banner.setAdListener(adListener);
		}});
	}

}
