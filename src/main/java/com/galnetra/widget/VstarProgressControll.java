/*
 * Shows a bar as two stacked images: a background, and a foreground that SetValue sets to a
 * fraction of the background's natural width. Both use MATRIX scaling, so a narrowed foreground is
 * cut off on the right instead of squeezed.
 */
package com.galnetra.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galnetra.player.R;

public class VstarProgressControll extends FrameLayout {
  public VstarProgressControll(Context context)
  {
    super(context);
    Init();
  }

  private ImageView mBackground;
  private ImageView mForeground;

  public void SetResourceID(int foreground, int background)
  {
    mBackground.setImageResource(background);
    mForeground.setImageResource(foreground);
  }
  
  /**
   * Treats value as a percentage.
   */
  public void SetValue(int value){
	  SetValue(value,100);
  }

  public void SetValue(int value, int max)
  {
    // Example: a 200 px wide background with value 30 and max 100 gives a 60 px foreground. A max
    // of 0 throws ArithmeticException from the integer division.
    int width = mBackground.getDrawable().getIntrinsicWidth();
    int height = mBackground.getDrawable().getIntrinsicHeight();

    width = width * value / max;
    mForeground.setLayoutParams(new FrameLayout.LayoutParams(width, height));
  }

  private void Init()
  {
    mBackground = new ImageView(getContext());
    
    FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    backParams.gravity = Gravity.CENTER;
    
    mBackground.setLayoutParams(backParams);
    mBackground.setImageResource(R.drawable.ratingback);
    mBackground.setScaleType( ImageView .ScaleType.MATRIX );

    mForeground = new ImageView(getContext());
    
    mForeground.setLayoutParams(backParams);
    mForeground.setImageResource(R.drawable.rating);
    mForeground.setScaleType( ImageView .ScaleType.MATRIX );
    
    addView(mBackground);
    addView(mForeground);
  }
}
