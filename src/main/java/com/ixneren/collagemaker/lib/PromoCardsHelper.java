/*
 * Cycles through a fixed list of card views inside an activity, showing one card at a time and
 * using a Handler to repeat. layoutCards stacks every card it finds in a vertical chain. start
 * shows the first card; each later step slides the current card up off the screen, slides the next
 * one in from below, and reposts itself 3.5 seconds later. The card index and the posted runnable
 * are the shared state, and stop cancels only the pending repost.
 */
package com.ixneren.collagemaker.lib;

import android.app.Activity;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.ixneren.common.android.UnitsHelper;

/**
 * Lays out promo cards and cycles through them with slide animations.
 */
public class PromoCardsHelper {
  
  private static final int[] defaultCardIds = new int[]{R.id.D0, R.id.E0, R.id.F0, R.id.C0, R.id.G0, R.id.x0, R.id.B0, R.id.A0, R.id.y0, R.id.z0};
  
  /**
   * Card ids in display order. The constructor picks this list when the app type is VCM; it has
   * three extra ids after the second entry.
   */
  private static final int[] vcmCardIds = new int[]{R.id.D0, R.id.E0, R.id.H0, R.id.I0, R.id.J0, R.id.F0, R.id.C0, R.id.G0, R.id.x0, R.id.B0, R.id.A0, R.id.y0, R.id.z0};
  
  private int[] cardIds;
  
  /**
   * Index into cardIds of the card on screen. -1 means no card is shown yet, so the first step
   * skips the hide animation and wraps to 0.
   */
  private int currentCardIndex = -1;
  private Handler handler;
  private Activity activity;
  
  private Runnable advanceRunnable = new Runnable() {
    @Override
    public void run() {
      showNextCard();
    }
  };
  
  public PromoCardsHelper(final Activity activity,final Handler handler) {
    this.handler = handler;
    this.activity = activity;
    this.cardIds = Application.getInstance().getAppType() == Application.CollageMakerAppType.VCM? vcmCardIds : defaultCardIds; 
  }
  
  /**
   * Shows the next card now and keeps cycling until stop.
   */
  public void start() {
    showNextCard();
  }

  public void stop() {
    handler.removeCallbacks(advanceRunnable);
  }

  private void showNextCard() {
    Display display = activity.getWindowManager().getDefaultDisplay();
    int height = display.getHeight();
    // The outgoing card moves up by its screen top plus its own height, so its bottom edge ends at
    // the top of the screen. It is then removed from layout when the animation ends.
    if (currentCardIndex >=0) {
      final View hideView = activity.findViewById(cardIds[currentCardIndex]);
      if (hideView != null) {
        hideView.setVisibility(View.VISIBLE);
        int[] location = new int[]{0, 0};
        hideView.getLocationOnScreen(location);
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -(location[1] + hideView.getHeight()));
        anim.setDuration(1200);
        
        anim.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {
          }
          
          @Override
          public void onAnimationRepeat(Animation animation) {
          }
          
          @Override
          public void onAnimationEnd(Animation animation) {
            hideView.setVisibility(View.GONE);
          }
        });
        
        hideView.startAnimation(anim);
      }
    }
    
    // Wraps to the start: with ten ids, index 9 becomes 0.
    currentCardIndex = (currentCardIndex +1) %cardIds.length;
    
    View showView = activity.findViewById(cardIds[currentCardIndex]);
    if (showView != null) {
      showView.setVisibility(View.VISIBLE);
      // The incoming card starts one display height below its final place and decelerates into
      // position over 900 ms.
      TranslateAnimation anim = new TranslateAnimation(0, 0, height, 0);
      anim.setInterpolator(new DecelerateInterpolator());
      anim.setDuration(900);
      showView.startAnimation(anim);
    }
    
    // Dropping any pending step first keeps a single repost queued, even if start is called while
    // cycling is already running.
    handler.removeCallbacks(advanceRunnable);
    handler.postDelayed(advanceRunnable, 3500);
  }
  
  public void layoutCards() {
    View previousView = null;
    // Cards whose view is missing are skipped, so the next card found is placed below the last
    // card that exists. The first card found is pinned to the parent's top, and each card gets an
    // 8 dp margin on every side.
    for(int cardId : cardIds) {
      View view = activity.findViewById(cardId);
      if (view != null) {
        view.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int margin = (int)UnitsHelper.dpToPixels(activity, 8);
        lp.setMargins(margin, margin, margin, margin);
        if (previousView == null) {
          lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
          lp.addRule(RelativeLayout.BELOW, previousView.getId());
        }

        view.setLayoutParams(lp);
        previousView = view;
        
      }
    }
  }
}
