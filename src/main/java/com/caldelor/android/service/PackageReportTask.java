/*
 * Sends one request built from the owning SoftService's userToken and coinAmount, parsed with
 * TextParser. The reply is ignored, and failures are only printed.
 */
package com.caldelor.android.service;

import com.caldelor.android.utils.AppManager;
import com.caldelor.android.utils.LoadTask;
import com.caldelor.android.utils.MarketRequest;
import com.caldelor.read.market.params.NetworkUtils;
import com.caldelor.read.market.params.ParamsMapUtil;
import com.caldelor.read.market.parser.TextParser;

class PackageReportTask extends LoadTask {

	private final SoftService.PackageReceiver receiver;

	PackageReportTask(SoftService.PackageReceiver packageReceiver, AppManager appManager) {
		super(appManager);
		this.receiver = packageReceiver;
	}

	@Override
	public void onPreExecute() {
	}

	@Override
	public void onPostExecute() {
	}

	@Override
	public void doInBackground() {
		try {
			NetworkUtils.request(new MarketRequest(receiver.softService
					.getApplicationContext(), ParamsMapUtil
					.getSoftwarePayParams(receiver.softService.userToken,receiver.softService.coinAmount),
					new TextParser()));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
