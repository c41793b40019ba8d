/*
 * A ViewPager whose swiping can be switched off and which forwards page selections to one optional
 * PageChangeListener. Both constructors add an internal page-change listener that relays only
 * onPageSelected. That listener reads the field on each selection, so setOnPageChange works
 * whether it is called before or after construction. When setPagingEnabled(false) is in effect,
 * both touch entry points return false.
 */
package com.jalnedor.codec.facebookdownloader.Widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

  private PageChangeListener pageChangeListener;
  /**
   * Starts true, so a new pager swipes like a normal ViewPager until setPagingEnabled(false) is
   * called.
   */
  private boolean pagingEnabled = true;

  public CustomViewPager(Context context) {
    super(context);
    addOnPageChangeListener(new OnPageChangeListener() {
      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Nothing here
      }

      @Override public void onPageScrollStateChanged(int state) {
        // Nothing here
      }

      // Only onPageSelected forwards to pageChangeListener. The other two callbacks are left empty on
      // purpose.
      @Override public void onPageSelected(int pageIndex) {
        if (pageChangeListener != null) {
          pageChangeListener.onPageSelected(pageIndex);
        }
      }
    });
  }

  /**
   * This is the constructor used when the pager is inflated from a layout. It adds the same
   * relaying listener as the one-argument constructor.
   */
  public CustomViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    addOnPageChangeListener(new OnPageChangeListener() {
      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Nothing here
      }

      @Override public void onPageScrollStateChanged(int state) {
        // Nothing here
      }

      @Override public void onPageSelected(int pageIndex) {
        if (pageChangeListener != null) {
          pageChangeListener.onPageSelected(pageIndex);
        }
      }
    });
  }

  /**
   * With paging disabled, the && short-circuits, so the superclass never sees the event and the
   * pager never takes touches away from its children.
   */
  @Override public boolean onInterceptTouchEvent(MotionEvent event) {
    return pagingEnabled && super.onInterceptTouchEvent(event);
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    return pagingEnabled && super.onTouchEvent(event);
  }

  public void setOnPageChange(PageChangeListener pageChangeListener) {
    this.pageChangeListener = pageChangeListener;
  }

  public void setPagingEnabled(boolean enabled) {
    pagingEnabled = enabled;
  }


  public interface PageChangeListener {
    void onPageSelected(int pageIndex);
  }
}
