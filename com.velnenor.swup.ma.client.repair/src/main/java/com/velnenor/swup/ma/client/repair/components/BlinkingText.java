package com.velnenor.swup.ma.client.repair.components;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * The blinking text widget
 */
public class BlinkingText
    extends Canvas
{
  /** Text value */
  private String aText;

  /** Text extent */
  private Point aTextExtent;

  /** Text color */
  private Color aTextColor;

  /** Background color */
  private Color aBackgroundColor;

  /** Text color while flashed */
  private Color aSelectedColor;

  /** Disabled background color */
  private Color aDisabledColor;

  /** Margins for text */
  private int aMarginX;

  /** Margins for text */
  private int aMarginY;

  /** Font for text */
  private Font aFont;

  /** Flag for whether the control is enabled */
  private boolean aEnabled = true;

  /** Flag for whether the text is flashed or not */
  private boolean aFlash = false;

  /** Animation rate (ms) for flashing behavior */
  private int aAnimRate = 0;

  /** Runnable holder */
  private Runnable aRunnable = null;

  /**
   * Constructs the widget without animation
   * <p>
   *
   * @param pParent Parent composite
   * @param pStyle Style
   * @param pMarginX Horizontal text margin
   * @param pMarginY Vertical text margin
   */
  public BlinkingText(Composite pParent,
                      int pStyle,
                      int pMarginX,
                      int pMarginY)
  {
    this(pParent, pStyle, pMarginX, pMarginY, 0);
  }

  /**
   * A rate of 0 or less leaves the text static.
   */
  public BlinkingText(Composite pParent,
                      int pStyle,
                      int pMarginX,
                      int pMarginY,
                      int pAnimRate)
  {
    super(pParent, pStyle);

    aMarginX = pMarginX;
    aMarginY = pMarginY;

    addListeners();

    // The paint listener draws only the text, so the rest of the control shows this widget
    // background.
    setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));

    // Starts the flash timer only when the rate is positive.
    setAnimated(pAnimRate);
  }

  /**
   * Adds the paint listener
   */
  private void addListeners()
  {
    /**
     * OVERVIEW:	This listener updates the display to reflect any changes of color or state of this control
     * (flashing etc.)
     */
    addPaintListener(new PaintListener()
    {
      /*
       * (non-Javadoc)
       * @see org.eclipse.swt.events.PaintListener#paintControl(org.eclipse.swt.events.PaintEvent)
       */
      public void paintControl(PaintEvent pE)
      {
        // The extent is remeasured on every paint, so after the first paint computeSize uses the
        // current font and text.
        GC vGC = pE.gc;
        vGC.setAntialias(SWT.ON);

        vGC.setFont(getFont() != null ? getFont() : vGC.getFont());

        // Determine text extent
        aTextExtent = vGC.textExtent(aText);

        // Each unset color falls back to a display system color. The numeric ids go straight to
        // getSystemColor.
        vGC.setBackground(getBackgroundColor() != null ? getBackgroundColor() : getDisplay().getSystemColor(
            22));

        if (aEnabled)
        {
          // aFlash is flipped by the timer runnable and picks either the normal or the flash text
          // color.
          if (!aFlash)
          {
            vGC.setForeground(getTextColor() != null ? getTextColor() : getDisplay().getSystemColor(
                19));
          }
          else
          {
            vGC.setForeground(getSelectedColor() != null ? getSelectedColor() : getDisplay().getSystemColor(
                17));
          }
        }
        else
        {
          // When disabled, only the background changes. The foreground stays as the GC had it, and
          // the flash state is ignored.
          vGC.setBackground(getDisabledColor() != null ? getDisabledColor() : getDisplay().getSystemColor(
              39));
        }

        // Draw the text
        vGC.drawText(aText, aMarginX, aMarginY);
      }
    });
  }

  /**
   * Computes the widget size
   * <p>
   *
   * @param wHint Width hint
   * @param hHint Height hint
   * @param changed true if a change has occurred
   * @return size
   */
  public Point computeSize(int wHint, int hHint, boolean changed)
  {
    // If the text extent is not set, update
    if (aTextExtent == null)
      updateSize();

    // Compute the correct text extent
    int vTextWidth = aTextExtent != null ? aTextExtent.x : 0;
    // Size is the text plus a margin on each side plus 2 pixels, unless a larger hint is given.
    // With margins 5 and 3 and a 40x12 text, the size is at least 52x20. SWT.DEFAULT is -1, so it
    // never wins.
    int vTextHeight = aTextExtent != null ? aTextExtent.y : 0;
    return super.computeSize(Math.max(2 * aMarginX + vTextWidth + 2, wHint), Math.max(2 * aMarginY + vTextHeight + 2,
        hHint), changed);
  }

  /**
   * Sets the text value
   * <p>
   *
   * @param pString Value to set
   */
  public void setText(String pString)
  {
    // If style bit 4 is set, do nothing
    if ((getStyle() & 4) != 0)
      return;

    // Set the value
    aText = pString;
    // The stored extent is not reset here, so computeSize keeps the last measured extent until the
    // next paint.
    redraw();
  }

  /**
   * Get the text value
   * <p>
   *
   * @return String
   */
  public String getText()
  {
    // If style bit 4 is set, return an empty string
    if ((getStyle() & 4) != 0)
      return "";

    // Return the value
    return aText;
  }

  /**
   * Returns the text color
   * <p>
   *
   * @return text color
   */
  public Color getTextColor()
  {
    return aTextColor;
  }

  /**
   * Sets the text color
   * <p>
   *
   * @param pColor Color of text
   */
  public void setTextColor(Color pColor)
  {
    aTextColor = pColor;
  }

  /**
   * Returns the background color
   * <p>
   *
   * @return background color
   */
  public Color getBackgroundColor()
  {
    return aBackgroundColor;
  }

  /**
   * Sets the background color
   * <p>
   *
   * @param pColor Color to set
   */
  public void setBackgroundColor(Color pColor)
  {
    aBackgroundColor = pColor;
  }

  public Color getDisabledColor()
  {
    return aDisabledColor;
  }

  public void setDisabledColor(Color pColor)
  {
    aDisabledColor = pColor;
  }

  /**
   * Returns the text color used while flashed
   * <p>
   *
   * @return flash text color
   */
  public Color getSelectedColor()
  {
    return aSelectedColor;
  }

  /**
   * Sets the text color used while flashed
   * <p>
   *
   * @param pColor Color to set
   */
  public void setSelectedColor(Color pColor)
  {
    aSelectedColor = pColor;
  }

  /**
   * Gets the font
   *
   * @return font for text
   */
  public Font getFont()
  {
    return aFont;
  }

  /**
   * Sets the text font
   *
   * @param pFont Font to use for drawing text
   */
  public void setFont(Font pFont)
  {
    aFont = pFont;
  }

  /**
   * Determines the text extent of the control
   */
  private void updateSize()
  {
    // Measures with a temporary GC on the parent, since this control may not have painted yet. The
    // GC holds a native resource and must be disposed.
    GC vGC = new GC(getParent(), SWT.NONE);
    vGC.setAntialias(SWT.ON);
    vGC.setFont(getFont() != null ? getFont() : vGC.getFont());
    aTextExtent = vGC.textExtent(aText);
    vGC.dispose();
  }

  /**
   * Enables the control
   * <p>
   *
   * @param pEnabled Enable/disable flag
   */
  public void setEnabled(boolean pEnabled)
  {
    aEnabled = pEnabled;
  }

  /**
   * Gets the enabled state
   *
   * @return enabled state
   */
  public boolean getEnabled()
  {
    return aEnabled;
  }

  /**
   * A positive rate starts one self-rescheduling runnable. Later calls only change the rate it
   * reads, and a rate of 0 or less ends the chain at its next tick.
   */
  public void setAnimated(int pAnimRate)
  {
    aAnimRate = pAnimRate;

    // The runnable is created only when no chain is running, so this guard prevents a second one.
    if (aAnimRate > 0 && aRunnable == null)
    {
      aRunnable = new Runnable()
      {
        public void run()
        {
          // Flips on every tick, so a rate of 500 ms gives one full on/off cycle per second.
          aFlash = !aFlash;

          // Stops once the widget is disposed, because redraw on a disposed widget throws.
          if (!isDisposed())
          {
            if (aAnimRate > 0)
            {
              redraw();
              // Reschedules with the current rate, so a rate change takes effect from the next
              // tick.
              Display.getDefault().timerExec(aAnimRate, this);
            }
            else
            {
              // On stop, the text is left in its normal, unflashed color.
              aFlash = false;
              aRunnable = null;
              redraw();
            }
          }
        }
      };
      Display.getDefault().timerExec(aAnimRate, aRunnable);
    }
  }
}
