/*
 * Registers handlers on a Jockey bridge so that named events from web content in an
 * HtmlInterstitialWebView trigger actions in the host activity. These actions are vibration,
 * screen brightness, SMS, flashlight on and off, sharing to Facebook, Twitter, WhatsApp, email or
 * a generic chooser, a survey, and closing the activity. Each handler reads its arguments from the
 * event's payload map and mostly returns early when required keys are missing. The Facebook,
 * Twitter and WhatsApp handlers reply to the page through jockey.send with a status event, reusing
 * the cleared payload map as the reply. getDeviceName replies with the device name.
 * setJockeyEvents must run before the page fires events, or those events have no handler.
 */
package com.fentavik.seamless.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.WindowManager;

import com.zenrilix.Jockey;
import com.zenrilix.JockeyHandler;
import com.fentavik.seamless.mopub.mobileads.HtmlInterstitialWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class JockeyUtil {

	/**
	 * The event names must match the names the web page sends through Jockey. The KEY_*_MESSAGE,
	 * KEY_OTHERS and KEY_EMAIL_* constants are payload keys, and several of them share the key
	 * "text".
	 */
	public static final String KEY_JS_EVENT_SENDSURVEY = "sendSurvey";
	public static final String KEY_JS_EVENT_CLOSEWEBVIEW = "closeWebView";
	public static final String KEY_JS_EVENT_VIBRATE = "vibrate";
	public static final String KEY_JS_EVENT_BRIGHTNESS = "brightness";
	public static final String KEY_JS_EVENT_SMS = "composeSms";
	public static final String KEY_JS_EVENT_OPEN_FLASHLIGHT = "openTorchlight";
	public static final String KEY_JS_EVENT_CLOSE_FLASHLIGHT = "closeTorchlight";
	public static final String KEY_JS_EVENT_FACEBOOK = "composeFacebookPost";
	public static final String KEY_JS_EVENT_TWITTER = "composeTwit";
	public static final String KEY_JS_EVENT_WHATSAPP = "composeWhatsapp";
	public static final String KEY_JS_EVENT_MAIL = "composeEmail";
	public static final String KEY_JS_EVENT_OTHERS = "composeAll";
	public static final String KEY_WHATSAPP_MESSAGE = "text";
	public static final String KEY_TWITTER_MESSAGE = "text";
	public static final String KEY_FACEBOOK_MESSAGE = "text";
	public static final String KEY_OTHERS = "text";
	public static final String KEY_EMAIL_SUBJECT = "subject";
	public static final String KEY_EMAIL_MESSAGE = "body";
	public static final String KEY_EMAIL_EMAIL = "recipients";

	/**
	 * Vibrator.vibrate(long) takes milliseconds, so each vibrate event buzzes for 400 ms.
	 */
	public static final int DEFAULT_VIBRATION_DURATION = 400;
	public static final String KEY_BRIGHTNESS = "brightness";
	/**
	 * These package names serve both as the install check and as the explicit target of the share
	 * intents.
	 */
	public static final String KEY_WHATSAPP_PACKAGE = "com.whatsapp";
	public static final String KEY_TWITTER_PACKAGE = "com.twitter.android";
	public static final String KEY_FACEBOOK_PACKAGE = "com.facebook.katana";

	// JOCKEY EVENT LISTENER
	public static void setJockeyEvents(final Activity activity, final Jockey jockey,
			final HtmlInterstitialWebView webView) {
		// vibrator
		jockey.on(KEY_JS_EVENT_VIBRATE, new JockeyHandler() {
			@Override
			protected void doPerform(Map<Object, Object> payload) {
				Vibrator v = (Vibrator) activity
						.getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(DEFAULT_VIBRATION_DURATION);
			}
		});

		// brightness
		jockey.on(KEY_JS_EVENT_BRIGHTNESS, new JockeyHandler() {
			@Override
			protected void doPerform(Map<Object, Object> payload) {
				// Without a "brightness" key the window attributes are left untouched.
				if (payload == null || !payload.containsKey(KEY_BRIGHTNESS))
					return;
				WindowManager.LayoutParams layoutParams = activity.getWindow()
						.getAttributes();
				// Each pass with a String key writes the same KEY_BRIGHTNESS value again. A
				// non-Double value breaks out before any write, so the window keeps its
				// brightness. For example, {brightness: 0.5} sets screenBrightness to 0.5f.
				Set<?> set = payload.entrySet();
				Iterator<?> iterator = set.iterator();
				while (iterator.hasNext()) {
					@SuppressWarnings("rawtypes")
					Map.Entry entry = (Map.Entry) iterator.next();
					if (!(entry.getKey() instanceof String))
						continue;

					if (!(payload.get(KEY_BRIGHTNESS) instanceof Double)) {
						break;
					}

					float brightness = ((Double) payload.get(KEY_BRIGHTNESS))
							.floatValue();
					layoutParams.screenBrightness = brightness;
				}
				// The attributes must be set back on the window for the change to take effect.
				activity.getWindow().setAttributes(layoutParams);
			}
		});

		// sms
		jockey.on(KEY_JS_EVENT_SMS, new JockeyHandler() {
			@Override
			protected void doPerform(Map<Object, Object> payload) {

				if (payload == null)
					return;

				// Values are collected in the payload map's iteration order. The first becomes the
				// recipient and the second the body, and a list contributes only its first
				// element. A value of any other type drops the whole event.
				ArrayList<String> recipAndBody = new ArrayList<String>();
				Set<?> set = payload.entrySet();
				Iterator<?> iterator = set.iterator();
				while (iterator.hasNext()) {
					@SuppressWarnings("rawtypes")
					Map.Entry entry = (Map.Entry) iterator.next();

					if (entry.getValue() instanceof String) {
						recipAndBody.add((String) entry.getValue());
					} else if (entry.getValue() instanceof ArrayList) {
						String listBody = ((ArrayList<String>) entry.getValue())
								.get(0);
						recipAndBody.add(listBody);
					} else {
						return;
					}

				}
				// Fewer than two values means there is nothing to send, so no SMS is sent.
				if (recipAndBody.size() < 2)
					return;
				SeamlessActionsUtils.sendSMS(activity, recipAndBody.get(0),
						recipAndBody.get(1));

			}
		});

		// open flashlight
		jockey.on(KEY_JS_EVENT_OPEN_FLASHLIGHT, new JockeyHandler() {
			@Override
			protected void doPerform(Map<Object, Object> payload) {
				SeamlessActionsUtils.toggleFlashlightOn(activity);
			}
		});

		// close flashlight
		jockey.on(KEY_JS_EVENT_CLOSE_FLASHLIGHT, new JockeyHandler() {
			@Override
			protected void doPerform(Map<Object, Object> payload) {
				SeamlessActionsUtils.toggleFlashlightOff(activity);
			}
		});

		jockey.on(KEY_JS_EVENT_FACEBOOK, new JockeyHandler() {
			@Override
			protected void doPerform(Map<Object, Object> payload) {
				// Unlike the SMS handler, this one skips empty lists, and an unsupported value
				// stops collection while keeping what was gathered so far.
				if (payload == null || !payload.containsKey(KEY_FACEBOOK_MESSAGE))
					return;
				ArrayList<String> facebookResponse = new ArrayList<String>();
				Set<?> set = payload.entrySet();
				Iterator<?> iterator = set.iterator();
				while (iterator.hasNext()) {
					@SuppressWarnings("rawtypes")
					Map.Entry entry = (Map.Entry) iterator.next();
					if (entry.getValue() instanceof String) {
						facebookResponse.add((String) entry.getValue());
					} else if (entry.getValue() instanceof ArrayList) {
						@SuppressWarnings("unchecked")
						ArrayList<String> valueList = (ArrayList<String>) entry
								.getValue();
						if (!valueList.isEmpty()) {
							String listBody = valueList.get(0);
							facebookResponse.add(listBody);
						}

					} else {
						break;
					}

				}

				String text = "";
				String links = "";
				String images = "";

				// Values are assigned by position: 0 goes to text, 1 to links, and 2 or later to
				// images, where the last one wins. For example, ["Hi", "u", "i"] gives text "Hi",
				// links "u" and images "i". Only links and images are used below.
				for (int i = 0; i < facebookResponse.size(); i++) {

					if (i == 0) {
						text = facebookResponse.get(i);

					} else if (i == 1) {
						links = facebookResponse.get(i);
					} else {
						images = facebookResponse.get(i);
					}

				}
				// Status "true" is reported whether an image was passed to saveImage or the links
				// were shared as plain text. Status "false" is reported when the app is not
				// installed.
				if (SeamlessActionsUtils.isAppInstalled(activity,
						KEY_FACEBOOK_PACKAGE)) {
					if (!TextUtils.isEmpty(images)) {
						SeamlessActionsUtils.saveImage(activity,
								images, "",
								"facebook");
					} else {
						Intent share = new Intent();
						share.setAction(Intent.ACTION_SEND);
						share.setType("text/plain");
						share.putExtra(Intent.EXTRA_TEXT, links);
						share.setPackage(KEY_FACEBOOK_PACKAGE);
						activity.startActivity(share);
					}
					// The caller's payload map is cleared and reused as the reply body.
					payload.clear();
					payload.put("status", "true");
					jockey.send("facebookStatus", webView, payload);

				} else {
					payload.clear();
					payload.put("status", "false");
					jockey.send("facebookStatus", webView, payload);

				}

			}
		});

		// Ignores the incoming payload and replies with a "deviceName" event.
		jockey.on("getDeviceName", new JockeyHandler() {
			@Override
			protected void doPerform(Map<Object, Object> payload) {
				Map<String, String> deviceNameMap = new HashMap<String, String>();
				deviceNameMap.put("deviceName", DeviceUtilities
						.getCurrentDevice().getName());
				jockey.send("deviceName", webView, deviceNameMap);
			}

		});

		// Collects the payload values and maps them by position the same way as the Facebook
		// handler.
		jockey.on(KEY_JS_EVENT_TWITTER, new JockeyHandler() {
			@Override
			protected void doPerform(Map<Object, Object> payload) {
				if (payload == null
						|| !payload.containsKey(KEY_TWITTER_MESSAGE))
					return;
				ArrayList<String> twitterResponse = new ArrayList<String>();
				Set<?> set = payload.entrySet();
				Iterator<?> iterator = set.iterator();
				while (iterator.hasNext()) {
					@SuppressWarnings("rawtypes")
					Map.Entry entry = (Map.Entry) iterator.next();
					if (entry.getValue() instanceof String) {
						twitterResponse.add((String) entry.getValue());
					} else if (entry.getValue() instanceof ArrayList) {
						@SuppressWarnings("unchecked")
						ArrayList<String> valueList = (ArrayList<String>) entry
								.getValue();

						if (!valueList.isEmpty()) {
							String listBody = valueList.get(0);

							twitterResponse.add(listBody);
						}

					} else {
						break;
					}

				}

				String text = "";
				String links = "";
				String images = "";

				for (int i = 0; i < twitterResponse.size(); i++) {

					if (i == 0) {
						text = twitterResponse.get(i);

					} else if (i == 1) {
						links = twitterResponse.get(i);
					} else {
						images = twitterResponse.get(i);
					}

				}
				// Text and links are joined with one space for the caption. For example, text "Hi"
				// and links "u" give "Hi u", and empty links give "Hi ".
				if (SeamlessActionsUtils.isAppInstalled(activity,
						KEY_TWITTER_PACKAGE)) {

					if (!TextUtils.isEmpty(images)) {
						SeamlessActionsUtils.saveImage(activity,
								images, text + " " + links,
								"twitter");
					} else {
						Intent share = new Intent();

						share.setAction(Intent.ACTION_SEND);
						share.putExtra(Intent.EXTRA_TEXT, text + " " + links);
						share.putExtra(Intent.EXTRA_STREAM, Uri.parse(images));
						share.setType("*/*");
						share.setPackage(KEY_TWITTER_PACKAGE);
						activity.startActivity(share);
					}

					payload.clear();
					payload.put("status", "true");
					jockey.send("twitterStatus", webView, payload);

				} else {
					payload.clear();
					payload.put("status", "false");
					jockey.send("twitterStatus", webView, payload);
				}

			}
		});

		// This lookup uses KEY_TWITTER_MESSAGE, which has the same string as KEY_WHATSAPP_MESSAGE,
		// so it reads the key that was just checked.
		jockey.on(KEY_JS_EVENT_WHATSAPP, new JockeyHandler() {
			@Override
			protected void doPerform(Map<Object, Object> payload) {
				if (payload == null
						|| !payload.containsKey(KEY_WHATSAPP_MESSAGE))
					return;

				if (SeamlessActionsUtils.isAppInstalled(activity,
						KEY_WHATSAPP_PACKAGE)) {

					Intent share = new Intent();

					share.setAction(Intent.ACTION_SEND);
					share.putExtra(Intent.EXTRA_TEXT,
							payload.get(KEY_TWITTER_MESSAGE).toString());
					share.setType("text/plain");
					share.setPackage(KEY_WHATSAPP_PACKAGE);
					activity.startActivity(share);
					payload.clear();
					payload.put("status", "true");
					jockey.send("whatsappStatus", webView, payload);
				} else {
					payload.clear();
					payload.put("status", "false");
					jockey.send("whatsappStatus", webView, payload);
				}

			}
		});

		jockey.on(KEY_JS_EVENT_MAIL, new JockeyHandler() {
			@Override
			protected void doPerform(Map<Object, Object> payload) {
				// All three keys are required. The recipient value is turned into a string and
				// wrapped in a one-element array.
				if (payload == null
						|| !payload.containsKey(KEY_EMAIL_SUBJECT)
						|| !payload.containsKey(KEY_EMAIL_MESSAGE)
						|| !payload.containsKey(KEY_EMAIL_EMAIL))
					return;
				final Intent emailIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				// Sets the type to message/rfc822 so the chooser offers mail-capable apps.
				emailIntent.setType("message/rfc822");

				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { payload.get(KEY_EMAIL_EMAIL).toString() });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						payload.get(KEY_EMAIL_SUBJECT).toString());
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						payload.get(KEY_EMAIL_MESSAGE).toString());

				activity.startActivity(Intent
						.createChooser(emailIntent, "Send Email"));
			}
		});

		// Shares plain text through a system chooser and sends no status reply to the page.
		jockey.on(KEY_JS_EVENT_OTHERS, new JockeyHandler() {
			@Override
			protected void doPerform(Map<Object, Object> payload) {
				if (payload == null || !payload.containsKey(KEY_OTHERS))
					return;

				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");

				sharingIntent.putExtra(Intent.EXTRA_TEXT, payload.get(KEY_OTHERS)
						.toString());
				activity.startActivity(Intent.createChooser(sharingIntent,
						"Share to"));

			}
		});
		// send survey
		jockey.on(KEY_JS_EVENT_SENDSURVEY, new SendSurveyHandler(activity));

		// close webview
		jockey.on(KEY_JS_EVENT_CLOSEWEBVIEW, new JockeyHandler() {
			@Override
			protected void doPerform(Map<Object, Object> payload) {
				// Ends the activity passed in, not just the web view.
				activity.finish();
			}
		});
	}
}
