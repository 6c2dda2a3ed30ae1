/*
 * Presents prepaid-card recharge amounts in three swipeable panels and passes the chosen amount on
 * to PressChargeWordActivity. initViews inflates the three panel layouts, pulls each amount tile
 * out of them, and stacks the panels into one ScrollLayout inside the scroll container.
 * initListeners then routes every tile and tab button to onClick. Tabs and panels are kept in step
 * by index: 0 is the move panel, 1 the link panel and 2 the telec panel. The charge_resource extra
 * read on entry is forwarded unchanged with every amount chosen.
 */
package com.caldelor.read.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.android.activity.R;
import com.caldelor.read.market.view.ScrollLayout;

public class CardChargeActivity extends MyBaseActivity {
	/**
	 * Container from the main layout that receives the ScrollLayout; it holds no tiles directly.
	 */
	private LinearLayout scrollContainer;
	/**
	 * Amount tiles, one field per amount and card group. They live inside the inflated panel views
	 * rather than the activity's content view, so they are looked up through those views.
	 */
	private FrameLayout move10Layout;
	private FrameLayout move20Layout;
	private FrameLayout move30Layout;
	private FrameLayout move50Layout;
	private FrameLayout move100Layout;
	private FrameLayout link20Layout;
	private FrameLayout link30Layout;
	private FrameLayout link50Layout;
	private FrameLayout link100Layout;
	private FrameLayout telec50Layout;
	private FrameLayout telec100Layout;
	private Button moveButton;
	private Button linkButton;
	private Button telecButton;
	private Button rebackButton;
	/**
	 * Overwritten on every tile tap just before being copied into the outgoing Bundle, so a value
	 * from an earlier tap is never reused.
	 */
	private String chargeAmount;
	private String cardType;
	/**
	 * Taken from the launching Intent in initViews. If that extra is absent it stays null, and
	 * null is forwarded as charge_resource.
	 */
	private String chargeResource;
	/**
	 * Built in code rather than from XML; the order of its children, set in initViews, fixes the
	 * screen indexes that snapToScreen uses.
	 */
	private ScrollLayout chargePanel;
	private LayoutInflater layoutInflater;
	/**
	 * Tab buttons switch panels. Each amount tile picks a fixed amount and card type and puts
	 * them, with chargeResource, into a Bundle under "value", "cardType" and "charge_resource"
	 * before starting PressChargeWordActivity. For example, tapping fl_50_telec sends value "50"
	 * with cardType "TELECOM", while fl_50_move sends "50" with "SZX". Amounts travel as strings,
	 * not numbers.
	 */
	@Override
	public void onClick(View v) {
		Intent intentCardCharge;
		Bundle ib;
		switch(v.getId()){
		case R.id.btn_reback_card:
			finish();
			break;
		case R.id.ib_move:
			// Highlighting and snapping use the same index, so tab 0 and screen 0 must both stay
			// the move panel; reordering the addView calls in initViews would put them out of
			// step.
			selectTab(0);
			this.chargePanel.snapToScreen(0);
			break;
		case R.id.ib_link:
			selectTab(1);
			this.chargePanel.snapToScreen(1);
			break;
		case R.id.ib_telec:
			selectTab(2);
			this.chargePanel.snapToScreen(2);
			break;
		// The link group offers 20, 30, 50 and 100, and all of its tiles use cardType "UNICOM".
		case R.id.fl_20_link:
			chargeAmount="20";
			cardType = "UNICOM";
			ib = new Bundle();
			ib.putString("value", chargeAmount);
			ib.putString("cardType", cardType);
			ib.putString("charge_resource", this.chargeResource);
			intentCardCharge = new Intent(this, PressChargeWordActivity.class).putExtras(ib);
			startActivity(intentCardCharge);
			break;
		case R.id.fl_30_link:
			chargeAmount="30";
			cardType = "UNICOM";
			ib = new Bundle();
			ib.putString("value", chargeAmount);
			ib.putString("cardType", cardType);
			ib.putString("charge_resource", this.chargeResource);
			intentCardCharge = new Intent(this, PressChargeWordActivity.class).putExtras(ib);
			startActivity(intentCardCharge);
			break;
		case R.id.fl_50_link:
			chargeAmount="50";
			cardType = "UNICOM";
			ib = new Bundle();
			ib.putString("value", chargeAmount);
			ib.putString("cardType", cardType);
			ib.putString("charge_resource", this.chargeResource);
			intentCardCharge = new Intent(this, PressChargeWordActivity.class).putExtras(ib);
			startActivity(intentCardCharge);
			break;
		case R.id.fl_100_link:
			chargeAmount="100";
			cardType = "UNICOM";
			ib = new Bundle();
			ib.putString("value", chargeAmount);
			ib.putString("cardType", cardType);
			ib.putString("charge_resource", this.chargeResource);
			intentCardCharge = new Intent(this, PressChargeWordActivity.class).putExtras(ib);
			startActivity(intentCardCharge);
			break;
		// The move group has a 10 tile that the other groups lack; all of its tiles use "SZX".
		case R.id.fl_10_move:
			chargeAmount="10";
			cardType = "SZX";
			ib = new Bundle();
			ib.putString("value", chargeAmount);
			ib.putString("cardType", cardType);
			ib.putString("charge_resource", this.chargeResource);
			intentCardCharge = new Intent(this, PressChargeWordActivity.class).putExtras(ib);
			startActivity(intentCardCharge);
			break;
		case R.id.fl_20_move:
			chargeAmount="20";
			cardType = "SZX";
			ib = new Bundle();
			ib.putString("value", chargeAmount);
			ib.putString("cardType", cardType);
			ib.putString("charge_resource", this.chargeResource);
			intentCardCharge = new Intent(this, PressChargeWordActivity.class).putExtras(ib);
			startActivity(intentCardCharge);
			break;
		case R.id.fl_30_move:
			chargeAmount="30";
			cardType = "SZX";
			ib = new Bundle();
			ib.putString("value", chargeAmount);
			ib.putString("cardType", cardType);
			ib.putString("charge_resource", this.chargeResource);
			intentCardCharge = new Intent(this, PressChargeWordActivity.class).putExtras(ib);
			startActivity(intentCardCharge);
			break;
		case R.id.fl_50_move:
			chargeAmount="50";
			cardType = "SZX";
			ib = new Bundle();
			ib.putString("value", chargeAmount);
			ib.putString("cardType", cardType);
			ib.putString("charge_resource", this.chargeResource);
			intentCardCharge = new Intent(this, PressChargeWordActivity.class).putExtras(ib);
			startActivity(intentCardCharge);
			break;
		case R.id.fl_100_move:
			chargeAmount="100";
			cardType = "SZX";
			ib = new Bundle();
			ib.putString("value", chargeAmount);
			ib.putString("cardType", cardType);
			ib.putString("charge_resource", this.chargeResource);
			intentCardCharge = new Intent(this, PressChargeWordActivity.class).putExtras(ib);
			startActivity(intentCardCharge);
			break;
		// The telec group offers only 50 and 100.
		case R.id.fl_50_telec:
			chargeAmount="50";
			cardType = "TELECOM";
			ib = new Bundle();
			ib.putString("value", chargeAmount);
			ib.putString("cardType", cardType);
			ib.putString("charge_resource", this.chargeResource);
			intentCardCharge = new Intent(this, PressChargeWordActivity.class).putExtras(ib);
			startActivity(intentCardCharge);
			break;
		case R.id.fl_100_telec:
			chargeAmount="100";
			cardType = "TELECOM";
			ib = new Bundle();
			ib.putString("value", chargeAmount);
			ib.putString("cardType", cardType);
			ib.putString("charge_resource", this.chargeResource);
			intentCardCharge = new Intent(this, PressChargeWordActivity.class).putExtras(ib);
			startActivity(intentCardCharge);
			break;
		}
		
	}
	
	
	@Override
	protected void initLayout() {
		setContentView(R.layout.layout_charge_card);
		this.exitEnabled = false;
	}

