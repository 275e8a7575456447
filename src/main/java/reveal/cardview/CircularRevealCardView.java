package reveal.cardview;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.cardview.widget.CardView;

import circularreveal.CircularRevealDelegate;
import circularreveal.CircularRevealView;

public class CircularRevealCardView extends CardView implements CircularRevealView {
  private CircularRevealDelegate delegate;
  
  @Override
  public void destroyCircularRevealCache() {
    delegate.destroyCircularRevealCache();
    throw null;
  }
  
  @Override
  public void buildCircularRevealCache() {
    delegate.buildCircularRevealCache();
    throw null;
  }
  
  @Override
  public void draw(Canvas canvas) {
    CircularRevealDelegate circularRevealDelegate = delegate;
    if (circularRevealDelegate != null) {
      circularRevealDelegate.draw(canvas);
      throw null;
    } 
    super.draw(canvas);
  }
  
  public Drawable getCircularRevealOverlayDrawable() {
    delegate.getCircularRevealOverlayDrawable();
    throw null;
  }
  
  @Override
  public int getCircularRevealScrimColor() {
    delegate.getCircularRevealScrimColor();
    throw null;
  }
  
  @Override
  public CircularRevealView.RevealInfo getRevealInfo() {
    delegate.getRevealInfo();
    throw null;
  }
  
  @Override
  public boolean isOpaque() {
    CircularRevealDelegate circularRevealDelegate = delegate;
    if (circularRevealDelegate != null) {
      circularRevealDelegate.isOpaque();
      throw null;
    }
    return super.isOpaque();
  }
  
  @Override
  public void setCircularRevealOverlayDrawable(Drawable drawable) {
    delegate.setCircularRevealOverlayDrawable(drawable);
    throw null;
  }
  
  @Override
  public void setCircularRevealScrimColor(int color) {
    delegate.setCircularRevealScrimColor(color);
    throw null;
  }
  
  @Override
  public void setRevealInfo(CircularRevealView.RevealInfo revealInfo) {
    delegate.setRevealInfo(revealInfo);
    throw null;
  }
  
  protected CircularRevealCardView() {
    super(null);
  }
}
