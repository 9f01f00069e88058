/*
 * Loads one native ad for an ad unit, fills the text and image views of a supplied FSAdViewLayout
 * with it, lays those views out from server-given positions, and wires up clicks and tracking.
 * loadAd creates the request listener and URL. fetchAd then serves the ad from the per-unit cache
 * in Flute when that cache holds ads, and otherwise queues a JsonAdRequest whose success stores
 * the raw body in that cache. handleResponse parses the body as a JSON list, shows its first entry
 * once the icon and main image are preloaded, then drops that entry from the cache, so later loads
 * step through the list before calling the network again. The unit id, listener, layout, position
 * map and size must all be set before loadAd, because the callbacks read those fields.
 */
package com.cybevik.ads.adexpress;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.util.LruCache;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.cybevik.ads.adexpress.network.AdResponse;
import com.cybevik.ads.adexpress.network.JsonAdRequest;
import com.cybevik.ads.adexpress.network.NativeResponse;
import com.cybevik.ads.common.AdFormat;
import com.cybevik.ads.common.logging.Logger;
import com.cybevik.ads.common.tracking.event.TrackingRequestType;
import com.cybevik.ads.common.util.IntentLauncher;
import com.cybevik.ads.common.util.PermissionChecker;
import com.cybevik.ads.mobileads.Flute;
import com.cybevik.ads.mobileads.FluteAdPosition;
import com.cybevik.ads.mobileads.FluteErrorCode;
import com.cybevik.ads.mopub.FSAdViewLayout;
import com.cybevik.ads.mopub.ImageLoadError;
import com.cybevik.ads.mopub.ViewTextSetter;
import com.cybevik.ads.network.Networking;
import com.cybevik.ads.network.TrackingRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAdView {
	private String adUnitId;
	/**
	 * Held weakly; every reader calls get() and skips its work, with no listener callback, once it
	 * returns null.
	 */
	private WeakReference<Context> contextRef;
	private AdViewListener adViewListener;
	private AdResponse adResponse;
	/**
	 * nativeResponse is the first element of this parsed list, and it is what the views, the click
	 * handlers and both trackers read.
	 */
	private List<NativeResponse> nativeResponses;
	private NativeResponse nativeResponse;
	/**
	 * Layout inputs read when an ad is shown: the position map from setAdPosition(Map), the ad
	 * size from setAdSize, and the display density that scales those sizes to pixels.
	 */
	private Map<String, FluteAdPosition> adPositions;
	private int adWidth;
	private int adHeight;
	private float density;

	/**
	 * Internal member variables
	 */
	private FSAdViewLayout adLayout;
	/**
	 * adRequest is the request still in flight, kept only so destroy can cancel it;
	 * adRequestListener is built by loadAd and handed to each new request.
	 */
	private JsonAdRequest adRequest;
	private JsonAdRequest.Listener adRequestListener;

	public NativeAdView(final Context context) {
		contextRef = new WeakReference<Context>(context);

		density = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Passes the application context to the URL builder, together with the result of
	 * isStorePictureSupported.
	 */
	private String buildAdUrl(final Context context) {
		return new AdUrlBuilder(context.getApplicationContext(), isStorePictureSupported(context)).withAdUnitId(adUnitId).generateUrlString("ads.host.example");
	}

	/**
	 * Runs for both cached and network bodies. It returns without any callback when the context is
	 * gone or the list is empty, and a parse failure reaches the catch below, which reports
	 * UNSPECIFIED.
	 */
	private void handleResponse(AdResponse response) {
		adResponse = response;
		try {
			final Context context = contextRef.get();
			if (context != null) {
				nativeResponses = JSON.parseArray(adResponse.getStringBody(), NativeResponse.class);
				if (nativeResponses == null || nativeResponses.size() == 0) return;
				nativeResponse = nativeResponses.get(0);
				// Only non-null image URLs are preloaded, and the views are filled only in
				// onImagesLoaded, so a failed preload reports UNSPECIFIED instead of showing a
				// partial ad.
				List<String> imgUrlsList = new ArrayList<String>();
				if (nativeResponse.getIconimage() != null) {
					imgUrlsList.add(nativeResponse.getIconimage());
				}
				if (nativeResponse.getMainimage() != null) {
					imgUrlsList.add(nativeResponse.getMainimage());
				}
				ImageLoader.preloadImages(context, imgUrlsList, new ImageLoader.ImageLoadCallback() {
					@Override
					public void onImagesLoaded() {
						ViewTextSetter.setText(adLayout.nativeAdTitle, nativeResponse.getTitle());
						ViewTextSetter.setText(adLayout.nativeAdBody, nativeResponse.getText());
						String callToAction = nativeResponse.getCtatext();
						// A call-to-action of "0" is replaced by a fixed label; any other value,
						// null included, is passed through.
						if ("0".equalsIgnoreCase(callToAction)) {
							callToAction = "Visit Now";
						}
						// A button layout gets the label on both the button and the text view and
						// takes clicks only on the button; otherwise only the text view is set and
						// the whole layout takes clicks.
						if (adLayout.isAdCallToActionButton) {
							ViewTextSetter.setText(adLayout.nativeAdCallToActionB, callToAction);
							ViewTextSetter.setText(adLayout.nativeAdCallToActionT, callToAction);
						} else {
							ViewTextSetter.setText(adLayout.nativeAdCallToActionT, callToAction);
						}
						ImageLoader.loadImage(Flute.adexpressAdLogo, adLayout.nativeAdLogo);
						ImageLoader.loadImage(Flute.adexpressAdLable, adLayout.nativeAdLabel);
						ImageLoader.loadImage(nativeResponse.getIconimage(), adLayout.nativeAdIcon);
						ImageLoader.loadImage(nativeResponse.getMainimage(), adLayout.nativeAdImage);
						if (adLayout.isAdCallToActionButton) {
							adLayout.nativeAdCallToActionB.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Click order: the click trackers fire, the listener hears
									// onAdClicked, then the click URL opens. A bad URL or a failed
									// launch is printed and swallowed after tracking has already
									// gone out.
									trackClick();
									adViewListener.onAdClicked();
									try {
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_VIEW);
										intent.setData(Uri.parse(nativeResponse.getClk()));
										// Android requires FLAG_ACTIVITY_NEW_TASK to start an
										// activity from a context that is not an Activity.
										if (!(context instanceof Activity)) {
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										}
										IntentLauncher.launchIntent(context, intent);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						} else {
							// Without a button, a tap on the whole layout opens the ad.
							adLayout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									trackClick();
									adViewListener.onAdClicked();
									try {
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_VIEW);
										intent.setData(Uri.parse(nativeResponse.getClk()));
										if (!(context instanceof Activity)) {
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										}
										IntentLauncher.launchIntent(context, intent);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
						// Layout runs only after the views are filled, using the fields set by
						// setAdPosition(Map) and setAdSize. onAdLoaded and the impression trackers
						// follow, so an impression is sent only once the ad is laid out.
						NativeAdView.this.setAdPosition(adPositions, adWidth, adHeight);
						adViewListener.onAdLoaded();
						trackImpression();
						try {
							// drop the ad just shown from the cached list
							LruCache<String, String> ch = Flute.getAdExpressNativeCache();
							if (ch != null) {
								// Re-parses the cached string rather than using nativeResponses,
								// so the cache also shrinks by one for a network body that loadAd
								// just stored. Example: a body of three ads shows A and leaves [B,
								// C]; the next fetchAd shows B and leaves [C]; the third shows C
								// and removes the key, so the fourth goes to the network. Any
								// error here is swallowed after onAdLoaded has already run.
								String ads = ch.get(adUnitId);
								if (ads != null && ads.length() > 0) {
									List<NativeResponse> nativeResponses = JSON.parseArray(ads, NativeResponse.class);
									nativeResponses.remove(0);
									if (nativeResponses.size() > 0) {
										// The false argument is fastjson's prettyFormat flag, so
										// the stored string stays compact.
										ch.put(adUnitId, JSON.toJSONString(nativeResponses, false));
									} else {
										ch.remove(adUnitId);
									}
								}
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onImageLoadFailed(ImageLoadError errorCode) {
						adViewListener.onAdFailed(FluteErrorCode.UNSPECIFIED);
					}
				});
			}
		} catch (Exception e) {
			// Catches parse failures and anything thrown while starting the preload, and reports
			// them as UNSPECIFIED.
			e.printStackTrace();
			adViewListener.onAdFailed(FluteErrorCode.UNSPECIFIED);
		}
	}

	/**
	 * True only when external storage is mounted and the app holds WRITE_EXTERNAL_STORAGE.
	 */
	public static boolean isStorePictureSupported(final Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& PermissionChecker.hasPermission(context, permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * Sends one CLICK_REQUEST per click-tracker URL of the shown ad, and does nothing before a
	 * response has been handled or once the context is gone.
	 */
	void trackClick() {
		Context context = contextRef.get();
		if (adResponse != null && context != null) {
			String[] clktracker = nativeResponse.getClktracker();
			for (int i = 0; i < clktracker.length; i++) {
				TrackingRequest.makeTrackingHttpRequest(clktracker[i], context, TrackingRequestType.CLICK_REQUEST);
			}
		}
	}

	/**
	 * Sends one IMPRESSION_REQUEST per impression-tracker URL, under the same response and context
	 * conditions as trackClick.
	 */
	void trackImpression() {
		Context context = contextRef.get();
		if (adResponse != null && context != null) {
			String[] imptracker = nativeResponse.getImptracker();
			for (int i = 0; i < imptracker.length; i++) {
				TrackingRequest.makeTrackingHttpRequest(imptracker[i], context, TrackingRequestType.IMPRESSION_REQUEST);
			}
		}
	}

	/**
	 * Cancels a queued or running request and forgets it; the cache, the views and their click
	 * listeners are left untouched.
	 */
	public void destroy() {
		if (adRequest != null) {
			if (!adRequest.isCanceled()) {
				adRequest.cancel();
			}
			adRequest = null;
		}
	}

	/**
	 * Prefers the cache: a non-empty entry for adUnitId is handled at once on the calling thread,
	 * and no request is made. Any exception while reading the cache is swallowed and treated as a
	 * miss. The network request uses adRequestListener, which loadAd assigns first.
	 */
	public void fetchAd(final Context context, final String url) {
		boolean hasCache = false;
		try {
			LruCache<String, String> ch = Flute.getAdExpressNativeCache();
			if (ch != null) {
				String ads = ch.get(adUnitId);
				if (ads != null && ads.length() > 0) {
					AdResponse.Builder builder = new AdResponse.Builder();
					builder.setResponseBody(ads);
					AdResponse cachedResponse = builder.build();
					if (cachedResponse != null) {
						handleResponse(cachedResponse);
						hasCache = true;
					}
				}
			}
		} catch (Exception e) {
		}

		if (!hasCache) {
			final JsonAdRequest mAdRequest = new JsonAdRequest(url,
					AdFormat.NATIVE, adUnitId, context, adRequestListener);
			// Queued on the shared request queue and kept so that destroy can cancel it.
			Networking.getRequestQueue(context).add(mAdRequest);
			adRequest = mAdRequest;
		}

	}

	/**
	 * Does nothing if the context has been cleared. The listener is built before fetchAd runs,
	 * because fetchAd hands it to any new request.
	 */
	public void loadAd() {
		final Context context = contextRef.get();
		if (context != null) {
			adRequestListener = new JsonAdRequest.Listener() {
				@Override
				public void onErrorResponse(final VolleyError volleyError) {
					// Every request error is reported as NETWORK_NO_FILL.
					adViewListener.onAdFailed(FluteErrorCode.NETWORK_NO_FILL);
				}

				@Override
				public void onSuccess(final AdResponse response) {
					try {
						if (response == null) {
							adViewListener.onAdFailed(FluteErrorCode.UNSPECIFIED);
						} else {
							LruCache<String, String> ch = Flute.getAdExpressNativeCache();
							if (ch != null) {
								// The raw body is cached before it is shown, so the trimming step
								// in handleResponse finds it and removes the ad about to be
								// displayed.
								ch.put(adUnitId, response.getStringBody());
							}

							handleResponse(response);
						}
					} catch (Exception e) {
						adViewListener.onAdFailed(FluteErrorCode.UNSPECIFIED);
					}

				}
			};
			final String url = buildAdUrl(context);
			Logger.debug("Loading url: " + url);
			fetchAd(context, url);
		}
	}

	/**
	 * Rebuilds the layout from scratch: clears its children, pads for the canvas aspect, places
	 * the cover image, lays out the text one of three ways, then adds the label and logo and
	 * paints the background.
	 */
	public void setAdPosition(Map<String, FluteAdPosition> adPositions, int adWidth, int adHeight) {
		adLayout.removeAllViews();

		// Only the positions under the "audience-network" entry are used; keys such as "canvas"
		// and "coverImage" name the parts to place.
		Map<String, FluteAdPosition.Position> adPosition = adPositions.get("audience-network").getPositions();
		int paddingLeft = 0;
		int paddingTop = 0;

		if (adPosition.get("canvas") != null) {
			FluteAdPosition.Position p = adPosition.get("canvas");
			// scale acts as canvas width over height. Example: at 300x250 with scale 1.5, 375 >
			// 300, so paddingTop = (250 - 200) * density, which is 100 px at density 2. At 400x200
			// with the same scale, 300 <= 400, so paddingLeft = (400 - 300) * density. With no
			// canvas entry, both paddings stay zero.
			if (adHeight * p.scale > adWidth) {
				paddingTop = (int) ((adHeight - (int) (adWidth / p.scale)) * density);
			} else {
				paddingLeft = (int) ((adWidth - (int) (adHeight * p.scale)) * density);
			}
		}

		if (adPosition.get("coverImage") != null) {
			adLayout.coverImageIndex = 0;
			adLayout.setAdViewPosition(adLayout.nativeAdImage, adPosition.get("coverImage"), paddingLeft, paddingTop);
			// After placement, the main image is also centred horizontally in the layout.
			RelativeLayout.LayoutParams tmp = (RelativeLayout.LayoutParams) adLayout.nativeAdImage.getLayoutParams();
			tmp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			adLayout.nativeAdImage.setLayoutParams(tmp);
		}

		// Which text layout runs depends on which of getVerticalFeedBackIds and
		// getHorizontalFeedBackIds returns non-null. The first one takes precedence.
		String gravityVTextIds = adLayout.getVerticalFeedBackIds(adPosition);
		if (gravityVTextIds == null) {
			String gravityHTextIds = adLayout.getHorizontalFeedBackIds(adPosition);
			if (gravityHTextIds == null) {
				int gravityH = adLayout.getTitleGravity(adPosition, nativeResponse.getTitle(), density);
				adLayout.setAdsPosition(adPosition, paddingLeft, paddingTop, gravityH);
			} else {
				// Horizontal case: only the title is split into lines, and the title gravity is
				// still applied.
				HashMap<String, ArrayList<String>> lines = adLayout.getTitleLines(adPosition, gravityHTextIds, nativeResponse.getTitle(), density);
				int gravityH = adLayout.getTitleGravity(adPosition, nativeResponse.getTitle(), density);
				adLayout.setAdsPositionWithLines(adPosition, paddingLeft, paddingTop, lines, gravityH, density);
			}
		} else {
			// Vertical case: title and body are both split into fitted lines, and no gravity is
			// passed.
			HashMap<String, ArrayList<String>> lines = adLayout.getTextLines(adPosition, gravityVTextIds,
					nativeResponse.getTitle(), nativeResponse.getText(), density);
			adLayout.setAdsPositionFittingLines(adPosition, paddingLeft, paddingTop, lines, density);
		}

		// The label and logo are added last, so they are drawn above the earlier children, pinned
		// top-left and top-right with 8 dp side margins.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		p.setMargins((int) (8 * density), 0, 0, 0);
		adLayout.addView(adLayout.nativeAdLabel, p);

		RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		p2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		p2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		p2.setMargins(0, 0, (int) (8 * density), 0);
		adLayout.addView(adLayout.nativeAdLogo, p2);

		// bgColor must be a string that Color.parseColor accepts, such as #RRGGBB or #AARRGGBB;
		// any other value throws IllegalArgumentException.
		adLayout.setBackgroundColor(Color.parseColor(adPosition.get("canvas").bgColor));
	}

	/**
	 * Only stores the map; layout happens when an ad is shown, through the three-argument
	 * overload.
	 */
	public void setAdPosition(Map<String, FluteAdPosition> adPositions) {
		this.adPositions = adPositions;
	}

	/**
	 * Stored for the next layout pass, in the units that the canvas padding multiplies by density.
	 */
	public void setAdSize(int width, int height) {
		this.adWidth = width;
		this.adHeight = height;
	}

	/**
	 * Getters and setters
	 */
	public void setAdUnitId(final String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdViewListener(final AdViewListener listener) {
		this.adViewListener = listener;
	}

	/**
	 * The layout whose views are filled and rearranged; it must be set before an ad is shown.
	 */
	public void setFSAdViewLayout(FSAdViewLayout mFSAdViewLayout) {
		this.adLayout = mFSAdViewLayout;
	}
}
