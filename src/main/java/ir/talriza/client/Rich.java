package ir.talriza.client;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Map;

/**
 * Rich represents a view whose content type is determined by the initiator
 * type given in its initialization parameters.
 */
public class Rich extends AdViewBase {

	/**
	 * The parametric properties that initiate Rich view.
	 */
	static final String KEY_RICH_PARAMS = "qw3";
	/**
	 * The type that specifies what Rich's initiator is.
	 */
	private static final String KEY_RICH_TYPE = "qw4";
	/**
	 * When initiator type is set to this value, Rich presents a video ad.
	 */
	private static final String RICH_TYPE_VIDEO = "qe1";
	/**
	 * A saved copy of the initialization parameters.
	 */
	private String mInitParams;
	/**
	 * The initiator type as specified by {@link #KEY_RICH_TYPE}.
	 * 
	 * @see #KEY_RICH_TYPE
	 */
	private String mInitiatorAdType;
	/**
	 * The activity that Rich was created with.
	 */
	private Activity mParentActivity;
	/**
	 * The relative layout that contains Rich in order to set Rich's position on
	 * the center of the screen.
	 */
	private RelativeLayout mParentLayout;

	/**
	 * Constructor to initialize the view through code.
	 * 
	 * @param context
	 *            The enclosing activity.
	 */
	public Rich(final Context context) {
		super(context);
		initialize(context);
	}

	/**
	 * Constructor to initialize the view with attributes.
	 * 
	 * @param context
	 *            Specifies the enclosing activity.
	 * @param attrs
	 *            Contains XML attributes of the view.
	 */
	public Rich(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	/**
	 * Constructor to initialize the view with attributes and a style.
	 * 
	 * @param context
	 *            The context of the enclosing activity.
	 * @param attrs
	 *            Contains XML attributes of the view.
	 * @param defStyle
	 *            A style resource identifier.
	 */
	public Rich(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	/**
	 * Starts {@link AdadActivity} to show a Rich with the given parameters.
	 * 
	 * @param initparams
	 *            Parameters
	 */
	static void startupAdvertisement(final String initparams) {
		final Activity activity = AdRuntime.getActivity();
		final Intent intent = new Intent(activity, AdadActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("df34", "sq5");
		intent.putExtra(KEY_RICH_PARAMS, initparams);
		// If AdadActivity is not declared in the manifest, startActivity throws
		// ActivityNotFoundException; the user is told about the manifest instead of the app
		// crashing.
		try {
			activity.startActivity(intent);
		} catch (final ActivityNotFoundException e) {
			AdadActivity.tellUserAboutManifest();
		}
	}

	/**
	 * Makes Rich focusable, keeps the parent activity and consumes move
	 * touch events.
	 * 
	 * @param context
	 *            Specifies the activity that contains Rich.
	 */
	private void initialize(final Context context) {
		setFocusable(true);
		setFocusableInTouchMode(true);
		// Every constructor requires the context to be an Activity; any other context throws
		// ClassCastException here.
		mParentActivity = (Activity) context;

		// Only ACTION_MOVE is consumed, so down and up events still reach normal click handling
		// while drags are swallowed.
		setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View view, final MotionEvent motionEvent) {
				// Consume move events only
				return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ir.talriza.client.AdViewBase#getRole()
	 */
	@Override
	String getRole() {
		return "rich";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ir.talriza.client.AdViewBase#clientStatedReady()
	 */
	@Override
	synchronized void clientStatedReady() {
		// The runtime is keyed by the saved parameters, so startJob must have run first, or
		// mInitParams is still null.
		super.clientStatedReady();
		AdRuntime.attachRich(mInitParams, this);
	}

	/**
	 * 
	 * @return The type of the initiator.
	 */
	String getInitiatorAdType() {
		return mInitiatorAdType;
	}

	/**
	 * Show Rich in the center of the parent layout.
	 */
	private void configureLayout() {
		// The view fills the parent, and CENTER_IN_PARENT keeps it centred if it ends up smaller.
		final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLayoutParams(layoutParams);
		setVisibility(View.VISIBLE);
		mParentLayout.addView(this);
	}

	/**
	 * Begins initialization of the view.
	 * 
	 * @param parentLayout
	 *            The layout that contains the view.
	 * @param initparams
	 *            Initialization parameters.
	 */
	void startJob(final RelativeLayout parentLayout, final String initparams) {
		// The order matters here. The parameters are saved for clientStatedReady, and
		// mParentLayout must be set before configureLayout adds this view to it.
		mInitParams = initparams;
		final Map initParamsMap = ParamParser.parse(initparams);
		// The parameters must contain KEY_RICH_TYPE, or this lookup yields null and toString
		// throws.
		mInitiatorAdType = initParamsMap.get(KEY_RICH_TYPE).toString();
		mParentLayout = parentLayout;
		configureLayout();
		// Only the video type is presented; any other type is just logged, and the view has
		// already been added to the layout.
		if (mInitiatorAdType.equals(RICH_TYPE_VIDEO)) {
			VideoAdPresenter.present(this, initParamsMap);
		} else {
			AdLogger.log("Unknown initiator type: " + mInitiatorAdType);
		}
	}

	/**
	 * 
	 * @return A reference to the parent activity.
	 */
	Activity getParentActivity() {
		return mParentActivity;
	}

	/**
	 * 
	 * @return Parent layout as RelativeLayout.
	 */
	RelativeLayout getParentLayout() {
		return mParentLayout;
	}

	/**
	 * Show advertisement.
	 */
	void showRichAd() {
		// presentAd is posted to mHandler rather than run inline, so it runs later on that
		// handler's thread.
		mHandler.post(new Runnable() {
            public void run() {
            	presentAd();
            }
            });
	}
}
