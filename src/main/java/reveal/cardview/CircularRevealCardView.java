/*
 * CardView that hands circular-reveal drawing and state to a CircularRevealDelegate. The delegate
 * receives callbacks to the card's own super.draw and super.isOpaque, so it can paint the normal
 * card inside its reveal effect without re-entering these overrides.
 */
package reveal.cardview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.cardview.widget.CardView;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import circularreveal.CircularRevealDelegate;
import circularreveal.CircularRevealView;

public class CircularRevealCardView extends CardView implements CircularRevealView {
  /**
   * Assigned only after the CardView constructor returns, so it is null for any draw or isOpaque
   * call made during construction; the other methods assume it is set.
   */
  private CircularRevealDelegate delegate;
  
  @Override
  public void destroyCircularRevealCache() {
    delegate.destroyCircularRevealCache();
  }
  
  @Override
  public void buildCircularRevealCache() {
    delegate.buildCircularRevealCache();
  }
  
  /**
   * With a delegate, drawing goes through drawReveal, which paints the card via the super.draw
   * callback; without one, the plain card is drawn.
   */
  @Override
  public void draw(Canvas canvas) {
    if (delegate != null) {
      delegate.drawReveal(canvas);
      return;
    } 
    super.draw(canvas);
  }
  
  public Drawable getCircularRevealOverlayDrawable() {
    return delegate.getCircularRevealOverlayDrawable();
  }
  
  @Override
  public int getCircularRevealScrimColor() {
    return delegate.getCircularRevealScrimColor();
  }
  
  @Override
  public CircularRevealView.RevealInfo getRevealInfo() {
    return delegate.getRevealInfo();
  }
  
  @Override
  public boolean isOpaque() {
    // The null check covers calls made while the superclass constructor is still running, before
    // the delegate exists.
    if (delegate != null) {
      return delegate.isOpaque();
    }
    return super.isOpaque();
  }
  
  @Override
  public void setCircularRevealOverlayDrawable(Drawable drawable) {
    delegate.setCircularRevealOverlayDrawable(drawable);
  }
  
  @Override
  public void setCircularRevealScrimColor(int color) {
    delegate.setCircularRevealScrimColor(color);
  }
  
  @Override
  public void setRevealInfo(CircularRevealView.RevealInfo revealInfo) {
    delegate.setRevealInfo(revealInfo);
  }
  
  protected CircularRevealCardView(Context context) {
    super(context);
    // The anonymous classes use CircularRevealCardView.super to reach the CardView
    // implementations, so they bypass this class's overrides and cannot recurse into them.
    delegate = new CircularRevealDelegate(this, new Consumer<Canvas>() {
      @Override
      public void accept(Canvas canvas) {
        CircularRevealCardView.super.draw(canvas);
      }
    }, new BooleanSupplier() {
      @Override
      public boolean getAsBoolean() {
        return CircularRevealCardView.super.isOpaque();
      }
    });
  }
}
