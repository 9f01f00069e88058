/*
 * Loads a native ad for an ad unit and binds it to a supplied FSAdViewLayout, but does no view
 * positioning and loads the main image through ImageLoader.loadMainImage, which receives this
 * instance. loadAd builds the listener and URL. fetchAd serves the ad from the per-unit cache in
 * Flute or queues a JsonAdRequest whose success caches the raw body. handleResponse shows the
 * first listed ad and removes it from the cache. The loaded callback and impression tracking are
 * not sent from handleResponse; they wait for the public nativeAdLoaded.
 */
package com.cybevik.ads.adexpress;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.LruCache;
import android.view.View;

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
import com.cybevik.ads.mobileads.FluteErrorCode;
import com.cybevik.ads.mopub.FSAdViewLayout;
import com.cybevik.ads.mopub.ImageLoadError;
import com.cybevik.ads.mopub.ViewTextSetter;
import com.cybevik.ads.network.Networking;
import com.cybevik.ads.network.TrackingRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NativeAdViewAdvanced {
	private String adUnitId;
	private WeakReference<Context> contextRef;
	private AdViewListener adViewListener;
	private AdResponse adResponse;
	private List<NativeResponse> nativeResponses;
	private NativeResponse nativeResponse;
	/**
	 * Holds whatever bitmap setMainImgBitmap last received; nothing else in this class writes it,
	 * and it starts as null.
	 */
	private Bitmap mainImgBitmap;

	/**
	 * Internal member variables
	 */
	private FSAdViewLayout adLayout;
	private JsonAdRequest adRequest;
	private JsonAdRequest.Listener adRequestListener;

	/**
	 * Keeps the context weakly; no display density is read, since this class lays nothing out.
	 */
	public NativeAdViewAdvanced(final Context context) {
		contextRef = new WeakReference<Context>(context);
	}

	private String buildAdUrl(final Context context) {
		return new AdUrlBuilder(context.getApplicationContext(), isStorePictureSupported(context)).withAdUnitId(adUnitId).generateUrlString("ads.host.example");
	}

	/**
	 * Returns silently when the context is gone or the list is empty; a parse error reports
	 * UNSPECIFIED from the catch below.
	 */
	private void handleResponse(AdResponse response) {
		adResponse = response;
		try {
			final Context context = contextRef.get();
			if (context != null) {
				nativeResponses = JSON.parseArray(adResponse.getStringBody(), NativeResponse.class);
				if (nativeResponses == null || nativeResponses.size() == 0) return;
				nativeResponse = nativeResponses.get(0);
				List<String> imgUrlsList = new ArrayList<String>();
				// Only non-null URLs are preloaded before any view is filled, and a preload
				// failure fails the ad as UNSPECIFIED.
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
						// The literal "0" is swapped for a default label; other values pass
						// through unchanged.
						if ("0".equalsIgnoreCase(callToAction)) {
							callToAction = "Visit Now";
						}
						if (adLayout.isAdCallToActionButton) {
							ViewTextSetter.setText(adLayout.nativeAdCallToActionB, callToAction);
							ViewTextSetter.setText(adLayout.nativeAdCallToActionT, callToAction);
						} else {
							ViewTextSetter.setText(adLayout.nativeAdCallToActionT, callToAction);
						}
						ImageLoader.loadImage(Flute.adexpressAdLogo, adLayout.nativeAdLogo);
						ImageLoader.loadImage(Flute.adexpressAdLable, adLayout.nativeAdLabel);
						ImageLoader.loadImage(nativeResponse.getIconimage(), adLayout.nativeAdIcon);
						// The main image goes through loadMainImage with this instance rather than
						// loadImage, and handleResponse never calls onAdLoaded or trackImpression;
						// both come only from nativeAdLoaded.
						ImageLoader.loadMainImage(nativeResponse.getMainimage(), adLayout.nativeAdImage, NativeAdViewAdvanced.this);
						// A button layout takes clicks only on the button; otherwise the whole
						// layout is the click target.
						if (adLayout.isAdCallToActionButton) {
							adLayout.nativeAdCallToActionB.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Trackers fire first, then onAdClicked, then the click URL
									// opens; any exception from parsing or launching is printed
									// and dropped.
									trackClick();
									adViewListener.onAdClicked();
									try {
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_VIEW);
										intent.setData(Uri.parse(nativeResponse.getClk()));
										// A context that is not an Activity needs
										// FLAG_ACTIVITY_NEW_TASK to start an activity.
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
							// A tap on the layout opens the ad.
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
						try {
							// drop the ad just shown from the cached list
							LruCache<String, String> ch = Flute.getAdExpressNativeCache();
							if (ch != null) {
								String ads = ch.get(adUnitId);
								if (ads != null && ads.length() > 0) {
									// Trims the cached string itself, so a fresh body stored by
									// loadAd also loses its first ad here. For example, [A, B]
									// becomes [B], and [A] removes the key, so the next fetchAd
									// goes to the network. Failures are ignored.
									List<NativeResponse> nativeResponses = JSON.parseArray(ads, NativeResponse.class);
									nativeResponses.remove(0);
									if (nativeResponses.size() > 0) {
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
			e.printStackTrace();
			adViewListener.onAdFailed(FluteErrorCode.UNSPECIFIED);
		}
	}

	/**
	 * True only when external storage is mounted and WRITE_EXTERNAL_STORAGE is held; the result
	 * goes into the ad URL.
	 */
	public static boolean isStorePictureSupported(final Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& PermissionChecker.hasPermission(context, permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * One CLICK_REQUEST per click-tracker URL, skipped until a response has been handled or once
	 * the context is gone.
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
	 * Called only from nativeAdLoaded; sends one IMPRESSION_REQUEST per URL under the same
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
	 * Cancels and forgets any pending request, leaving the cache and views as they are.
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
	 * A non-empty cache entry is handled at once and no request is made; a cache exception counts
	 * as a miss. Network requests use the listener that loadAd creates first.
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
			Networking.getRequestQueue(context).add(mAdRequest);
			adRequest = mAdRequest;
		}

	}

	public Bitmap getMainImgBitmap() {
		return mainImgBitmap;
	}

	/**
	 * Skips everything when the context is gone; the listener must exist before fetchAd creates a
	 * request.
	 */
	public void loadAd() {
		final Context context = contextRef.get();
		if (context != null) {
			adRequestListener = new JsonAdRequest.Listener() {
				@Override
				public void onErrorResponse(final VolleyError volleyError) {
					// Every request error maps to NETWORK_NO_FILL.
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
								// Caching before showing lets handleResponse remove the ad being
								// displayed from this stored list.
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
	 * Reports the ad as loaded, skipping the callback when no listener is set, and fires the
	 * impression trackers; since handleResponse does neither, the ad is not counted until this is
	 * called.
	 */
	public void nativeAdLoaded() {
		if (adViewListener != null) {
			adViewListener.onAdLoaded();
		}
		trackImpression();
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
	 * Must be set before an ad is shown, because handleResponse fills this layout's views.
	 */
	public void setFSAdViewLayout(FSAdViewLayout mFSAdViewLayout) {
		this.adLayout = mFSAdViewLayout;
	}

	public void setMainImgBitmap(Bitmap mainImgBitmap) {
		this.mainImgBitmap = mainImgBitmap;
	}
}
