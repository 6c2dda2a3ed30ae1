/*
 * Collects a prepaid card number and password for the card type passed in the intent, checks their
 * lengths as a pair, and starts a background charge. initViews reads the value, cardType and
 * charge_resource extras and caps the input lengths for three card types. onClick builds a
 * comma-joined user id and, when the lengths fit, calls submitCharge. submitCharge shows a
 * progress dialog and runs ChargeTask on a new thread. createOrderId and currentTimestamp make
 * strings from the current time.
 */
package com.caldelor.read.market.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.android.activity.R;
import com.caldelor.android.db.dao.BookDao;
import com.caldelor.android.utils.DeviceUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class PressChargeWordActivity extends MyBaseActivity implements View.OnClickListener{

	/* GUI Component */
	private Button backButton;
	private EditText accountInput;
	private EditText wordInput;
	private Button commitButton;
	/*Data*/
	ProgressDialog progressDialog3 ;
	private BookDao userManager;
	String userId;
	String faceValue;
	String chargeResource;
	private String cardType;
	private String cardNumber;
	private String password;
	
	
	/*Handler*/
	Handler handler15 = new PressChargeHandler(this);
	
	@Override
	protected void initLayout() {
		setContentView(R.layout.layout_recharge_card_pwd);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_reback_press:
				this.finish();
				break;
			case R.id.btn_commit:
				password = wordInput.getText().toString(); 
				cardNumber = accountInput.getText().toString();
				// After this line and the next, userId reads "userId,deviceId,partnerid". It is
				// rebuilt from the stored user on every commit.
				userId = userManager.getUser().getUserId() + "," + DeviceUtils.getDeviceId(PressChargeWordActivity.this);
				userId = userId + "," + this.getResources().getString(R.string.partnerid);
				// Card numbers of length 0 to 9, 11 to 14 and 18 are rejected here. Accepted
				// card/password length pairs are 10/8, 15/19, 16/17, 17/18 and 19/18. Lengths of
				// 20 and above fall through to the final password checks.
				if("".equalsIgnoreCase(cardNumber) || cardNumber.length()==1 || cardNumber.length()==2 || cardNumber.length()==3 || cardNumber.length()==4 || cardNumber.length()==5 || cardNumber.length()==6 || cardNumber.length()==7 || cardNumber.length()==8 || cardNumber.length()==9 || cardNumber.length()==11 || cardNumber.length()==12 || cardNumber.length()==13 || cardNumber.length()==14 || cardNumber.length()==18){
					showToast("请输入正确的卡号");
				} else if(cardNumber.length()==10){
					if(password.length()==8){
						submitCharge(userId, faceValue, cardNumber, password, cardType);
					} else{
						showToast("请输入正确的密码");
					}
				} else if(cardNumber.length()==17){
					if(password.length()==18){
						submitCharge(userId, faceValue, cardNumber, password, cardType);						
					} else{
						showToast("请输入正确的密码");
					}
				} else if(cardNumber.length()==16){
					if(password.length()==17){
						submitCharge(userId, faceValue, cardNumber, password, cardType);
					} else{
						showToast("请输入正确的密码");
					}
				} else if(cardNumber.length()==15){
					if(password.length()==19){
						submitCharge(userId, faceValue, cardNumber, password, cardType);
					} else{
						showToast("请输入正确的密码");
					}
				} else if(cardNumber.length()==19){
					if(password.length()==18){
						submitCharge(userId, faceValue, cardNumber, password, cardType);
					} else{
						showToast("请输入正确的密码");
					}
				} else if("".equalsIgnoreCase(password)){
					showToast("请输入正确的密码");
				} else if("".equalsIgnoreCase(cardNumber) && "".equalsIgnoreCase(password)){
					showToast("请输入正确的密码和卡号");
				} else{
					showToast("请输入正确的卡号和密码");
				}
				break;
		}
	}

	@Override
	protected void initListeners() {
		commitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	protected void initViews() {
		userManager = new BookDao(this);
		userId = userManager.getUser().getUserId();
		//Init
		accountInput = (EditText) findViewById(R.id.et_recharge_account);
		wordInput = (EditText) findViewById(R.id.et_recharge_word);
		commitButton = (Button) findViewById(R.id.btn_commit);
		backButton = (Button) findViewById(R.id.btn_reback_press);
		// submitCharge shows this dialog while the charge runs.
		progressDialog3 = new ProgressDialog(this);
		//获得充值的信息
		Intent intent = PressChargeWordActivity.this.getIntent();
		faceValue = intent.getStringExtra("value");
		cardType = intent.getStringExtra("cardType");
		chargeResource = intent.getStringExtra("charge_resource");
		// A missing cardType extra makes this call throw. Types other than the three listed get no
		// length caps. The caps match the accepted pairs: UNICOM 15/19, SZX 17/18 and TELECOM
		// 19/18.
		if(cardType.equalsIgnoreCase("UNICOM")){
			accountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
			wordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
		} else if(cardType.equalsIgnoreCase("SZX")){
			accountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(17)});
			wordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
		} else if(cardType.equalsIgnoreCase("TELECOM")){
			accountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
			wordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
		}
	}


	@Override
	protected void initData() {
	
	}

	@Override
	protected void initExtras() {

	}
	
	
	
	/*网上充值*/
	public void submitCharge(String userId, String chargeValue, String cardNumber, String cardPwd, String cardType){
		progressDialog3.setMessage("正在充值请稍后！");
		progressDialog3.show();
		// ChargeTask receives the value, card number, password and type, but not the userId
		// argument.
		new Thread(new ChargeTask(this, chargeValue, cardNumber, cardPwd, cardType)).start();
	}
	
	String createOrderId(){
		// The 14-digit timestamp is joined with a random int and cut to 15 characters. This keeps
		// the timestamp plus the first character of the random number, which is a minus sign when
		// the number is negative.
		DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String currentTime = format.format(new Date());
		Random random =new Random();
		String nonceStr = currentTime + random.nextInt();
		String nonceStr1 = nonceStr.substring(0,15);
		return nonceStr1;
	}
	
	/**
	 * Uses the same 14-digit pattern as createOrderId, with no random part.
	 */
	String currentTimestamp(){
		DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String currentTime = format.format(new Date());
		return currentTime;
	}
	
	

}
