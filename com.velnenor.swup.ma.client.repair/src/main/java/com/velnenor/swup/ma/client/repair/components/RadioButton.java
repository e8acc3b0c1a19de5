/*
 * A round, clickable radio button drawn by hand on an SWT canvas, with a label to the right of the
 * ring. Painting draws the ring, then a filled dot when selected, then the text. Each paint also
 * measures the text and caches the size, which computeSize reuses. A mouse release on an enabled
 * button flips the selection, asks for a repaint, and then tells every registered
 * SelectionListener, whose event carries this widget as its source.
 */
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
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * A simple custom radio button widget.
 * The selection is handled manually; a click toggles it and notifies the selection listeners.
 */
public class RadioButton extends Canvas {
    /**
     * Held in an Eclipse ListenerList. By default it ignores a listener that is already present,
     * and getListeners returns a snapshot array.
     */
    private ListenerList<SelectionListener> aSelectionListener =
            new ListenerList<SelectionListener>();
    private boolean aEnabled = true;
    private String aText;
    private String aId;
    /**
     * Cached text size in pixels. It stays null until the first paint or computeSize measures it,
     * and each later paint measures it again.
     */
    private Point aTextExtent;
    private Font aFont;
    private Color aBackgroundColor;
    private Color aRingColor;
    private Color aSelectedColor;
    private Color aTextColor;
    private boolean aIsSelected;
    /**
     * Diameter in pixels of the ring, as given to the constructor. Both the painting and
     * computeSize lay out around it.
     */
    private int aSize = 0;
    private int aLineWidth = 2;

    /**
     * Construtor.
     *
     * @param pParent widget parent
     * @param pStyle widget style
     * @param pSize widget size
     * @param pText widget text
     * @param pId button id used for identifying a button
     */
    public RadioButton(Composite pParent, int pStyle, int pSize, String pText, String pId) {
        super(pParent, pStyle);
        this.aSize = pSize;
        this.aText = pText;
        this.aId = pId;
        addListeners();
    }

    /**
     * Registers the two listeners the widget needs: one to paint and one to toggle on click.
     */
    private void addListeners() {
        addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent pE) {
                GC vGC = pE.gc;
                vGC.setAntialias(SWT.ON);
                vGC.setLineWidth(aLineWidth);
                vGC.setBackground(getBackground());
                vGC.setForeground(getRingColor() != null
                        ? getRingColor()
                        : getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
                // The ring is inset by half the stroke width so the 2-pixel line is not clipped at
                // the top-left. With aSize 20 this calls drawOval(1, 1, 19, 19).
                vGC.drawOval(aLineWidth / 2,
                        aLineWidth / 2,
                        aSize - aLineWidth / 2,
                        aSize - aLineWidth / 2);

                if (getSelection()) {
                    vGC.setBackground(getSelectedColor() != null
                        ? getSelectedColor()
                        : getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
                    final double vPercentage = 0.55;
                    // The dot is 55% of the diameter and is centred by offsetting it by the
                    // remaining 22.5%. With aSize 20: x and y are (int)(1 + 4.5) = 5, and width
                    // and height are (int)11 = 11.
                    final double vPercentage2 = 0.5 - vPercentage / 2d;
                    vGC.fillOval((int) (aLineWidth / 2d + vPercentage2 * aSize),
                                 (int) (aLineWidth / 2d + vPercentage2 * aSize),
                                 (int) (vPercentage * aSize),
                                 (int) (vPercentage * aSize));
                }

                // getFont is overridden to return aFont, which may be null. In that case the GC
                // keeps the font it came with.
                vGC.setFont(getFont() != null
                        ? getFont()
                        : vGC.getFont());
                aTextExtent = vGC.textExtent(aText);
                vGC.setForeground(getTextColor());
                vGC.setBackground(getBackground());
                // The text starts half a text-height to the right of the ring and is centred
                // vertically on it. With aSize 20 and a 16-pixel-high text, it is drawn at (28,
                // 2).
                vGC.drawText(aText,
                        aSize + aTextExtent.y / 2,
                        aSize / 2 - aTextExtent.y / 2);
            }
        });

