/*
 * Fills the order screen from a CheckOrder reply. It may update the app's deviceId, records
 * currency and code as the current and pending amounts, and works out the owned amount. It then
 * compares that amount with the order's chapterIndexVolume to set needRecharge and refreshes the
 * view. A null reply shows a toast and opens the fast registration screen.
 */
package com.caldelor.read.market.activity;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.android.activity.ReaderApp;
import com.caldelor.android.utils.ActivityUtils;
import com.caldelor.android.utils.LogUtil;
import com.caldelor.read.market.model.CheckOrder;

class OrderInfoCallback implements MyBaseActivity.ResultCallback {
	final OrderActivity activity;
	
	OrderInfoCallback(OrderActivity activity){
		this.activity = activity;
	}

	@Override
	public void onResult(Object resultData) {
		handleOrder((CheckOrder) resultData);
	}
	
	public void handleOrder(CheckOrder checkOrder){
		if(checkOrder != null){
			String name = checkOrder.getUsername();
			// A null username leaves the existing deviceId in place.
			if(name != null){
				ReaderApp.instance.deviceId = name;
			}
		
			activity.currentAmount = checkOrder.getCurrency();
			activity.pendingCount = checkOrder.getCode();
			LogUtil.log(""+ (activity.pendingCount + activity.currentAmount));
			
			if(checkOrder.getState() == 1){
				activity.order.setPaid(true);
			}
			
			// When the book's isCooperate is 1, only the current amount counts. Otherwise the
			// pending amount is added, so current 30 and pending 20 give 50.
			if(activity.book.getIsCooperate() == 1){
				activity.infoText.setText("");
				activity.ownedAmount = activity.currentAmount;
				activity.countText.setText(activity.ownedAmount + "");
			}else{
				activity.ownedAmount = activity.currentAmount + activity.pendingCount;
				activity.infoText.setText("");
				
				activity.countText.setText(activity.ownedAmount + "");
			}
			
			// The owned amount is stored in the order's bookId field and read back for the
			// comparison below.
			activity.order.setBookId(activity.ownedAmount);
			
			// The test is strictly less than, so an equal amount is enough: owned 50 against 50
			// sets needRecharge to false.
			if(activity.order.getBookId() < activity.order.getChapterIndexVolume()){
				activity.needRecharge = true;
				activity.sureText1.setText("");
				activity.sureText2.setText("");
			}else{
				activity.needRecharge = false;
				activity.sureText1.setText("");
				activity.sureText1.setFocusable(true);
			}
			
			activity.refreshView();
		}else{
			activity.showToast("");
			ActivityUtils.start(activity, FastRegisActivity.class);
		}
	}
}
