/*
 * Shows the signed-in account's name and balances and lets the user pick a square avatar from the
 * gallery. It also links to the recharge, record, password, logout and promotion screens.
 * initLayout opens a BookDao and loads the current user into userInfo, whose title serves as the
 * username throughout. The displayed texts come from the launching intent's extras. initExtras
 * builds a user-info request, and onStart sends it through fetchData to requestCallback only when
 * ReaderApp.instance.updateChecked is set, then clears that flag. A picked picture is scaled and
 * saved as a time-named PNG under AppConfig.iconPathDir. Its path is then written both to the
 * database and to userInfo.
 */
package com.caldelor.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelor.android.db.dao.BookDao;
import com.caldelor.android.config.AppConfig;
import com.caldelor.android.utils.BitmapUtils;
import com.caldelor.android.utils.ActivityUtils;
import com.caldelor.android.utils.LogUtil;
import com.caldelor.android.utils.MarketRequest;
import com.caldelor.read.market.activity.ChangePasswordActivity;
import com.caldelor.read.market.activity.ChargeModeActivity;
import com.caldelor.read.market.activity.ChargeRecordActivity;
import com.caldelor.read.market.activity.PayRecordActivity;
import com.caldelor.read.market.activity.PopularizeActivity;
import com.caldelor.read.market.model.Book;
import com.caldelor.read.market.params.ParamsMapUtil;
import com.caldelor.read.market.parser.UserInfoParser;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AccountCenterActivity extends MyBaseActivity {
    private Button backButton;
    private LinearLayout chargeMoneyLayout;
    private LinearLayout updatePwdLayout;
    private LinearLayout chargeRecordLayout;
    private LinearLayout payRecordLayout;
    private LinearLayout exitLoginLayout;
    private LinearLayout adviseLayout;
    private ImageView headImage;
    // 账户名
    TextView accountNumView;
    // 用户余额
    TextView moneyView;
    // 可兑换货币
    TextView exchangeMoneyView;
    /**
     * Opened in initLayout. It reads the user, logs them out and stores the avatar path.
     */
    private BookDao accountManager;

    private ResultCallback requestCallback;
    /**
     * Built once in initExtras and reused for each refresh that onStart sends.
     */
    private MarketRequest requestTask;
    /**
     * Loaded once in initLayout. The click cases, onStart, initExtras and the avatar save all read
     * it, so a user has to be present before any of them runs.
     */
    private Book userInfo;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_head:
                pickHeadImage();
                break;
            case R.id.btn_bookinfo_back:
                finish();
                break;
            case R.id.ll_charge_money:// 充值
                Intent intent = new Intent(this, ChargeModeActivity.class);
                // Tells the recharge screen that it was opened from the account centre, and for
                // which user.
                intent.putExtra("charge_resource", "accountcenter");
                intent.putExtra("username", userInfo.getTitle());
                startActivity(intent);
                break;
            case R.id.ll_charge_record:// 充值记录
                ActivityUtils.startWithStringExtra(this, ChargeRecordActivity.class, userInfo.getTitle());
                break;
            case R.id.ll_update_pwd:
                ActivityUtils.start(this, ChangePasswordActivity.class);
                break;
            case R.id.ll_pay_record:// 付费记录
                ActivityUtils.startWithStringExtra(this, PayRecordActivity.class, userInfo.getTitle());
                break;
            case R.id.ll_exit_login:
                // The database logout finishes before the bookshelf opens and this screen closes.
                logout(userInfo.getTitle());
                ActivityUtils.startAndFinish(this, BookShelfActivity.class);
                break;
            case R.id.ll_advise:
                ActivityUtils.start(this, PopularizeActivity.class);
                // Applies a slide-in from the right to the screen just started.
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_default);
                break;
        }
    }

    private void logout(String username) {
        accountManager.logoutUser(username);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.layout_account_center);
        accountManager = new BookDao(this);
        // onStart and initExtras dereference userInfo, so it has to be set here before either
        // runs.
        userInfo = accountManager.getUser();
    }

    @Override
    protected void onStart() {
        // Shows the saved avatar file when a path is recorded. saveAvatarPath sets that path after
        // a pick.
        if (userInfo.getCover() != null)
            headImage.setImageURI(Uri.fromFile(new File(userInfo.getCover())));
        // The user-info request goes out only while the app-wide flag is set. Clearing the flag
        // keeps the next start from sending it again.
        if (ReaderApp.instance.updateChecked) {
            fetchData(requestTask, requestCallback);
            ReaderApp.instance.updateChecked = false;
        }
        super.onStart();
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        headImage.setOnClickListener(this);
        chargeMoneyLayout.setOnClickListener(this);
        chargeRecordLayout.setOnClickListener(this);
        updatePwdLayout.setOnClickListener(this);
        exitLoginLayout.setOnClickListener(this);
        adviseLayout.setOnClickListener(this);
        payRecordLayout.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        backButton = (Button) findViewById(R.id.btn_bookinfo_back);
        headImage = (ImageView) findViewById(R.id.iv_head);
        accountNumView = (TextView) findViewById(R.id.tv_num);
        moneyView = (TextView) findViewById(R.id.tv_money);
        chargeMoneyLayout = (LinearLayout) findViewById(R.id.ll_charge_money);
        chargeRecordLayout = (LinearLayout) findViewById(R.id.ll_charge_record);
        updatePwdLayout = (LinearLayout) findViewById(R.id.ll_update_pwd);
        exitLoginLayout = (LinearLayout) findViewById(R.id.ll_exit_login);
        adviseLayout = (LinearLayout) findViewById(R.id.ll_advise);
        payRecordLayout = (LinearLayout) findViewById(R.id.ll_pay_record);
        exchangeMoneyView = (TextView) findViewById(R.id.tv_money_duihuan);
        showAccountInfo();
    }

    /**
     * The three texts show the values passed by the launching screen, not values fetched here.
     */
    private void showAccountInfo() {
        Intent intent = getIntent();
        String accountName = intent.getStringExtra("account_name");
        String money = intent.getStringExtra("money");
        String freeMoney = intent.getStringExtra("mianfeicurrency");
        accountNumView.setText(accountName);
        moneyView.setText(money);
        exchangeMoneyView.setText(freeMoney);
    }

    private void pickHeadImage() {
        // Asks the picker for a 1:1 crop of 154 x 154 pixels, returned in the result intent.
        // Request code 2 is the one matched in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null); // 调用Android的图库
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 154);
        intent.putExtra("outputY", 154);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request code 2 with a success result and a non-null intent. A cancelled
        // pick changes nothing.
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            try {
                // 取出图像intent中的Extras
                ByteArrayOutputStream baos = new ByteArrayOutputStream();// 初始化一个流对象
                // The bitmap arrives inline when the picker honours return-data; most galleries
                // return only the picture's address, which is read instead. It is scaled to 154 x
                // 154 again, whatever size the picker returned.
                Bitmap photo = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
                if (photo == null) {
                    photo = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                }
                photo = BitmapUtils.zoomBitmap(photo, 154, 154);
                photo.compress(Bitmap.CompressFormat.PNG, 100, baos);// 把bitmap100%高质量压缩到ByteArrayOutputStream中
                // The file name is the local time as digits from year down to second, followed by
                // .png.
                String name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".png";
                // saveImage also records the new path for the user, so later starts show this
                // file.
                saveImage(baos.toByteArray(), AppConfig.iconPathDir, name);
                // The bitmap is freed once its PNG bytes are in the buffer, because only the saved
                // bytes are used after this.
                if (!photo.isRecycled()) {
                    photo.recycle();
                    System.gc();
                }
            } catch (Exception e) {
                // A picture that cannot be read or saved leaves the avatar as it was.
                LogUtil.error("AccountCenterActivity", "pictures exception");
            }
        }
    }

    // 保存图片
    public void saveImage(byte[] imgData, String dir, String fileName) {
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream outputStream = null;

        try {
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            // dir and fileName are joined with no separator, so dir must already end with one.
            String filePath = dir + fileName;
            File file = new File(filePath);
            fileOutputStream = new FileOutputStream(file);
            outputStream = new BufferedOutputStream(fileOutputStream);
            outputStream.write(imgData);
            // The path is recorded once the bytes are handed to the buffered stream. They reach
            // the file when close runs in finally.
            saveAvatarPath(filePath, userInfo.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
            // Errors are rethrown unchecked. Called from onActivityResult, they land in its catch
            // and are only logged.
            throw new RuntimeException(e.getMessage());
        } finally {

            try {
                // Closing the buffered stream flushes it and also closes the file stream beneath
                // it, so the second close has nothing left to do.
                if (outputStream != null) {
                    outputStream.close();
                }

                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e.getMessage());
            }
        }

    }

    private void saveAvatarPath(String filePath, String userName) {
        accountManager.updateIconPath(filePath, userName);
        // Keeps the in-memory user in step with the database, so onStart shows the new avatar.
        userInfo.setCover(filePath);
    }

    @Override
    protected void initData() {
        requestCallback = new AccountRequestCallback(this);

    }

    @Override
    protected void initExtras() {
        LogUtil.log("initRequestVo:" + userInfo.getTitle());
        // Requests info for the user's title with an empty second argument, and turns off the
        // request's own progress display.
        requestTask = new MarketRequest(this, ParamsMapUtil.getUserInfoParams(userInfo.getTitle(), "")
                , new UserInfoParser());
        requestTask.showProgress = false;
    }
}