        addMouseListener(new MouseAdapter() {
            public void mouseUp(MouseEvent e) {
                if (aEnabled) {
                    // The toggle happens before the listeners run. A RadioButtonGroup listener
                    // then sets the final state of every button in the group.
                    setSelection(!getSelection());
                    redraw();
                    notifySelectionListener(e);
                }
            }
        });
    }

    /**
     * Specifies the dimension of the widget.
     *
     * @param pWhint width hint
     * @param pHhint height hint
     * @param pChanged changed flag
     * @return the correct Point
     */
    @Override
    public Point computeSize(int pWhint, int pHhint, boolean pChanged) {
        // Before the first paint there is no measured text, so it is measured here with a
        // temporary GC.
        if (aTextExtent == null) {
            updateSize();
        }
        int vTextWidth = aTextExtent != null ? aTextExtent.x : 0;
        int vTextHeight = aTextExtent != null ? aTextExtent.y : 0;
        // Width is the ring, a gap of half the text height, and the text width. Height is the ring
        // plus one eighth of the text height. With aSize 20 and text 50x16 this gives 78 by 22.
        // SWT.DEFAULT (-1) hints lose to these values in Math.max.
        return super.computeSize(Math.max(aSize + vTextHeight / 2 + vTextWidth, pWhint),
                                 Math.max(aSize + vTextHeight / 8, pHhint),
                                 pChanged);
    }

    public String getId() {
        return aId;
    }

    public void setRingColor(Color pColor) {
        aRingColor = pColor;
    }

    public Color getRingColor() {
        return aRingColor;
    }

    public Color getSelectedColor() {
        return aSelectedColor;
    }

    public void setSelectedColor(Color pColor) {
        aSelectedColor = pColor;
    }

    public boolean getSelection() {
        return aIsSelected;
    }

    public void setSelection(boolean pIsSelected) {
        // redraw only queues a repaint, and the paint runs later, by which time the new value is
        // already stored.
        redraw();
        aIsSelected = pIsSelected;
    }

    /**
     * Overrides Control.getFont and returns only the font set through setFont, or null.
     */
    public Font getFont() {
        return aFont;
    }

    public void setFont(Font pFont) {
        aFont = pFont;
    }

    public void setTextColor(Color pColor) {
        aTextColor = pColor;
    }

    public Color getTextColor() {
        return aTextColor;
    }

    public Color getBackgroundColor() {
        return aBackgroundColor;
    }

    public void setBackgroundColor(Color pColor) {
        aBackgroundColor = pColor;
    }

    /**
     * Notifies the SelectionListeners of a selection caused by the given mouse event.
     *
     * @param pEvent
     *            the mouse event which occurred
     */
    protected void notifySelectionListener(final MouseEvent pEvent) {
        // A fresh SelectionEvent is built for each listener. Its underlying Event has only the
        // widget set, so getSource returns this button and the other fields keep their defaults.
        for (Object vListener : aSelectionListener.getListeners()) {
            final SelectionListener vSelectionListener = (SelectionListener) vListener;
            final Event vEvent = new Event();
            vEvent.widget = pEvent.widget;
            final SelectionEvent pSelectionEvent = new SelectionEvent(vEvent);
            vSelectionListener.widgetSelected(pSelectionEvent);
        }
    }

    /**
     * Null listeners are skipped.
     */
    public void addSelectionListener(SelectionListener pListener) {
        if (pListener != null) {
            aSelectionListener.add(pListener);
        }
    }

    public void removeSelectionListener(SelectionListener pListener) {
        if (pListener != null) {
            aSelectionListener.remove(pListener);
        }
    }

    /**
     * The mouse listener checks this flag before toggling or notifying.
     */
    public void setEnabled(boolean pEnabled) {
        aEnabled = pEnabled;
    }

    public boolean getEnabled() {
        return aEnabled;
    }

    private void updateSize() {
        // Measures on the parent because this runs from computeSize, outside any paint event. The
        // GC is disposed straight after, since it holds a native resource.
        GC vGC = new GC(getParent(), SWT.NONE);
        vGC.setAntialias(SWT.ON);
        vGC.setFont(getFont() != null
                ? getFont()
                : vGC.getFont());
        aTextExtent = vGC.textExtent(aText);
        vGC.dispose();
    }
}
