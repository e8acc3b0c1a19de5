package com.velnenor.swup.ma.client.repair.components;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Label whose width hint is kept between a minimum and a maximum. Text wider than the hint is
 * shortened and ends with DOTS.
 */
public class TruncateableLabel extends Label {

  public static final String DOTS = "...";

  private final int aLabelWidthMin;
  private final int aLabelWidthMax;

  private int aLabelWidthHint;

  private boolean aIsTruncated;

  /**
   * @param pLabelWidthMin
   *          If the text itself is shorter that this value, the label width hint will
   *          be equal to this parameter.
   * @param pLabelWidthMax
   *          If the text is longer than this value, it is clipped and ... is added.
   */
  public TruncateableLabel(final Composite pParent, final int pStyle, final int pLabelWidthMin, final int pLabelWidthMax) {
    super(pParent, pStyle);
    if (pLabelWidthMin > pLabelWidthMax) {
      throw new IllegalArgumentException("Label minimum width cannot be larger than label maximum width");
    }
    aLabelWidthMin = pLabelWidthMin;
    aLabelWidthMax = pLabelWidthMax;
    aLabelWidthHint = pLabelWidthMin;
  }

  /**
   * Runs after every change that alters the natural size. Example: min 50, max 200 and natural
   * width 300 give hint 200; natural width 20 gives hint 50.
   */
  private synchronized void recalculate() {
    aIsTruncated = false;

    // compute original size
    final Point vLabelSize = computeSize(SWT.DEFAULT, SWT.DEFAULT);

    // computeSize didn't consider the minimum and maximum label width
    // limits. Apply them.
    // first apply the max limit, afterwards apply the min limit.
    final int vLabelWidthHintMin = Math.min(aLabelWidthMax, vLabelSize.x);
    aLabelWidthHint = Math.max(aLabelWidthMin, vLabelWidthHintMin);

    // Check if text is longer than allowed. If so, clip the text and add '...' at the end.
    while (computeSize(SWT.DEFAULT, SWT.DEFAULT).x > aLabelWidthHint && getText().length() > DOTS.length()) {
      // Drops four characters and appends three, so each pass is one character shorter: "abcdefgh"
      // becomes "abcd...", then "abc...". super.setText avoids re-entering recalculate.
      super.setText(getText().substring(0, getText().length() - DOTS.length() - 1) + DOTS);
      aIsTruncated = true;
    }
  }

  public synchronized boolean isTruncated() {
    return aIsTruncated;
  }

  public synchronized int getLabelWidthHint() {
    return aLabelWidthHint;
  }

  @Override
  public void setText(final String pText) {
    super.setText(pText);
    recalculate();
  }

  @Override
  public void setImage(final Image pImage) {
    super.setImage(pImage);
    recalculate();
  }

  @Override
  public void setFont(final Font pFont) {
    super.setFont(pFont);
    recalculate();
  }

  @Override
  public void setAlignment(final int pAlignment) {
    super.setAlignment(pAlignment);
    recalculate();
  }

  @Override
  protected void checkSubclass() {
    // do nothing. otherwise you can't subclass SWT components.
    return;
  }
}