	/**
	 * Every view used here is assigned in initViews, so initViews must already have run or these
	 * calls throw NullPointerException.
	 */
	@Override
	protected void initListeners() {
		link20Layout.setOnClickListener(this);
		link30Layout.setOnClickListener(this);
		telec50Layout.setOnClickListener(this);
		telec100Layout.setOnClickListener(this);
		link50Layout.setOnClickListener(this);
		link100Layout.setOnClickListener(this);
		move20Layout.setOnClickListener(this);
		move10Layout.setOnClickListener(this);
		move30Layout.setOnClickListener(this);
		move50Layout.setOnClickListener(this);
		move100Layout.setOnClickListener(this);
		telecButton.setOnClickListener(this);
		linkButton.setOnClickListener(this);
		moveButton.setOnClickListener(this);
		rebackButton.setOnClickListener(this);
	}

	/**
	 * Must run before initListeners. The panels are inflated with a null parent and stay outside
	 * the activity's hierarchy until added to chargePanel, which is why each tile is found on its
	 * own inflated view.
	 */
	@Override
	protected void initViews() {
		this.chargeResource = getIntent().getStringExtra("charge_resource");
		this.moveButton = (Button)findViewById(R.id.ib_move);
		this.linkButton = (Button)findViewById(R.id.ib_link);
		this.telecButton = (Button)findViewById(R.id.ib_telec);
		this.rebackButton = (Button)findViewById(R.id.btn_reback_card);
		this.scrollContainer = (LinearLayout)findViewById(R.id.ll_scroll_charge);
		chargePanel = new ScrollLayout(this);
		this.layoutInflater = getLayoutInflater();
		View view_move = this.layoutInflater.inflate(R.layout.layout_charge_move, null);
		this.move10Layout = (FrameLayout)view_move.findViewById(R.id.fl_10_move);
		this.move20Layout = (FrameLayout)view_move.findViewById(R.id.fl_20_move);
		this.move30Layout = (FrameLayout)view_move.findViewById(R.id.fl_30_move);
		this.move50Layout = (FrameLayout)view_move.findViewById(R.id.fl_50_move);
		this.move100Layout = (FrameLayout)view_move.findViewById(R.id.fl_100_move);
		View view_link = this.layoutInflater.inflate(R.layout.layout_charge_link, null);
		this.link20Layout = (FrameLayout)view_link.findViewById(R.id.fl_20_link);
		this.link30Layout = (FrameLayout)view_link.findViewById(R.id.fl_30_link);
		this.link50Layout = (FrameLayout)view_link.findViewById(R.id.fl_50_link);
		this.link100Layout = (FrameLayout)view_link.findViewById(R.id.fl_100_link);
		View view_telec = this.layoutInflater.inflate(R.layout.layout_charge_telec, null);
		this.telec50Layout = (FrameLayout)view_telec.findViewById(R.id.fl_50_telec);
		this.telec100Layout = (FrameLayout)view_telec.findViewById(R.id.fl_100_telec);
		// The add order defines the screen indexes (move 0, link 1, telec 2), which match
		// selectTab and the snapToScreen calls in onClick.
		this.chargePanel.addView(view_move);
		this.chargePanel.addView(view_link);
		this.chargePanel.addView(view_telec);
		this.scrollContainer.addView(this.chargePanel);
		
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initExtras() {
		
	}
	
	/**
	 * First resets all three tab backgrounds to the normal drawable, then gives only the tab at
	 * paramInt the clicked drawable, so exactly one tab looks selected. An index outside 0 to 2
	 * leaves all three normal.
	 */
	private void selectTab(int paramInt)
	{
		this.moveButton.setBackgroundResource(R.drawable.btn_link_normal);
	    this.linkButton.setBackgroundResource(R.drawable.btn_link_normal);
	    this.telecButton.setBackgroundResource(R.drawable.btn_link_normal);
	    switch (paramInt)
	    {
	    case 0:
	    	this.moveButton.setBackgroundResource(R.drawable.btn_link_click);
	    	break;
	    case 1:
	    	this.linkButton.setBackgroundResource(R.drawable.btn_link_click);
	    	break;
	    case 2:
	    	this.telecButton.setBackgroundResource(R.drawable.btn_link_click);
	    	break;
	    }
	    
	}



}
