package com.velnenor.swup.ma.client.repair.components;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

/**
 * The Button widget
 */
public class Button
    extends Canvas
{
  /** Holds selection listeners */
  private ListenerList<SelectionListener> aSelectionListener = new ListenerList<SelectionListener>();

  /** Text value of button */
  private String aText;

  /** Text extent */
  private Point aTextExtent;

  /** Text color */
  private Color aTextColor;

  /** Button background color */
  private Color aBackgroundColor;

  /** Rollover text color */
  private Color aSelectedTextColor;

  /** Rollover background color */
  private Color aSelectedBackgroundColor;

  /** Disabled button color */
  private Color aDisabledColor;

  /** Margins for text */
  private int aMarginX;

  /** Margins for text */
  private int aMarginY;

  /** Font for text */
  private Font aFont;

  /** Flag for whether the button is moused over */
  private boolean aMouseOver = false;

  /** Flag for whether the button is enabled */
  private boolean aEnabled = true;

  /**
   * Constructs the widget
   * <p>
   *
   * @param pParent Parent composite
   * @param pStyle Style
   * @param pMarginX Horizontal text margin
   * @param pMarginY Vertical text margin
   */
  public Button(Composite pParent,
                int pStyle,
                int pMarginX,
                int pMarginY)
  {
    super(pParent, pStyle);

    aMarginX = pMarginX;
    aMarginY = pMarginY;

    addListeners();

    // Only the rounded rectangle is painted, so its corners and any space beyond it show this
    // widget background.
    setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
  }

  /**
   * Adds all the necessary listeners to track mouse events
   */
  private void addListeners()
  {
    /**
     * OVERVIEW:	This listener updates the display to reflect any changes of color or state of this control/button
     * (rollingover etc.)
     */
    addPaintListener(new PaintListener()
    {
      /*
       * (non-Javadoc)
       * @see org.eclipse.swt.events.PaintListener#paintControl(org.eclipse.swt.events.PaintEvent)
       */
      public void paintControl(PaintEvent pE)
      {
        GC vGC = pE.gc;
        vGC.setAntialias(SWT.ON);

        vGC.setFont(getFont() != null ? getFont() : vGC.getFont());

        // Determine text extent
        aTextExtent = vGC.textExtent(aText);

        // Set colors based on the enabled state
        if (aEnabled)
        {
          // Hover colors apply only while enabled. A disabled button shows the normal text color
          // on the disabled background, whatever the mouse is doing.
          if (aMouseOver)
          {
            vGC.setBackground(getSelectedBackgroundColor() != null ? getSelectedBackgroundColor() : getDisplay().getSystemColor(
                22));
            vGC.setForeground(getSelectedTextColor() != null ? getSelectedTextColor() : getDisplay().getSystemColor(
                21));
          }
          else
          {
            vGC.setBackground(getBackgroundColor() != null ? getBackgroundColor() : getDisplay().getSystemColor(
                22));
            vGC.setForeground(getTextColor() != null ? getTextColor() : getDisplay().getSystemColor(
                21));
          }
        }
        else
        {
          vGC.setBackground(getDisabledColor() != null ? getDisabledColor() : getDisplay().getSystemColor(
              22));
          vGC.setForeground(getTextColor() != null ? getTextColor() : getDisplay().getSystemColor(
              21));
        }

        // Draw the background to the display
        int vRectWidth = aTextExtent.x + 2 * aMarginX;
        // The rectangle covers the text plus a margin on each side, and its corner arcs are a
        // fifth of its height by integer division. A 40x12 text with margins 8 and 4 gives 56x20
        // with arcs of 4.
        int vRectHeight = aTextExtent.y + 2 * aMarginY;

        // The filled shape is 2 pixels smaller each way than the minimum size from computeSize.
        vGC.fillRoundRectangle(0, 0, vRectWidth, vRectHeight, vRectHeight / 5, vRectHeight / 5);

        // Draw the text
        vGC.drawText(aText, aMarginX, aMarginY);
      }
    });

    /**
     * OVERVIEW: This listener tracks whether the mouse is within the bounds of the button
     */
    addMouseTrackListener(new MouseTrackAdapter()
    {
      public void mouseEnter(MouseEvent e)
      {
        // Redraws so the hover colors show at once; only paintControl reads the flag.
        aMouseOver = true;
        redraw();
      }

      public void mouseExit(MouseEvent e)
      {
        // Clears hover so the next paint goes back to the normal colors.
        aMouseOver = false;
        redraw();
      }
    });

    /**
     * OVERVIEW: This listener notifies the selection listeners on mouse clicks on the button
     */
    addMouseListener(new MouseAdapter()
    {
      // Fires on release of any mouse button, but only while enabled.
      public void mouseUp(MouseEvent e)
      {
        if (aEnabled)
        {
          notifySelectionListener(e);
        }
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
    // The minimum is 2 pixels wider and taller than the painted rectangle, and a larger hint wins.
    // Before the first paint, the extent comes from updateSize.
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
   * Returns the button background color
   * <p>
   *
   * @return background color
   */
  public Color getBackgroundColor()
  {
    return aBackgroundColor;
  }

  /**
   * Sets the button background color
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
   * Returns the rollover context background color
   * <p>
   *
   * @return background color
   */
  public Color getSelectedBackgroundColor()
  {
    return aSelectedBackgroundColor;
  }

  /**
   * Sets the rollover background color
   * <p>
   *
   * @param pColor Color to set
   */
  public void setSelectedBackgroundColor(Color pColor)
  {
    aSelectedBackgroundColor = pColor;
  }

  /**
   * Get the rollover text color
   * <p>
   *
   * @return text color
   */
  public Color getSelectedTextColor()
  {
    return aSelectedTextColor;
  }

  /**
   * Sets the rollover text color
   * <p>
   *
   * @param pColor Color of text
   */
  public void setSelectedTextColor(Color pColor)
  {
    aSelectedTextColor = pColor;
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
   * Notifies selection listeners of a mouse click
   * <p>
   *
   * @param pEvent Mouse event
   */
  protected void notifySelectionListener(MouseEvent pEvent)
  {
    // Get the listeners
    for (Object vListener : aSelectionListener.getListeners())
    {
      // Convert to a selection listener
      SelectionListener vSelectionListener = (SelectionListener) vListener;

      // Set up a dummy event
      Event vEvent = new Event();
      // Each listener gets a fresh event whose widget is this button. The mouse event is not
      // passed on, so listeners get no coordinates or state mask.
      vEvent.widget = this;

      // Prepare a selection event
      SelectionEvent pSelectionEvent = new SelectionEvent(vEvent);

      // Notify the listeners
      vSelectionListener.widgetSelected(pSelectionEvent);
    }
  }

  /**
   * Adds a selection listener
   * <p>
   *
   * @param pListener Listener to add
   */
  public void addSelectionListener(SelectionListener pListener)
  {
    // Make sure it is valid
    if (pListener != null)
      aSelectionListener.add(pListener);
  }

  /**
   * Removes a selection listener
   * <p>
   *
   * @param pListener Listener to remove
   */
  public void removeSelectionListener(SelectionListener pListener)
  {
    // Null is ignored. ListenerList keeps one entry per equal listener, so a repeated add is a
    // no-op and removing an absent listener does nothing.
    if (pListener != null)
      aSelectionListener.remove(pListener);
  }

  /**
   * Determines the text extent of the control
   */
  private void updateSize()
  {
    // Measures with a temporary GC on the parent, since this control may not have painted yet. The
    // GC must be disposed to free its native resource.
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
    // Only the flag changes. Clicks stop notifying at once, and the disabled colors appear at the
    // next paint.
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
}
