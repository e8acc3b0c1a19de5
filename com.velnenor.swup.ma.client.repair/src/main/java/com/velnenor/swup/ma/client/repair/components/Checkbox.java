package com.velnenor.swup.ma.client.repair.components;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * The Checkbox widget
 */
public class Checkbox
    extends Canvas
{
  /** Holds selection listeners */
  private ListenerList<SelectionListener> aSelectionListener = new ListenerList<SelectionListener>();

  /** Flag - item is selected */
  private boolean aIsSelected;

  /** Check color */
  private Color aCheckColor;

  /** 0=draw an X, 1=draw a check */
  private int aCheckStyle = 1;

  /** Center color */
  private Color aCenterColor;

  /** Foreground color */
  private Color aForegroundColor;

  /** Size of box */
  private int aSize;

  /**
   * Constructs the widget
   * <p>
   *
   * @param pParent Parent composite
   * @param pStyle Style bits
   * @param pSize Size of the checkbox
   */
  public Checkbox(Composite pParent,
                  int pStyle,
                  int pSize)
  {
    super(pParent, pStyle);

    // aSize is both the box edge in pixels and the scale for the check mark and its stroke width.
    aSize = pSize;

    addListeners();
  }

  /**
   * Adds all the necessary listeners to track mouse events
   */
  private void addListeners()
  {
    /**
     * OVERVIEW:	This listener updates the display to reflect any changes
     */
    addPaintListener(new PaintListener()
    {
      /*
       * (non-Javadoc)
       * @see org.eclipse.swt.events.PaintListener#paintControl(org.eclipse.swt.events.PaintEvent)
       */
      public void paintControl(PaintEvent e) {
        GC vGC = e.gc;

        // Draw the background
        vGC.setBackground(getCenterColor() != null ? getCenterColor() : getDisplay().getSystemColor(
            22));
        vGC.setForeground(getForegroundColor() != null ? getForegroundColor() : getForeground());

        // The fill covers aSize pixels, but the outline spans aSize + 1. computeSize reserves
        // aSize + 2.
        vGC.fillRectangle(0, 0, aSize, aSize);

        vGC.drawRectangle(0, 0, aSize, aSize);

        // The stroke width is a fifth of the box by integer division, so a 20 pixel box draws 4
        // pixel lines and a box under 5 pixels gets width 0.
        if (getSelection())
        {
          // Draw the check mark
          vGC.setLineWidth(aSize / 5);
          vGC.setForeground(getCheckColor() != null ? getCheckColor() : getDisplay().getSystemColor(
              21));

          // Saved so that turning antialias on for the check path does not carry over to later
          // drawing on this GC.
          int vSavedAntialias = vGC.getAntialias();
          if (aCheckStyle == 0)
          {
            // The X joins points 20% in from each edge. For aSize 20 it runs from (16,16) to (4,4)
            // and from (4,16) to (16,4), with coordinates truncated to ints.
            double vMargin = 0.2;
            vGC.drawLine((int) ((1 - vMargin) * aSize), (int) ((1 - vMargin) * aSize), (int) (vMargin * aSize),
                (int) (vMargin * aSize));
            vGC.drawLine((int) (vMargin * aSize), (int) ((1 - vMargin) * aSize), (int) ((1 - vMargin) * aSize),
                (int) (vMargin * aSize));
          }
          else
          {
            vGC.setAntialias(SWT.ON);
            Path vPath = new Path(getDisplay());
            // The check mark points are fractions of aSize. For 20 pixels the path goes (4.2,10)
            // to (8.4,14.2) to (16.6,5.8).
            vPath.moveTo(0.21f * aSize, 0.50f * aSize);
            vPath.lineTo(0.42f * aSize, 0.71f * aSize);
            vPath.lineTo(0.83f * aSize, 0.29f * aSize);
            vGC.drawPath(vPath);
            // A new Path is built on every paint and holds a native resource, so it is disposed
            // right after drawing.
            vPath.dispose();
          }
          vGC.setAntialias(vSavedAntialias);
        }
      }
    });

    /**
     * OVERVIEW: This listener toggles the selection on mouse clicks on the checkbox
     */
    addMouseListener(new MouseAdapter()
    {
      // Any mouse up toggles the state, with no enabled check, then redraws and notifies
      // listeners.
      public void mouseUp(MouseEvent e)
      {
        // Toggle the selection
        setSelection(!getSelection());

        // Force a redraw
        redraw();

        // Notify listeners
        notifySelectionListener(e);
      }
    });
  }

  /**
   * Toggles the state of the control.
   */
  public void doClick()
  {
    // Toggle the selection
    setSelection(!getSelection());

    // Force a redraw
    redraw();

    // Notify listeners
    notifySelectionListener();
  }

  public Point computeSize(int wHint, int hHint, boolean changed)
  {
    // Reserves the box plus 2 pixels each way unless a hint is larger, so aSize 16 gives 18x18.
    return super.computeSize(Math.max(aSize + 2, wHint), Math.max(aSize + 2, hHint), changed);
  }

  /**
   * Gets the selection state of the control
   * <p>
   *
   * @return true if checked, otherwise false
   */
  public boolean getSelection()
  {
    return aIsSelected;
  }

  /**
   * Sets the selection state on the checkbox
   * <p>
   *
   * @param pIsSelected Selection state
   */
  public void setSelection(boolean pIsSelected)
  {
    // Sets the flag only. Callers must redraw, and listeners are not notified.
    aIsSelected = pIsSelected;
  }

  /**
   * Gets the check mark color of the control
   * <p>
   *
   * @return check color
   */
  public Color getCheckColor()
  {
    return aCheckColor;
  }

  /**
   * Sets the check mark color
   * <p>
   *
   * @param pColor Color to set
   */
  public void setCheckColor(Color pColor)
  {
    aCheckColor = pColor;
  }

  /**
   * Gets the center color of the control
   * <p>
   *
   * @return color
   */
  public Color getCenterColor()
  {
    return aCenterColor;
  }

  /**
   * Sets the color of the center of the control
   * <p>
   *
   * @param pColor Color to set
   */
  public void setCenterColor(Color pColor)
  {
    aCenterColor = pColor;
  }

  /**
   * Sets the foreground color of the control
   * <p>
   *
   * @param pColor Color to set
   */
  public void setForegroundColor(Color pColor)
  {
    aForegroundColor = pColor;
  }

  /**
   * Gets the foreground color of the control
   * <p>
   *
   * @return Color for foreground
   */
  public Color getForegroundColor()
  {
    return aForegroundColor;
  }

  /**
   * Notifies selection listeners of a state change
   * <p>
   *
   */
  private void notifySelectionListener()
  {
    // Get the listeners
    for (Object vListener : aSelectionListener.getListeners())
    {
      // Convert to a selection listener
      SelectionListener vSelectionListener = (SelectionListener) vListener;

      // Set up a dummy event
      Event vEvent = new Event();
      // Programmatic toggles report this checkbox as the event widget.
      vEvent.widget = this;

      // Prepare a selection event
      SelectionEvent pSelectionEvent = new SelectionEvent(vEvent);

      // Notify the listeners
      vSelectionListener.widgetSelected(pSelectionEvent);
    }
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
      // Uses the mouse event's widget, which is this checkbox because the listener is registered
      // on it.
      vEvent.widget = pEvent.widget;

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
    // Null is ignored. ListenerList keeps one entry per equal listener, so removing an absent
    // listener does nothing.
    if (pListener != null)
      aSelectionListener.remove(pListener);
  }
}
