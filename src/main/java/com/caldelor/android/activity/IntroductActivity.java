/*
 * Shows a three-page swipeable intro on a PhotoGallery, with a row of page dots below it.
 * initViews binds the gallery to IntroAdapter, whose three drawables are the pages. initListeners
 * hooks both the gallery's drag lifecycle and its item selection. showIndex redraws the dots and
 * records currentPage, and onGalleryEnd compares that with the adapter count to decide whether to
 * post enterTask after 100 ms. The back key is swallowed and exitEnabled is cleared.
 */
package com.caldelor.android.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caldelor.android.view.PhotoGallery;

public class IntroductActivity extends MyBaseActivity implements PhotoGallery.PhotoGalleryListener
{
  private PhotoGallery gallery;
  private LinearLayout indexLayout;
  private int selectedIndex;
  /**
   * Created on the thread that constructs the activity. It only posts and cancels enterTask, so
   * the task runs on that thread.
   */
  private final Handler enterHandler = new Handler();
  private final Runnable enterTask = new IntroEnterRunnable(this);
  /**
   * Written only by showIndex and 0 until its first call. Since it is 1-based, the value 3 means
   * the last of the three pages.
   */
  int currentPage;
  /**
   * Cleared in onGalleryEnd and onGalleryCancel; this class never sets it to true.
   */
  boolean scrolling;
  BaseAdapter adapter;

  @Override
  protected void initLayout()
  {
    setContentView(R.layout.layout_introduct);
    this.exitEnabled = false;
  }

  @Override
  protected void initListeners()
  {
    this.gallery.setGalleryListener(this);
    // This listener reacts to selection changes, while the gallery listener set above gets start,
    // end and cancel of a drag.
    this.gallery.setOnItemSelectedListener(new IntroSpinnerListener(this));
  }

  @Override
  protected void initViews()
  {
    // The lookups must follow setContentView, which is why the base onCreate runs initLayout
    // before initViews.
    this.gallery = ((PhotoGallery)findViewById(R.id.pg_introduct));
    this.indexLayout = ((LinearLayout)findViewById(R.id.ll_introduct_index));
    this.adapter = new IntroAdapter();
    this.gallery.setAdapter(this.adapter);
  }

  @Override
  protected void initData()
  {
  }

  @Override
  protected void initExtras()
  {
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // The back key is swallowed on the intro screen
    switch (keyCode)
    {
      case KeyEvent.KEYCODE_BACK:
        return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  public class IntroAdapter extends BaseAdapter
  {
    final IntroductActivity activity = IntroductActivity.this;

    /**
     * Positions 0 to 2 index this array, so getCount is 3; showIndex compares against the same
     * count.
     */
    int[] images = { R.drawable.tran_one, R.drawable.tran_two, R.drawable.tran_three };

    @Override
    public int getCount()
    {
      return this.images.length;
    }

    @Override
    public Object getItem(int position)
    {
      return Integer.valueOf(this.images[position]);
    }

    @Override
    public long getItemId(int position)
    {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      int resource = this.images[position];
      ArrowHolder holder = null;
      // A new row is inflated once and keeps its two ImageViews in its tag, so recycled rows skip
      // findViewById.
      if (convertView == null)
      {
        convertView = LayoutInflater.from(IntroductActivity.this).inflate(R.layout.introduct_arrow, null);
        holder = new ArrowHolder();
        holder.image = ((ImageView)convertView.findViewById(R.id.iv_image));
        holder.glideView = ((ImageView)convertView.findViewById(R.id.iv_glide));
        convertView.setTag(holder);
      }
      else
      {
        holder = (IntroductActivity.IntroAdapter.ArrowHolder)convertView.getTag();
      }
      if (holder.image != null)
      {
        // Only the third page's image gets a click handler; IntroFirstRunClickListener receives
        // the adapter.
        if (position == 2) {
          holder.image.setOnClickListener(new IntroFirstRunClickListener(this));
        }
        holder.image.setImageResource(resource);
      }
      // Both branches hide glideView, so no page shows it.
      if (position == 0)
      {
        if (holder.glideView != null) {
          holder.glideView.setVisibility(View.GONE);
        }
      }
      else
      {
        holder.glideView.setVisibility(View.GONE);
      }
      return convertView;
    }

    /**
     * Per-row cache stored as the row view's tag.
     */
    private class ArrowHolder {
      ImageView image = null;
      ImageView glideView = null;
    }
  }

  @Override
  public void onGalleryStart() {
  }

  @Override
  public void onGalleryEnd() {
    // If the gallery stops on the last page, enterTask is posted after 100 ms. Otherwise only
    // the scrolling flag is cleared.
    if (this.currentPage == this.adapter.getCount())
      this.enterHandler.postDelayed(this.enterTask, 100L);
    else
      this.scrolling = false;
  }

  @Override
  public void onGalleryCancel()
  {
    // Removing the pending enterTask means a cancelled drag on the last page does not go on to the
    // delayed task.
    this.scrolling = false;
    this.enterHandler.removeCallbacks(this.enterTask);
  }

  /**
   * Rebuilds the dots. selectedId is compared with the view ids 0..2, and selectedIndex stores the
   * match 1-based: selectedId 2 gives 3. On the last page one arrow comes before the dots.
   */
  public void showIndex(int selectedId)
  {
    // currentPage is the shown page, 1-based. The last page (selectedId 2) gives 3, which equals
    // getCount() and arms the auto-scroll in onGalleryEnd.
    this.currentPage = (selectedId + 1);
    // Clearing first makes each call rebuild the row from scratch instead of appending three more
    // dots.
    this.indexLayout.removeAllViews();
    for (int i = 0; i < 3; i++) {
      ImageView image = new ImageView(this);
      image.setBackgroundResource(R.drawable.ic_tran_num_normal);
      // Ids 0 to 2 let getId be compared directly with selectedId.
      image.setId(i);
      LinearLayout.LayoutParams indexParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      // setMargins takes pixels, so the dots sit 20 px apart.
      indexParams.setMargins(10, 0, 10, 0);
      image.setLayoutParams(indexParams);
      if (image.getId() == selectedId) {
        this.selectedIndex = (i + 1);
        image.setBackgroundResource(R.drawable.ic_tran_num_click);
        SpannableStringBuilder style = new SpannableStringBuilder(String.valueOf(i + 1));
        style.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      else if (selectedId == 2 && i == 0) {
        ImageView arrow = new ImageView(this);
        arrow.setBackgroundResource(R.drawable.ic_tran_ty);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 30 px bottom margin raises the arrow above the dots' baseline.
        arrowParams.setMargins(0, 0, 0, 30);
        arrow.setLayoutParams(arrowParams);
        this.indexLayout.addView(arrow);
        arrow.setOnClickListener(new IntroStartClickListener(this));
      }
      this.indexLayout.addView(image);
    }
  }
}
