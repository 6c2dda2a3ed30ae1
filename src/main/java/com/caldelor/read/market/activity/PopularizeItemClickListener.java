/*
 * Starts a SoftService download for a tapped promoted app. It returns early with a toast when
 * ReaderApp's networkAvailable flag is set, and it sends a user who is not logged in to the fast
 * registration screen. Otherwise it builds a download address from the app's id and the user id,
 * puts the PopSoft into the intent extras and starts the service.
 */
package com.caldelor.read.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.caldelor.android.activity.ReaderApp;
import com.caldelor.android.service.SoftService;
import com.caldelor.android.utils.ActivityUtils;
import com.caldelor.read.market.model.PopSoft;

class PopularizeItemClickListener implements AdapterView.OnItemClickListener {

	final PopularizeActivity activity;
	PopularizeItemClickListener(PopularizeActivity activity){
		this.activity = activity;
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		if (ReaderApp.instance.networkAvailable) {
			activity.showToast("后台有任务在下载哦");
			return;
		}
		
		if (!activity.userManager.isLoggedIn()) {
			ActivityUtils.startWithIntExtra(activity, FastRegisActivity.class, 1);
		} else {
			// Positions are offset by one, so position 1 reads loadedItems index 0.
			PopSoft soft = (PopSoft) activity.loadedItems.get(position - 1);
			Intent intent = new Intent(activity, SoftService.class);
			String downloadpath = "http://apk.bookstore.example/api.php?m=index&a=softwaredl&id=" + soft.getId() +"&username="+activity.userId;
			// The built address is stored in the PopSoft's category field, and the whole object
			// goes to the service under the key "app".
			soft.setCategory(downloadpath);
			soft.setDownloadUrl(soft.getDownloadUrl()+"");
			Bundle bundle = new Bundle();
			bundle.putSerializable("app", soft);
			intent.putExtras(bundle);
			activity.startService(intent);
			activity.showToast(soft.getName() + "开始下载,您可以在通知栏查看进度");
		}
	}
}
