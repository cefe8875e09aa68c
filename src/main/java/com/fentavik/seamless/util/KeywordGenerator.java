/*
 * Turns targeting rules into keyword strings of the form type_condition:value by checking each
 * rule against the current device. The list overload joins the per-target keywords with commas.
 * The single-target overload chooses a check by the target's type and hands formatting to the
 * private overloads, which write boolean outcomes as "1" or "0".
 */
package com.fentavik.seamless.util;

import android.content.Context;
import android.text.TextUtils;

import com.fentavik.seamless.model.Device;
import com.fentavik.seamless.model.Storage;
import com.fentavik.seamless.model.Target;

import java.util.List;

public class KeywordGenerator {

	/**
	 * An empty list returns null, and a single target gets no comma. For example, three targets
	 * give "k1,k2,k3".
	 */
	public String generate(Context context, List<Target> targetList,
			Device device) {
		String keywords = null;

		int quantity = targetList.size();

		if (quantity == 1) {

			keywords = generate(context, targetList.get(0), device);

		} else if (quantity > 1) {

			String keyword = null;
			StringBuffer stringBuffer = new StringBuffer();
			int lastItemIndex = quantity - 1;
			char separator = ',';
			for (int i = 0; i < lastItemIndex; i++) {

				keyword = generate(context, targetList.get(i), device);
				stringBuffer.append(keyword).append(separator);
			}
			keyword = generate(context, targetList.get(lastItemIndex), device);
			stringBuffer.append(keyword);

			keywords = stringBuffer.toString();
		}

		return keywords;

	}

	/**
	 * A type matching none of the branches returns null.
	 */
	public String generate(Context context, Target target, Device device) {
		String keyword = null;

		// Check if a custom application is installed or not
		if ("appexists".equals(target.getType())) {

			boolean exist = device
					.isAppInstalled(context, target.getValue());
			keyword = generate(target.getType(), target.getValue(), exist);

		} else if ("btrypcgt".equals(target.getType())) { // Check if battery
															// level is
															// sufficient

			float percentageCurrent = device.getBattery().getCurrentLevel(
					context) * 100;
			// Float.parseFloat throws NumberFormatException when the target value is not numeric.
			// The comparison is strict: a battery level of 0.42 becomes 42, which against "50"
			// gives "btrypcgt_50:0".
			float percentageTarget = Float.parseFloat(target.getValue());

			boolean compatible = percentageCurrent > percentageTarget;
			keyword = generate(target.getType(), target.getValue(), compatible);

		} else if ("strgfreegt".equals(target.getType())) { // Check if free
															// storage
															// amount is more
															// than the
															// given value

			long availableBytes = device.getExternalStorage()
					.getAvailableBytes();

			// Divides by 1073741824 (2^30) to convert bytes to gibibytes. For example, 3221225472
			// bytes gives 3.0, which beats a target of "2.5", giving "strgfreegt_2.5:1".
			double availableGigaBytes = availableBytes / 1073741824.0;
			double targetGigaBytes = Double.parseDouble(target.getValue());

			boolean compatible = availableGigaBytes > targetGigaBytes;
			keyword = generate(target.getType(), target.getValue(), compatible);

		} else if ("strgfreepcgt".equals(target.getType())) { // Check if free
																// storage
																// percentage
																// is more
																// than the
																// given value

			Storage storage = device.getExternalStorage();
			double availableBytes = storage.getAvailableBytes();
			double totalBytes = storage.getTotalBytes();

			// Uses doubles so the ratio is not truncated. For example, 5e9 / 2e10 * 100 gives
			// 25.0.
			double availablePercentage = availableBytes / totalBytes * 100;
			double targetPercentage = Double.parseDouble(target.getValue());

			boolean compatible = availablePercentage > targetPercentage;
			keyword = generate(target.getType(), target.getValue(), compatible);

		} else if ("isp".equals(target.getType())) {

			String carrierName = device.getCarrierName(context);
			// The carrier name itself becomes the value, as in "isp_cond:Name", and not a 1 or 0.
			keyword = generate(target.getType(), target.getValue(), carrierName);

		}

		return keyword;
	}

	private String generate(String type, String condition, boolean compatible) {

		return (generate(type, condition, compatible ? "1" : "0"));
	}

	private String generate(String type, String condition, String value) {

		StringBuffer keywordBuffer = new StringBuffer(type);

		// A null or empty condition is left out along with its underscore, giving just
		// "type:value".
		if (!TextUtils.isEmpty(condition)) {
			keywordBuffer.append('_').append(condition);
		}

		keywordBuffer.append(':').append(value);

		return keywordBuffer.toString();
	}
}
